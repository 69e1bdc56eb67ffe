package game;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.Hero;
import unnamed.Input;

/**
 * The list model of the menu screens: the entries of one source, a first visible index and a
 * cursor row inside the visible page. Sources: 0 the equipped weapon, armour and accessory (null
 * when empty); 1, 2, 3 owned weapons, armours, accessories the hero can use; 4 the bag; 5 all
 * owned equipment; 6, 7 nothing; 8 equipment and 9 props of the shop of EquipScreen.getMode();
 * 10 the two skills.
 */
final class ItemList implements Owner {

    static final ItemList instance = new ItemList();

    private ObjectList entries = new ObjectList(this);
    private int source;
    private int firstVisible;
    private int cursor;

    /** Fills the list from a source; reset puts the cursor back on the first entry. */
    void load(int source, boolean reset) {
        this.source = source;
        entries.clear();
        Hero hero = GameState.player;
        switch (source) {
            case 0:
                entries.add(hero.equipment.get(String.valueOf(hero.stats[20])));
                entries.add(hero.equipment.get(String.valueOf(hero.stats[21])));
                entries.add(hero.equipment.get(String.valueOf(hero.stats[24])));
                break;
            case 1:
            case 2:
            case 3:
                Item[] owned = sorted(hero.equipment);
                int kind = source == 1 ? 0 : source == 2 ? 1 : 4;
                for (int i = 0; i < owned.length; i++) {
                    if (owned[i].getKind() == kind && hero.isUsableAt(owned[i])) {
                        entries.add(owned[i]);
                    }
                }
                break;
            case 4:
                addAll(sorted(hero.items));
                break;
            case 5:
                addAll(sorted(hero.equipment));
                break;
            case 8:
                addAll(Item.createAll(EquipScreen.getMode(), (byte) 0));
                break;
            case 9:
                addAll(Item.createAll(EquipScreen.getMode(), (byte) 1));
                break;
            case 10:
                for (int i = 0; i < hero.quickItems.length; i++) {
                    if (hero.quickItems[i] != null) {
                        entries.add(hero.quickItems[i]);
                    }
                }
                break;
            default:
                break;
        }
        if (reset) {
            firstVisible = 0;
            cursor = 0;
        }
        moveTo(firstVisible + cursor);
    }

    /** Loads the current source again, keeping the cursor where it can stay. */
    void refresh() {
        load(source, false);
    }

    void clear() {
        entries.clear();
        firstVisible = 0;
        cursor = 0;
    }

    /** Moves the cursor on up (mask 1) or down (mask 2); true when the selection changed. */
    boolean moveCursor() {
        int index = getSelectedIndex();
        if (Input.isPressed(1)) {
            moveTo(index - 1);
        } else if (Input.isPressed(2)) {
            moveTo(index + 1);
        }
        if (getSelectedIndex() == index) {
            return false;
        }
        Input.clear();
        return true;
    }

    /** Puts the cursor on a row of the visible page. */
    void select(int row) {
        moveTo(firstVisible + row);
    }

    int getCursor() {
        return cursor;
    }

    int getSelectedIndex() {
        return firstVisible + cursor;
    }

    Item getSelected() {
        return get(getSelectedIndex());
    }

    /** The entry at an absolute index, or null past the end. */
    Item get(int index) {
        return index >= 0 && index < entries.size() ? (Item) entries.get(index) : null;
    }

    int getFirstVisible() {
        return firstVisible;
    }

    int size() {
        return entries.size();
    }

    /** Rows per page: the rows each screen's layout has for its source. */
    int pageSize() {
        switch (source) {
            case 0:
                return 3;
            case 10:
                return 2;
            default:
                return 4;
        }
    }

    /** Selects an index, kept inside the list, scrolling the page to show it. */
    private void moveTo(int index) {
        int size = entries.size();
        if (index > size - 1) {
            index = size - 1;
        }
        if (index < 0) {
            index = 0;
        }
        int page = pageSize();
        if (firstVisible > size - page) {
            firstVisible = size - page;
        }
        if (firstVisible > index) {
            firstVisible = index;
        }
        if (index >= firstVisible + page) {
            firstVisible = index - page + 1;
        }
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        cursor = index - firstVisible;
    }

    private void addAll(Item[] items) {
        for (int i = 0; items != null && i < items.length; i++) {
            entries.add(items[i]);
        }
    }

    /** The items of a Hero table, ordered by attributes[3] (instance id or item id). */
    private static Item[] sorted(Hashtable table) {
        Item[] items = new Item[table.size()];
        int n = 0;
        for (Enumeration e = table.elements(); e.hasMoreElements(); ) {
            Item item = (Item) e.nextElement();
            int i = n++;
            while (i > 0 && items[i - 1].attributes[3] > item.attributes[3]) {
                items[i] = items[i - 1];
                i--;
            }
            items[i] = item;
        }
        return items;
    }
}
