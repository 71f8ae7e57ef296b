package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Reference to one entry in one of the GameData tables: kind picks the table (0, 1 or 2) and index
 * picks the row. Any other kind makes every getter return "" or 0.
 */
public class DataRef {
    private int index = 0;     //数据条目

    private int state;               //状态

    private int kind = 0;        //子数据类型

    /**
     * Leaves state 0, index 0 and kind 0, so the getters read row 0 of the kind 0 tables.
     */
    public DataRef() {
    }

    /**
     * State becomes 1 here. dataindex must be in range for every table of datakind that a getter
     * reads, or that getter throws ArrayIndexOutOfBoundsException.
     */
    public DataRef(int dataindex, int datakind) {
        state = 1;
        index = dataindex;
        kind = datakind;
    }


    public int getKind() {
        return kind;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns "" for a kind other than 0, 1 or 2.
     */
    public String getName() {
        switch (kind) {
            case 0:    //英雄
                return GameData.heroNames[index];


            case 1:    //物品
                return GameData.itemNames[index];


            case 2:   //装备
                return GameData.equipNames[index];


            default:
                return "";
        }
    }

    public String getSubtitle() {
        switch (kind) {
            case 0:    //英雄
                return GameData.heroSubtitles[index];


            case 1:    //物品
                return GameData.itemSubtitles[index];


            case 2:   //装备
                return GameData.equipSubtitles[index];


            default:
                return "";

        }
    }

    /**
     * Each value getter reads only the tables that exist for the current kind and returns 0 for
     * the other kinds.
     */
    public int getValueT() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueT[index];


            case 1:    //物品

                return 0;


            case 2:   //装备

                return 0;


            default:
                return 0;
        }
    }

    public int getValueU() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueU[index];


            case 1:    //物品

                return 0;


            case 2:   //装备

                return 0;
            default:
                return 0;
        }
    }


    public int getValueV() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueV[index];


            case 1:    //物品
                return 0;


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }

    public int getValueW() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueW[index];


            case 1:    //物品
                return 0;


            case 2:   //装备

                return 0;


            default:
                return 0;
        }
    }

    public int getValueX() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueX[index];


            case 1:    //物品
                return 0;


            case 2:   //装备

                return 0;


            default:
                return 0;
        }
    }

    public int getValueY() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueY[index];


            case 1:    //物品
                return 0;


            case 2:   //装备
                return GameData.valueYKind2[index];


            default:
                return 0;
        }
    }

    public int getValueZ() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueZ[index];


            case 1:    //物品
                return 0;


            case 2:   //装备
                return GameData.valueZKind2[index];


            default:
                return 0;
        }
    }

    public int getValueAa() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueAa[index];


            case 1:    //物品
                return 0;


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }

    public int getValueAb() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueAb[index];


            case 1:    //物品
                return 0;


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }

    public int getValueAc() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueAc[index];


            case 1:    //物品
                return GameData.valueAcKind1[index];


            case 2:   //装备
                return GameData.valueAcKind2[index];


            default:
                return 0;
        }
    }

    public int getValueAd() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueAd[index];


            case 1:    //物品
                return GameData.valueAdKind1[index];


            case 2:   //装备
                return GameData.valueAdKind2[index];


            default:
                return 0;
        }
    }

    public int getValueK() {
        switch (kind) {
            case 0:    //英雄
                return 0;


            case 1:    //物品
                return GameData.valueK[index];


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }

    public int getValueM() {
        switch (kind) {
            case 0:    //英雄
                return 0;


            case 1:    //物品
                return GameData.valueM[index];


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }


    public int getValueL() {
        switch (kind) {
            case 0:    //英雄
                return 0;


            case 1:    //物品
                return GameData.valueL[index];


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }
    public int getValueN() {
        switch (kind) {
            case 0:    //英雄
                return 0;


            case 1:    //物品
                return GameData.valueN[index];


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }



    public int getValueO() {
        switch (kind) {
            case 0:    //英雄
                return 0;


            case 1:    //物品
                return GameData.valueO[index];


            case 2:   //装备
                return GameData.valueOKind2[index];


            default:
                return 0;
        }
    }
    public int getValueR() {
        switch (kind) {
            case 0:    //英雄
                return 0;


            case 1:    //物品
                return GameData.valueR[index];


            case 2:   //装备
                return 0;


            default:
                return 0;
        }
    }

    public int getValueS() {
        switch (kind) {
            case 0:    //英雄
                return GameData.valueSKind0[index];


            case 1:    //物品
                return GameData.valueS[index];


            case 2:   //装备
                return GameData.valueSKind2[index];


            default:
                return 0;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * All errors are swallowed, including a missing store and one that is still open.
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            System.out.println("删除出错。。。");
        }
    }

    /**
     * Returns false for null data without opening the store, and false if opening or writing
     * throws.
     */
    public static boolean saveRecord(String storeName, byte[] data, int recordId) {
        if (data == null)
            return false;
        RecordStore rst = null;
        try {
            rst = RecordStore.openRecordStore(storeName, true);
            // Record ids start at 1. When the store has fewer records than recordId, the data is
            // appended and takes the store's next id, which need not be recordId. For example, an
            // empty store with recordId 3 stores the data as record 1.
            if (rst.getNumRecords() < recordId) {

                rst.addRecord(data, 0, data.length);
            } else {

                // Overwrites the record in place. If that id was deleted, this throws and the
                // method returns false.
                rst.setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The store is closed on every path. A failure while closing does not change the
            // return value.
            try {
                if (rst != null)
                    rst.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns null when the store or the record cannot be read.
     */
    public static byte[] loadRecord(String storeName, int recordId) {
        byte[] data = null;
        RecordStore rst = null;
        try {
            // Opens without creating the store, so a missing store ends up as a null return, not a
            // new empty store.
            rst = RecordStore.openRecordStore(storeName, false);
            data = rst.getRecord(recordId);
        } catch (Exception e) {

            System.out.println("读取错误--->" + e.toString());
        } finally {
            try {
                if (rst != null) {
                    rst.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Lists save names: only stores whose names start with "hi", with that prefix removed. For
     * example, "hi1" becomes "1".
     */
    public static Vector listSaves() {

        String names[] = RecordStore.listRecordStores();
        // Returns null rather than an empty Vector when no stores exist, so callers must check for
        // null.
        if (names == null)
            return null;
        Vector v = new Vector();
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith("hi")) {
                v.addElement(names[i].substring(2));
            }
        }
        return v;
    }
}
