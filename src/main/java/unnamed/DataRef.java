/*
 * DataRef pairs a kind with a row index and answers every item property by switching on kind and
 * reading the matching parallel GameData array at that index. Kind 0 reads the equip arrays, kind
 * 1 the medicine arrays and kind 2 the book arrays. Any other kind yields "" or 0. A property that
 * a kind has no table for comes back as 0, so callers can ask any getter of any reference. count
 * is separate state that only setCount changes, and static helpers wrap RecordStore to save, load
 * and delete whole byte arrays and to list prefixed store names.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class DataRef {
    /**
     * The same row number is used for whichever table family kind selects, and it is never checked
     * against that table's length.
     */
    private int index = 0;     //数据条目

    /**
     * No getter but getCount reads this, so changing it never changes what the table lookups
     * return.
     */
    private int count;               //数量

    /**
     * Selects the table family for every getter; only 0, 1 and 2 have tables.
     */
    private int kind = 0;        //子数据类型

    /**
     * Leaves count 0, index 0 and kind 0, so the getters read row 0 of the kind 0 tables.
     */
    public DataRef() {
    }

    /**
     * Count becomes 1 here. dataindex must be in range for every table of datakind that a getter
     * reads, or that getter throws ArrayIndexOutOfBoundsException.
     */
    public DataRef(int dataindex, int datakind) {
        count = 1;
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
     * Example: with kind 2 and index 3 this returns GameData.bookNames[3]; with kind 5 it returns
     * "" whatever index holds.
     */
    public String getName() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipNames[index];


            case 1:    //药材
                return GameData.medicineNames[index];


            case 2:   //书籍
                return GameData.bookNames[index];


            default:
                return "";
        }
    }

    public String getSubtitle() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipSubtitles[index];


            case 1:    //药材
                return GameData.medicineSubtitles[index];


            case 2:   //书籍
                return GameData.bookSubtitles[index];


            default:
                return "";

        }
    }

    /**
     * Only kind 0 has a level table, so a 0 here cannot tell a kind without levels from an equip
     * row whose level entry is 0.
     */
    public int getRequiredLevel() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipLevels[index];


            case 1:    //药材

                return 0;


            case 2:   //书籍

                return 0;


            default:
                return 0;
        }
    }

    public int getStrength() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipStrengths[index];


            case 1:    //药材

                return 0;


            case 2:   //书籍

                return 0;
            default:
                return 0;
        }
    }


    public int getAgility() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipAgilities[index];


            case 1:    //药材
                return 0;


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }

    public int getIntelligence() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipIntelligences[index];


            case 1:    //药材
                return 0;


            case 2:   //书籍

                return 0;


            default:
                return 0;
        }
    }

    public int getSpirit() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipSpirits[index];


            case 1:    //药材
                return 0;


            case 2:   //书籍

                return 0;


            default:
                return 0;
        }
    }

    /**
     * The table read depends on kind: equipDodges for kind 0 and bookFames for kind 2, so the
     * meaning of the number changes with kind.
     */
    public int getValueY() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipDodges[index];


            case 1:    //药材
                return 0;


            case 2:   //书籍
                return GameData.bookFames[index];


            default:
                return 0;
        }
    }

    /**
     * Both kind 0 and kind 2 have a wisdom table here; kind 1 and unknown kinds give 0.
     */
    public int getWisdom() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipWisdoms[index];


            case 1:    //药材
                return 0;


            case 2:   //书籍
                return GameData.bookWisdoms[index];


            default:
                return 0;
        }
    }

    public int getSlot() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipParts[index];


            case 1:    //药材
                return 0;


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }

    public int getWearer() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipWearers[index];


            case 1:    //药材
                return 0;


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }

    /**
     * All three kinds have a buy price table; a kind outside 0 to 2 gives 0 rather than throwing.
     */
    public int getBuyPrice() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipBuyPrices[index];


            case 1:    //药材
                return GameData.medicineBuyPrices[index];


            case 2:   //书籍
                return GameData.bookBuyPrices[index];


            default:
                return 0;
        }
    }

    public int getSellPrice() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipSellPrices[index];


            case 1:    //药材
                return GameData.medicineSellPrices[index];


            case 2:   //书籍
                return GameData.bookSellPrices[index];


            default:
                return 0;
        }
    }

    /**
     * This and the three getters after it read a table only for kind 1; every other kind returns 0
     * without touching index.
     */
    public int getHpPercent() {
        switch (kind) {
            case 0:    //装备
                return 0;


            case 1:    //药材
                return GameData.medicineHpPercents[index];


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }

    public int getHpBonus() {
        switch (kind) {
            case 0:    //装备
                return 0;


            case 1:    //药材
                return GameData.medicineHpBonuses[index];


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }


    public int getMpPercent() {
        switch (kind) {
            case 0:    //装备
                return 0;


            case 1:    //药材
                return GameData.medicineMpPercents[index];


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }
    public int getMpBonus() {
        switch (kind) {
            case 0:    //装备
                return 0;


            case 1:    //药材
                return GameData.medicineMpBonuses[index];


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }



    /**
     * Kind 1 reads GameData.valueO and kind 2 reads bookSkills at the same index; kind 0 returns
     * 0.
     */
    public int getSkill() {
        switch (kind) {
            case 0:    //装备
                return 0;


            case 1:    //药材
                return GameData.valueO[index];


            case 2:   //书籍
                return GameData.bookSkills[index];


            default:
                return 0;
        }
    }
    /**
     * Only kind 1 has a table here.
     */
    public int getValueR() {
        switch (kind) {
            case 0:    //装备
                return 0;


            case 1:    //药材
                return GameData.valueR[index];


            case 2:   //书籍
                return 0;


            default:
                return 0;
        }
    }

    /**
     * The icon number comes from the table of the current kind, so the same index gives different
     * icons for different kinds.
     */
    public int getIconIndex() {
        switch (kind) {
            case 0:    //装备
                return GameData.equipIcons[index];


            case 1:    //药材
                return GameData.medicineIcons[index];


            case 2:   //书籍
                return GameData.bookIcons[index];


            default:
                return 0;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Any exception, including a missing store, is caught and only printed, so the caller cannot
     * tell whether anything was deleted.
     */
    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            System.out.println("删除出错。。。");
        }
    }

    /**
     * Returns false for null data or any RecordStore failure and true otherwise; the store is
     * opened with create set, so saving to a new name creates it.
     */
    public static boolean saveRecord(String storeName, byte[] data, int recordId) {
        if (data == null)
            return false;
        RecordStore rst = null;
        try {
            rst = RecordStore.openRecordStore(storeName, true);
            // If the store holds fewer records than recordId, the data is appended and takes the
            // store's next id, not necessarily recordId; in a new store, recordId 3 puts the data
            // at id 1. Otherwise the existing record recordId is overwritten.
            if (rst.getNumRecords() < recordId) {

                rst.addRecord(data, 0, data.length);
            } else {

                rst.setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally runs on both the success and failure paths; an error while
            // closing is only printed and does not change the returned value.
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
     * The store is opened without create, so a missing store or record id throws inside the try;
     * the message is printed and null is returned, the same result as when data is null.
     */
    public static byte[] loadRecord(String storeName, int recordId) {
        byte[] data = null;
        RecordStore rst = null;
        try {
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
     * Keeps only store names that start with "hi" and returns them with those two characters
     * removed, so "hi1" becomes "1". Returns null when listRecordStores returns null, which it
     * does when no stores exist; otherwise it returns a Vector that may be empty.
     */
    public static Vector listSaves() {

        String names[] = RecordStore.listRecordStores();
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
