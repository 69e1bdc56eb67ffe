package game;

/**
 * ObjectList：动态扩容的 Object 数组列表，封装 Java 数组自动扩容逻辑。
 * 适用于 Java ME 环境下无 ArrayList 的开发场景，提供类似 Vector 的动态增长能力。
 * 初始容量 25，每次扩容增加 10 个槽位（growth 字段）。
 * 所有方法均为实例方法，必须先构造 ObjectList 实例再对象调用。
 */
final class ObjectList {

    private Object[] items;

    private int count;

    private int growth;

    private ObjectList(Owner owner, int baseCap) {
        items = new Object[25];
        growth = 10;
    }

    ObjectList(Owner owner) {
        this(owner, 25);
    }

    /** 当前列表中元素的个数。count 恒 <= items.length。 */
    public final int size() {
        return count;
    }

    /**
     * 向列表末尾追加一个元素。
     * 如果当前数组容量不足，先扩容：若 growth > 0 则按 growth 增量扩张，
     * 否则将容量翻倍。扩容后使用 System.arraycopy 将旧数据复制到新数组。
     *
     * @param obj 要添加的对象
     */
    public final void add(Object obj) {
        int newCount = count + 1;
        int oldLength = items.length;
        if (newCount > oldLength) {
            Object[] oldArray = items;
            int newLength;
            if (growth > 0) {
                newLength = oldLength + growth;
            } else {
                newLength = oldLength << 1;
            }
            if (newLength < newCount) {
                newLength = newCount;
            }
            items = new Object[newLength];
            System.arraycopy(oldArray, 0, items, 0, count);
        }
        items[count++] = obj;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    /**
     * 获取指定索引位置的元素。
     * 如果索引越界（index >= count），抛出 ArrayIndexOutOfBoundsException。
     *
     * @param index 索引（0-based）
     * @return 该位置的对象
     */
    public final Object get(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException((new StringBuffer()).append(index).append(" >= ").append(count).toString());
        }
        return items[index];
    }
}
