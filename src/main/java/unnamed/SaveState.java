package unnamed;

import game.Item;

/**
 * The loadout of the hero not in play, swapped in and out by Hero.switchHero: the instance id
 * of its weapon in Hero.equipment (-1 for none) and its two skills.
 */
public final class SaveState {
	public static short otherWeapon = -1;
	public static Item[] otherQuickItems;

	/** New game: the second hero has no weapon and its two start skills. */
	public static void reset() {
		otherWeapon = -1;
		otherQuickItems = new Item[2];
		otherQuickItems[0] = Item.create((short) 2, ItemData.characterTable[1][3]);
		otherQuickItems[1] = Item.create((short) 2, ItemData.characterTable[1][5]);
	}
}
