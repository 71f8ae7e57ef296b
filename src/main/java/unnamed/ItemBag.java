/*
 * Keeps one shared inventory of item records in a static Vector. Each record is keyed by kind and
 * index and carries a count. getInstance or addItem creates the list, and the other methods then
 * use it without a null check. addItem and removeItem use findItem to raise or lower the count on
 * an existing record rather than add a second one. findUsableItems filters kind-0 equipment by
 * hero and slot, and findBestItem picks from that result by required level. serialize and
 * deserialize turn the list into a flat stream of ints and back, rebuilding it through addItem.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ItemBag {
    /**
     * Static, so every caller shares one list no matter how many references to the bag exist.
     */
    private static Vector items = null;
    private static ItemBag instance = null;
    private ItemBag() {
        items = new Vector();
    }

    public static ItemBag getInstance() {
        if (instance == null) {
            instance = new ItemBag();
        }

        return instance;
    }

    //将所有指定大类别的item放在一起
    public static Vector findByKind(int category) {
        // Builds a new Vector holding the same record objects as the bag, so changing a returned
        // record's count changes the bag.
        Vector items = new Vector();

        int size = ItemBag.items.size();
        for (int i = 0; i < size; i++) {
            DataRef dataRef = (DataRef) ItemBag.items.elementAt(i);
            if (dataRef.getKind() == category) {
                items.addElement(dataRef);
            }
        }

        return items;
    }

    /**
     * Returns the bag's own Vector, not a copy, so adding or removing through it changes the
     * inventory directly.
     */
    public static Vector getItems() {
        return items;
    }

    /**
     * A kind and id pair is stored at most once: a repeat call adds to the stored count. For
     * example, adding 3 and then 2 of the same item leaves one record with count 5.
     */
    public final void addItem(int kind, int id, int count) {
        if (items == null) {
            items = new Vector();
        }

        DataRef dataRef = findItem(kind, id);
        if (dataRef == null) {
            dataRef = new DataRef(id, kind);
            dataRef.setCount(count);
            items.addElement(dataRef);
        } else {
            dataRef.setCount(dataRef.getCount() + count);
            replaceItem(dataRef);
        }
    }

    /**
     * Finds the first record with the same kind and index and stores newItem in that slot; if none
     * matches, the list is left unchanged.
     */
    private static void replaceItem(DataRef newItem) {
        for (int i = 0; i < items.size(); i++) {
            DataRef oldItem = (DataRef) items.elementAt(i);
            if (oldItem.getKind() == newItem.getKind() && oldItem.getIndex() == newItem.getIndex()) {
                items.setElementAt(newItem, i);
                return;
            }
        }
    }

    /**
     * Nothing happens if the item is absent.
     */
    public final void removeItem(int kind, int id, int count) {
        DataRef itemData = findItem(kind, id);
        if (itemData == null) return;

        // Asking to remove at least the stored amount drops the record entirely. For example,
        // stored 3 and remove 5 removes it, while stored 5 and remove 2 leaves 3.
        if (itemData.getCount() <= count) {
            items.removeElement(itemData);
        } else {
            itemData.setCount(itemData.getCount() - count);
            replaceItem(itemData);
        }
    }

    /**
     * Linear scan that returns the first record matching both id and kind, or null if there is
     * none.
     */
    private static DataRef findItem(int kind, int id) {
        DataRef itemData = null;
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            itemData = (DataRef) items.elementAt(i);
            if (itemData.getIndex() == id && kind == itemData.getKind()) {
                return itemData;
            }
        }

        return null;
    }

    /**
     * Only kind 0 items qualify. Wearer 4 or 6 also serves heroes 0 and 3, and 5 or 6 also serves
     * heroes 1 and 2, so 6 serves all four. The slot must always match.
     */
    public static Vector findUsableItems(int heroId, int slot) {
        Vector usables = new Vector();

        int size = items.size();
        for (int i = 0; i < size; ++i) {
            DataRef item = (DataRef) ItemBag.items.elementAt(i);
            if (item.getKind() == 0) {
                // An exact wearer match is accepted for any hero id; the shared wearer codes are
                // tried only when this test fails.
                if (item.getWearer() == heroId && item.getSlot() == slot) {
                    usables.addElement(item);
                } else if (heroId == 0 || heroId == 3) {
                    if ((item.getWearer() == 4 || item.getWearer() == 6) && item.getSlot() == slot) {
                        usables.addElement(item);
                    }
                } else if (heroId == 1 || heroId == 2) {
                    if ((item.getWearer() == 5 || item.getWearer() == 6) && item.getSlot() == slot) {
                        usables.addElement(item);
                    }
                }
            }
        }

        return usables;
    }


    //找出最合适的物品（即需求等级最高，且不高于英雄等级）
    public final DataRef findBestItem(int heroId, int slot, int heroLevel) {
        DataRef bestItem = null;

        Vector usables = findUsableItems(heroId, slot);

        int usable_count = usables.size();
        if (usable_count <= 0) return bestItem;
        bestItem = null;
        for (int i = 0; i < usable_count; i++) {
            // Only items the hero's level allows are considered. The strict greater-than keeps the
            // first item on a tie. For example, required levels 3, 7, 7 and 12 at hero level 10
            // give the first 7. The result is null when nothing qualifies.
            if (((DataRef) usables.elementAt(i)).getRequiredLevel() <= heroLevel) {
                // 比较更大表值
                //将需求等级不高于英雄等级的物品中需求等级最高的保存到bestItem中
                if (bestItem == null ||
                        ((DataRef) usables.elementAt(i)).getRequiredLevel() > bestItem.getRequiredLevel()) {
                    bestItem = ((DataRef) usables.elementAt(i));
                }
            }
        }

        return bestItem;
    }


    /**
     * Format: an int count, then three ints per item (kind, index, count). Example: 2 items take 4
     * + 2*12 = 28 bytes. The result is null on failure.
     */
    public static byte[] serialize() {

        byte[] data = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(items.size());
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DataRef item = (DataRef) items.elementAt(i);
                dos.writeInt(item.getKind());
                dos.writeInt(item.getIndex());
                dos.writeInt(item.getCount());
            }
            data = baos.toByteArray();

            dos.close();
            baos.close();
        } catch (Exception e) {
            System.err.println("获取背包byte数组时出错" + e.toString());
        }

        return data;
    }

    /**
     * Needs the list to exist already, because it is cleared before any records are read.
     */
    public final void deserialize(byte[] data) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int size = dis.readInt();
            // The list is emptied before reading, so an exception partway through leaves only the
            // records read so far. Because rebuilding goes through addItem, repeated kind and
            // index pairs in the data merge into one record with summed counts.
            items.removeAllElements();
            for (int i = 0; i < size; i++) {
                // The argument order matches the write order in serialize: kind, index, count.
                addItem(dis.readInt(), dis.readInt(), dis.readInt());
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            System.err.println("恢复背包时出错" + e.toString());
        }
    }


    /**
     * Empties the shared list in place, so any Vector obtained from getItems also becomes empty.
     */
    public static void clearItems() {
        items.removeAllElements();
    }

}
