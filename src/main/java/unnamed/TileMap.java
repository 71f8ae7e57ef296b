/*
 * Loads a binary tile map and draws it, answers collision and trigger queries per cell, and places
 * the map's objects as sprites. load reads five sections in a fixed order (header, tiles,
 * collision, objects, regions), each later section starting where the previous one stopped.
 * loadScripts reads a separate file into one byte block plus a name-to-offset table. spawnObjects
 * then looks up each object's name in that table, reads its script record and registers a sprite
 * with GameScreen, caching each animation in the static animationCache. loadScripts must therefore
 * run before spawnObjects, and load before drawMap or the queries. unload and clearCaches release
 * this data and the shared image and animation caches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private Image[] tileImages = null; //tileset（图片)
    private String[] tileNames = null; //tileset名称（存文件名）
    private int[][] tileOffsetX; //tileset每块tile x坐标(数=tile个数） = (图片宽/每块宽)*(图片高/高)
    private int[][] tileOffsetY; //tileset每块tile y坐标(数=tile个数)
    private byte[][][] layerTiles = null; //地图第n层第n行第n列所用tile的index
    private int[] layerIndex = null; // 每一层所引用tileset的index. 数=地图层数
    public int mapWidth = 0; //地图宽（像素）
    public int mapHeight = 0; //地图高（像素）
    private int tileWidth = 0, tileHeight = 0; //tile宽高(像素)
    private int tileRows = 0, tileCols = 0; //tile行，列
    private byte[][] collisionData = null; //通行信息
    private byte[] mapExtra = null; // 地图附加数据
    private int collisionHeight = 0, collisionWidth = 0; //通行信息宽高
    private short[][][] regions; // 区域数据（每个区域若干组3个short）
    private int[][] objectPositions = null; // 地图精灵(object) 坐标信息（x, y, layer）
    private byte[] objectTypes = null, objectKinds = null, objectSubtypes = null, objectLayers = null, objectAlpha = null; // 存object的type,kind,subtype,layer, alpha
    private short[] objectParams = null;
    private int[] objectIds = null;
    private String[] objectNames = null; //object名称
    public int cameraX = 0, cameraY = 0; //摄像机x，y(坐标）
    /**
     * drawMap culls rows and columns using this fixed screen size.
     */
    private int screenWidth = 640, screenHeight = 360; //屏幕宽/高
    /**
     * 0x05 has bit 0 set, so drawMap draws by default.
     */
    private int drawFlags = 0x05; //绘制标志(bit0 = 画地图层)
    public static Hashtable animationCache = new Hashtable(); //动画缓存哈希表，用于游戏对象，文件名->动画
    private Hashtable objectOffsets = new Hashtable(); //脚本哈希表，用于游戏对象{脚本名->字节码字偏移量}
    private byte[] scriptData = null; //脚本数据
    private int scriptPos = 0; //脚本指针(脚本数据当前位置）
    private Hashtable tileCache = new Hashtable(); //缓存哈希表

    public TileMap() {
        new Random();
    }


    //主要工作
    public final boolean load(String mapFile) throws IOException {
        // A missing resource makes getResourceAsStream return null, so the first read fails
        // instead of returning false.
        DataInputStream input = new DataInputStream(openResource(mapFile));

        //Header 检查文件头
        if (!readHeader(input)) return false;

        //tile
        readTiles(input);

        //collision区域
        readCollision(input);

        // objects , object info follows
        readObjects(input);

        // regions after object position info
        readRegions(input);

        // Reached only on success; readHeader closes the stream itself when it returns false.
        input.close();

        return true;
    }

    //检查文件头,
