/*
 * Describes one equipment, prop or skill entry by category and table index, looking up name,
 * description, cost and kind in ItemData on every call. upgrade and getGemIndex both branch on the
 * kind value from getKind.
 */
package game;

import unnamed.ItemData;

/**
 * 游戏物品数据类。
 * 每个物品有以下属性：
 *   - attributes[6]: [0]=物品类别（0、1、2）, [1]=表索引,
 *                    [3]=编号（高位为类别，低12位为表索引）,
 *                    [4]=当前强化次数, [5]=强化上限
 *   - stats[12]: 物品属性（类别 0 和 2 从 ItemData 复制，类别 1 直接使用 ItemData 中的表）
 * 调用 create(kind, index) 时，属性从 ItemData 中复制；类别 0 的强化次数初始为 1，上限为 3。
 * upgrade() 支持强化操作，提升属性并返回增量。
 */
public final class Item {

    /**
     * Counts Item constructions; it is private and never decremented.
     */
    private static int instanceCount;

    public short[] attributes;

    public short[] stats;

    //标记此物品是否已分配编号
    private boolean idAssigned;

    public Item() {
        attributes = new short[6];
        stats = new short[12];
        instanceCount++;
    }

    /**
     * Column 0 holds the name and column 1 the description, as getDescription reads; unknown
     * categories return a fixed fallback string.
     */
    public final String getName() {
        switch (attributes[0]) {
            case 0:
                return ItemData.equipTexts[attributes[1]][0];
            case 1:
                return ItemData.propTexts[attributes[1]][0];
            case 2:
                return ItemData.skillTexts[attributes[1]][0];
            default:
                return "\u672a\u547d\u540d";
        }
    }

    public final String getDescription() {
        switch (attributes[0]) {
            case 0:
                return ItemData.equipTexts[attributes[1]][1];
            case 1:
                return ItemData.propTexts[attributes[1]][1];
            case 2:
                return ItemData.skillTexts[attributes[1]][1];
            default:
                return "\u65e0\u63cf\u8ff0";
        }
    }

    /**
     * The cost column differs by table: column 1 for categories 0 and 1, column 6 for skills; -1
     * marks an unknown category.
     */
    public final short getCost() {
        switch (attributes[0]) {
            case 0:
                return ItemData.equipInfo[attributes[1]][1];
            case 1:
                return ItemData.propInfo[attributes[1]][1];
            case 2:
                return ItemData.skillInfo[attributes[1]][6];
            default:
                return -1;
        }
    }

    /**
     * Kind is column 3 for equipment and props but column 1 for skills.
     */
    public final short getKind() {
        switch (attributes[0]) {
            case 0:
                return ItemData.equipInfo[attributes[1]][3];
            case 1:
                return ItemData.propInfo[attributes[1]][3];
            case 2:
                return ItemData.skillInfo[attributes[1]][1];
            default:
                return -1;
        }
    }

    /**
     * Category 1 returns the ItemData row itself, so writing into the returned array changes that
     * entry for every prop with the same index.
     */
    public final short[] getStatsArray() {
        switch (attributes[0]) {
            case 0:
                return stats;
            case 1:
                return ItemData.propStats[attributes[1]];
            case 2:
                return stats;
            default:
                return null;
        }
    }

    public static Item create(short kind, short index) {
        if (index < 0 || kind < 0) {
            return null;
        }
        Item item = new Item();
        item.attributes[0] = kind;
        item.attributes[1] = index;
        // Packs the category above a 12-bit index, e.g. kind 2 and index 5 give 2<<12|5 = 8197.
        item.attributes[3] = (short) (kind << 12 | index);
        // Only equipment gets an upgrade range of 1 to 3; other categories keep 0 and 0, so
        // upgrade returns null for them at once.
        if (item.attributes[0] == 0) {
            System.arraycopy(ItemData.equipStats[item.attributes[1]], 0, item.stats, 0, item.stats.length);
            item.attributes[4] = 1;
            item.attributes[5] = 3;
        } else if (item.attributes[0] == 2) {
            System.arraycopy(ItemData.skillStats[item.attributes[1]], 0, item.stats, 0, item.stats.length);
        }
        return item;
    }

    /**
     * All three list lengths are read before the switch, so index must be valid for every list
     * even when only one is expanded.
     */
    public static final Item[] createAll(byte index, byte kindIndex) {
        int cntEquip = ItemData.equipLists[index].length;
        int cntProp = ItemData.propLists[index].length;
        int cntSkill = ItemData.skillLists[index].length;
        int count = 0;
        switch (kindIndex) {
            case 0:
                {
                    Item[] result = new Item[cntEquip];
                    for (int i = 0; i < cntEquip; i++) {
                        result[count++] = create((short) 0, ItemData.equipLists[index][i]);
                    }
                    return result;
                }
            case 1:
                {
                    Item[] result = new Item[cntProp];
                    for (int i = 0; i < cntProp; i++) {
                        result[count++] = create((short) 1, ItemData.propLists[index][i]);
                    }
                    return result;
                }
            case 2:
                {
                    Item[] result = new Item[cntSkill];
                    for (int i = 0; i < cntSkill; i++) {
                        result[count++] = create((short) 2, ItemData.skillLists[index][i]);
                    }
                    return result;
                }
            default:
                return null;
        }
    }

    /**
     * Returns per-stat gains by snapshotting stats, boosting one, then subtracting; kind 0 adds 6
     * to stats[4], giving a delta of 6 there and 0 elsewhere.
     */
    public final short[] upgrade() {
        if (attributes[4] >= attributes[5]) {
            return null;
        }
        attributes[4]++;
        short[] delta = new short[12];
        System.arraycopy(stats, 0, delta, 0, stats.length);
        // Kinds other than 0, 1 and 4 use up a level but return an all-zero delta.
        switch (getKind()) {
            case 0:
                stats[4] += 6;
                break;
            case 1:
                stats[5] += 4;
                break;
            case 4:
                stats[6] += 5;
                break;
            default:
                break;
        }
        for (int i = 0; i < delta.length; i++) {
            delta[i] = (short) (stats[i] - delta[i]);
        }
        return delta;
    }

    /**
     * Maps kind 0 and unlisted kinds to 12, kind 1 to 13 and kind 4 to 14, mirroring the kinds
     * upgrade boosts.
     */
    public final int getGemIndex() {
        int gemIndex = 12;
        switch (getKind()) {
            case 0:
            default:
                break;
            case 1:
                gemIndex = 13;
                break;
            case 4:
                gemIndex = 14;
                break;
        }
        return gemIndex;
    }

    /**
     * Level 2 gives 60; every other level, including out-of-range ones, gives 30.
     */
    static int getSuccessRate(int level) {
        int result;
        if (level == 2) {
            result = 60;
        } else {
            result = 30;
        }
        return result;
    }

    /**
     * Only the first call takes effect, replacing the packed number create stored in
     * attributes[3]; the id is narrowed to 16 bits.
     */
    public final void assignId(int id) {
        if (idAssigned) {
            return;
        }
        idAssigned = true;
        attributes[3] = (short) id;
    }
}