//    文件头8个字节：前5字节为标识，后3字节为版本号；之后4字节标志, 2字节的地图宽， 2字节的地图高
    private boolean readHeader(DataInputStream stream) throws IOException {
        //store version
        byte version[] = {'1', '4', '0',};
        //MAP file identifier
        byte id[] = {'J', 'C', 'M', 'A', 'P',};
        // The eight header bytes are five identifier bytes followed by three version bytes,
        // compared byte by byte below.
        byte header[] = new byte[8];
        stream.read(header);
        // check header id
        for (int i = 0; i < id.length; i++) {
            if (id[i] != header[i]) {
                stream.close();
                return false;
            }
        }
        //check version
        for (int i = 0; i < version.length; i++) {
            // The version occupies header bytes 5 to 7, right after the five identifier bytes.
            if (version[i] != header[i + 5]) {
                stream.close();
                return false;
            }
        }
        //此32bit flags无作用
        stream.readInt();

        // The file stores width before height. Swapping these reads would swap the map dimensions.
        mapWidth = stream.readShort();
        mapHeight = stream.readShort();
        return true;

    }

    //获取tile相关信息：tile宽高、行列、tileset图片及每层的tile数据
private void readTiles(DataInputStream stream) {
        // Reads the tile geometry, loads each tileset image and precomputes the pixel offset of
        // every tile inside it, then reads every layer's tile grid.
        try {
            //跳过tile单元id
            stream.readByte();
            //32bit标志，未使用
            stream.readInt();
            //单tile的宽高(像素)
            tileWidth = stream.readByte();
            // Tile sizes are read as signed bytes, so only values up to 127 come out positive.
            tileHeight = stream.readByte();
            //tile列数、行数
            tileCols = stream.readShort();
            tileRows = stream.readShort();

            stream.readByte();
            //tile类型数量
            byte tilesets = stream.readByte();

            // The tileset count is a signed byte, so it must be between 0 and 127 here.
            tileImages = new Image[tilesets];
            tileNames = new String[tilesets];
            //每个图片块中tile的像素偏移量信息存取
            tileOffsetX = new int[tileImages.length][];
            tileOffsetY = new int[tileImages.length][];
            //读每个tileset数据
            for (int i = 0 ; i < tileImages.length; ++i) {
                String key = stream.readUTF();
                tileNames[i] = key;
                // Images come through ScreenDrawer's shared cache under "/map/" plus the stored
                // file name. The name is also kept in tileNames so drawMap can reload an image
                // after clearCaches.
                tileImages[i] = ScreenDrawer.loadCachedImage("/map/" + key);

                //tileset图片中tile的列数
                int columns = tileImages[i].getWidth() / tileWidth; //图片宽除格宽=列数目
                // Example: a 128x64 image with 32x32 tiles gives columns 4 and frameCount 4*2 =
                // 8. Tile 5 then sits at x=(5%4)*32=32, y=(5/4)*32=32, so tiles are numbered row
                // by row.
                int frameCount =columns * //列数目*行数目= 图片包含tile数目
                        (tileImages[i].getHeight() / tileHeight);//图片高除格高=行数目

                tileOffsetX[i] = new int[frameCount];
                tileOffsetY[i] = new int[frameCount];
                //每个tile的坐标信息（偏移坐标信息）
                for (int j = 0 ; j < frameCount ; ++j) {
                    tileOffsetX[i][j] = (j % columns) * tileWidth; //x=相对行的列数*tile宽
                    tileOffsetY[i][j] = (j / columns) * tileHeight; // y=相对第0行的行数*tile高
                }
            }

            byte layers = stream.readByte(); //层数

            //地图数据，存每一层的tile信息
            layerTiles = new byte[layers][tileRows][tileCols];
            //每一层的tile引用哪些图片块
            layerIndex = new int[layerTiles.length];
            //地图每层，引用哪些图片块的标号，存在layerIndex
            //所有tile存在layerTiles
            for (int i = 0; i < layerTiles.length; ++i) {
                // layerIndex selects which tileset image this layer's tile numbers refer to.
                layerIndex[i] = stream.readByte();

                // One byte per layer is read and discarded so the row data that follows stays
                // aligned.
                stream.readByte();

                for (int j = 0 ; j < tileRows ; ++j) {
                    // Each row is exactly tileCols bytes, stored top to bottom, giving
                    // layerTiles[layer][row][col].
                    stream.readFully(layerTiles[i][j]); //一层的地图就是以行存的
                }
            }
        } catch (Throwable e) {
            // The generic helper throws the original Throwable, including a checked IOException,
            // even though this method declares no throws clause. The outer throw never runs.
            throw rethrowChecked(e);
        }
    }


    //读取附加数据和通行信息
    private void readCollision(DataInputStream stream) throws IOException {

        // Skips the section id and an unused 32-bit flag.
        stream.readByte(); //跳过单元id

        stream.readInt(); //32bit 未使用

        // A signed length byte, so the extra data holds at most 127 bytes.
        byte extraLength = stream.readByte(); //附加数据长度

        //地图区域属性初始化
        mapExtra = new byte[extraLength];

        stream.readFully(mapExtra); //填充地图附加数据

        stream.readByte();

        stream.readByte();

        //碰撞检测数组宽高
        collisionWidth = stream.readShort();
        collisionHeight = stream.readShort();

        //碰撞检测数组
        collisionData = new byte[collisionHeight][collisionWidth];

        //填充碰撞检测数组
        for (int i = 0 ; i < collisionData.length ; ++i) {
            // The grid is stored row by row, collisionWidth bytes per row, and is indexed as
            // collisionData[row][col].
            stream.readFully(collisionData[i]);
        }
    }


    //判断是否阻挡：越界返回-1，无通行数据返回-9，超出通行数组返回-2，否则返回最高位
    public final byte isBlocked(int x, int y) {
        //地图方格
        int row = y / tileWidth;
        int col = x / tileHeight;
        // The row comes from y divided by tileWidth and the column from x divided by tileHeight,
        // and the map bounds test uses the same pairing. A point outside the map returns -1.
        byte tile = (byte) -1;
        //边界检测
        if (row >= 0 && row < mapHeight / tileWidth &&
                col >= 0 && col < mapWidth / tileHeight) {
            if (collisionData == null) {
                tile = (byte) -9;
            } else if (row < 0 || row > collisionData.length - 1
                    || col < 0 || col > collisionData[0].length - 1) {
                tile = (byte) -2;
            } else {
                // Shifting the signed byte right by 7 keeps only the sign: 0x85 gives -1 and 0x05
                // gives 0. A blocked cell therefore reads the same -1 as a point outside the map.
                tile = (byte) (collisionData[row][col] >> 7);
            }
        }
        return tile;
    }

    //取通行信息的低7位
        public final byte getTrigger(int x, int y)
        {
            // Uses the same cell lookup and error codes as isBlocked, but returns the low 7 bits
            // instead of the top bit.
            int row = y / tileWidth;
            int col = x / tileHeight;
            byte tile = (byte)-1;
            //边界检测
            if (row >= 0 && row < mapHeight / tileWidth && col >= 0 && col < mapWidth / tileHeight)
            {
                if (collisionData == null)
                {
                    tile = (byte)-9;
                }
                else if (row < 0 || row > collisionData.length - 1
                        || col < 0 || col > collisionData[0].length - 1)
                {
                    tile = (byte)-2;
                }
                else
                {
                    tile = collisionData[row][col];
                }
            }
            // The mask also applies to the error codes. For example, -1 becomes 127, -2 becomes
            // 126 and -9 becomes 119, while a cell holding 0x85 gives 5.
            return (byte)((tile & 0x7F));
        }


    //读地图中的精灵（对象）信息
    private void readObjects(DataInputStream stream) throws IOException {
        //跳过object单元id
        stream.readByte(); // spr
        stream.readInt(); // 32 bit
        //精灵(对象)数目
        int objectCount = stream.readByte();

        // With no objects, the arrays are left untouched, so objectNames may be null; spawnObjects
        // checks for this.
        if (objectCount == 0) return;

        // The count is read as a signed byte; adding 256 restores counts of 128 to 255.
        if (objectCount < 0)
            objectCount += 256;
        //存精灵（对象）坐标
        objectPositions = new int[objectCount][3];
        objectNames = new String[objectCount];

        objectTypes = new byte[objectCount];
        objectKinds = new byte[objectCount];
        objectSubtypes = new byte[objectCount];
        objectLayers = new byte[objectCount];
        objectAlpha = new byte[objectCount];

        objectParams = new short[objectCount];
        objectIds = new int[objectCount];

        //读取每一个(精灵）对象坐标信息
        for (int i = 0 ; i < objectCount; ++i) {

            // Each record is read in this order: type byte, UTF name, x and y shorts, kind,
            // subtype, layer and alpha bytes, a parameter short and an int id.
            objectTypes[i] = stream.readByte();

            objectNames[i] = stream.readUTF();

            objectPositions[i][0] = stream.readShort(); // x坐标
            objectPositions[i][1] = stream.readShort(); // y坐标

            objectKinds[i] = stream.readByte(); //种类 objectKinds
            objectSubtypes[i] = stream.readByte();
            objectLayers[i] = stream.readByte();

            // The layer is copied into the position triple so spawnObject can pass x, y and layer
            // from one array.
            objectPositions[i][2] = objectLayers[i]; //层字节

            objectAlpha[i] = stream.readByte();

            objectParams[i] = stream.readShort();

            objectIds[i] = stream.readInt();
        }
    }


    //区域（特殊）层数据信息读取
    private void readRegions(DataInputStream stream) throws IOException {
        // Skips the section id and a 32-bit flag, then reads the region count and each region's
        // entry count as unsigned bytes (0 to 255). Every entry is three shorts.
        stream.readByte(); // 单元id

        stream.readInt(); // 32 bit

        //regions层数目
        int regionCount = stream.readUnsignedByte();

        regions = new short[regionCount][][];

        for (int i = 0; i < regions.length; ++i) {
            //region大小
            int regionSize = stream.readUnsignedByte();
            // Each region gets its own entry count, so the inner arrays can differ in length.
            regions[i] = new short[regionSize][3];
            //读取区域内每项的3个short
            for (int j = 0; j < regions[i].length; ++j) {
                regions[i][j][0] = stream.readShort();
                regions[i][j][1] = stream.readShort();
                regions[i][j][2] = stream.readShort();
            }

        }
    }


    //卸载数据
    public final void unload() {
        // Drops the map data and clears the script table and all caches, including ScreenDrawer's
        // image cache. Reusing the object afterwards needs load and loadScripts again.
        tileImages = null;
        tileOffsetX = tileOffsetY = null;
        layerTiles = null;
        layerIndex = null;
        collisionData = null;
        mapExtra = null;
        regions = null;
        objectPositions = null;
        tileImages = null;
        tileOffsetX = tileOffsetY = null;
        layerTiles = null;
        layerIndex = null;
        collisionData = null;
        mapExtra = null;
        regions = null;
        objectPositions = null;

        //tile缓存哈希
        tileCache.clear();

        //object 脚本偏移map
        objectOffsets.clear();

        // Clearing the script bytes and offsets means spawnObjects finds no scripts until
        // loadScripts runs again.
        scriptData = null;

        // animationCache is static, so this drops cached animations for every TileMap, not just this one.
        TileMap.animationCache.clear();

        // Clears ScreenDrawer's shared image cache, so images cached by other users must be loaded
        // again as well.
        ScreenDrawer.clearImageCache();
    }

    //卸载缓存和tileset图像
    public final void clearCaches() {
        //tile缓存哈希
        tileCache.clear();
        //卸载地图引用的tileset的图像数据
        for (int i = 0; i < tileImages.length; ++i) {
            // Only the images are dropped. tileNames and the offset tables stay, so drawMap
            // reloads each tileset the next time it is needed. tileImages must be non-null, which
            // means load must have run.
            tileImages[i] = null;
        }
        TileMap.animationCache.clear(); //object地图脚本中用到
        //卸载所有cache
        ScreenDrawer.clearImageCache();
    }

    //绘制地图
    public final void drawMap(Graphics graphics, int width, int height, int layer) {

        try {
            // Bit 0 of drawFlags turns map drawing on or off.
            if ((drawFlags & 0x01) != 0) {
                // This loop runs exactly once, for index layer - 1, so layer is a 1-based
                // layer number.
                for (int i = layer - 1; i < layer; ++i)
                {
                    // Only tiles touching the screen are drawn. For example, cameraY 100 with
                    // 32-pixel tiles and screen height 360 gives rows 3 to 14 (endRow 15 is
                    // exclusive), and the first row starts at py = 3*32 - 100 = -4, so it is
                    // partly off screen.
                    int startRow = cameraY / tileHeight;
                    int endRow = (cameraY + screenHeight) / tileHeight + 1;//结束行，注意加1
                    int startCol = cameraX / tileWidth;
                    int endCol = (cameraX + screenWidth) / tileWidth + 1;

                    if (startRow < 0) startRow = 0; //排除越界
                    if (endRow > tileRows) endRow = tileRows;
                    if (startCol < 0) startCol = 0;
                    if (endCol > tileCols) endCol = tileCols;
                    int tilesetIndex = 0; //有些地图每层不一定绑定与0图片
                    try {
                        // A layer number with no entry ends drawing silently, without an
                        // exception.
                        tilesetIndex = layerIndex[i];
                    } catch (Exception e) {
                        return;
                    }
                    int[] tileOffX = tileOffsetX[tilesetIndex];
                    int[] tileOffY = tileOffsetY[tilesetIndex];

                    //当前层的tile数据，按行、列存放
                    byte[][] mapTile = layerTiles[i];

                    //地图通过画tile格而具象，超出屏幕或tile index=255的，不绘制（此两种提高fps）
                    for (int j = startRow, py = j * tileHeight - cameraY; j < endRow; ++j, py += tileHeight) {
                        for (int k = startCol, px = k * tileWidth - cameraX; k < endCol; ++k, px += tileWidth) {
                            // Masking turns the signed byte into 0 to 255. Value 255 marks an
                            // empty cell and is skipped, so only 0 to 254 are drawn.
                            int tile = mapTile[j][k] & 0x00FF; ///当前层第j行第k列的tile index
                            if (tile >= 0 && tile < 0xFF) { //超出range的 不绘制

                                //若引用的tileset图片还没加载
                                if (tileImages[tilesetIndex] == null) {
                                    // This restores an image dropped by clearCaches, loading it
                                    // from the name kept when the map was read.
                                    tileImages[tilesetIndex] = ScreenDrawer.loadCachedImage("/map/" + tileNames[tilesetIndex]);
                                }
                                //画tile
                                GameScreen.drawClipped(graphics, tileImages[tilesetIndex],
                                        tileOffX[tile],
                                        tileOffY[tile],
                                        tileWidth,
                                        tileHeight,
                                        px,
                                        py);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("in 552 map_drew_error"+e.getMessage());
        }
    }

    public final void spawnObjects() {
        // Does nothing when the map has no objects. Each object's name selects its script; if the
        // name is not found, that object is skipped without a sprite.
        if (objectNames == null) return;
        for (int i = 0; i < objectNames.length; ++i) {
            spawnObject(objectNames[i], i);
        }
    }

    //创建地图中的object
    private boolean spawnObject(String scriptName, int objIndex) {
        //objectOffsets：   <scriptName: 所在bytecode段的段开始位置>
        //找到脚本位置
        Integer addr = (Integer) objectOffsets.get(scriptName);
        // The name must have been registered by loadScripts; otherwise no sprite is made.
        if (addr == null) return false;

        //获得脚本读取的起始位置
        scriptPos = addr.intValue();

        try {
            // Script record layout: two flag bytes, a two-byte big-endian name length, the name
            // bytes, a four-byte int, one skipped byte and another flag byte.
            byte flag1 = readScriptByte();
            byte flag2 = readScriptByte();
            // The high byte is shifted and the low byte masked so it is not sign-extended. For
            // example, bytes 0x00 and 0x0C give length 12.
            short nameLen = (short) ((readScriptByte() << 8) | (readScriptByte() & 0xFF));
            scriptPos += nameLen;
            // scriptPos has already moved past the name, so the name starts nameLen bytes back.
            // Bytes are decoded with the platform's default charset.
            String key = new String(scriptData, scriptPos - nameLen, nameLen);

            Animation anim = (Animation) animationCache.get("/map/" + key);

            // Each animation is loaded once and kept in the static animationCache under "/map/" + key. A
            // sprite is still added on every call.
            if (anim == null) {
                // The first use of a key loads the animation file before the sprite is added; the
                // animation is cached at the end of this branch.
                anim = new Animation(true);
                Animation.loadFlag = true;
                anim.load("/map/" + key);

                // This int and the next two bytes are read only to move scriptPos to the end of
                // the record. The sprite uses flag1 and the map's own position, layer and type for
                // this object.
                int objectId = readScriptInt();
                readScriptByte();
                flag2 = readScriptByte();
                GameScreen.addStaticSprite(flag1,
                        objectPositions[objIndex][0],
                        objectPositions[objIndex][1],
                        objectPositions[objIndex][2],
                        objectTypes[objIndex],
                        "/map/" + key);
                animationCache.put("/map/" + key, anim);
            } else {
                int objectId = readScriptInt();
                readScriptByte();
                flag2 = readScriptByte();

                GameScreen.addStaticSprite(flag1,
                        objectPositions[objIndex][0],
                        objectPositions[objIndex][1],
                        objectPositions[objIndex][2],
                        objectTypes[objIndex],
                        "/map/" + key);
            }
            // Any exception, such as reading past the end of scriptData, returns false instead of
            // true.
            return true;

        } catch (Exception e) {
            System.out.println("game_obj_create exception -- " + e.getMessage());
            return false;
        }
    }

    /*
     * 读取预编译的object脚本文件。
     */
    public final boolean loadScripts(String scriptFile) throws IOException {
        // File layout: an unsigned count byte, then for each script a UTF name, an int start
        // offset and an int length, then all script bytes concatenated. The offsets index directly
        // into that concatenated block.
        DataInputStream input = new DataInputStream(openResource(scriptFile));
        //脚本数据总长度
        int codeSize = 0;
        //获取脚本数量
        int size = input.readByte();
        // The count byte is signed, so adding 256 allows up to 255 scripts.
        if (size < 0) size += 256;
        //objectOffsets:   <scriptName: 所在“一整块bytecode”的段开始位置>
        for (int i = 0 ; i < size; i++) {
            //脚本名称（类型)
            String key = input.readUTF();
            //脚本段（在“一整块bytecode”中）的开始位置
            int position = input.readInt();
            //段长度，累加为总长度
            codeSize += input.readInt();
            //objectOffsets:   <scriptName,  开始位置>
            objectOffsets.put(key, new Integer(position)); //当前script段实际偏移位置--本块的段开始位置
        }
        //脚本数据（合并）
        scriptData = new byte[codeSize];
        // The block size is the sum of all lengths, so the start offsets must fall inside it. If a
        // name repeats, the later entry replaces the earlier offset, but its length is still
        // added.
        input.readFully(scriptData);
        input.close();
        return true;
    }

    //从脚本数据读一个byte
    private final byte readScriptByte() {
        // Each read advances the shared scriptPos, so the order of reads sets how the record is
        // parsed.
        return scriptData[scriptPos++];
    }

    private final int readScriptInt() {
        // Big-endian, the same byte order as DataInputStream.readInt. For example, bytes 00 00 01
        // 02 give 258.
        return ((scriptData[scriptPos++] & 0xff) << 24) |
                ((scriptData[scriptPos++] & 0xff) << 16) |
                ((scriptData[scriptPos++] & 0xff) << 8) |
                (scriptData[scriptPos++] & 0xff);
    }


    //返回打开后的资源inputStream
    private InputStream openResource(String location) {
        // The path is resolved as a class resource and returns null when nothing is found.
        InputStream stream = getClass().getResourceAsStream(location);
        return stream;
    }

    private static <T extends Throwable> RuntimeException rethrowChecked(Throwable e) throws T {
        // T is inferred as an unchecked type at the call site, and the unchecked cast does no
        // check at run time, so any Throwable passes through unchanged.
        throw (T) e;
    }
}
