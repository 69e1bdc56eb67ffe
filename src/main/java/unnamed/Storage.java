package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import game.GameState;
import game.Item;

/**
 * The saved game in RMS. Record 1 of the store holds, after the tag SAVE_TAG: the level, the
 * hero (position, stats, equipment, bag, skills), SaveState, the equipment id counter,
 * GameData.statValues (the actors' saved state) and QuestData's quest progress and flags.
 * A store is recognised as a save by its tag, so hasSave and loadStore find it under any name.
 */
public final class Storage {
	private static final int SAVE_TAG = 0x53415631;

	/** Name of the first record store holding a save, or null. */
	private static String findSave() {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; ++i) {
			byte[] data = readRecord(names[i]);
			if (data != null && data.length >= 4
					&& ((data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff) == SAVE_TAG) {
				return names[i];
			}
		}
		return null;
	}

	private static byte[] readRecord(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try {
				return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean hasSave() {
		return findSave() != null;
	}

	public static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes the game into record slot of the named store. */
	public static void saveStore(String name, int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Hero hero = GameState.player;
			out.writeInt(SAVE_TAG);
			out.writeInt(GameState.currentLevel);
			out.writeInt(hero.posX);
			out.writeInt(hero.posY);
			out.writeInt(Hero.nextEquipId);
			for (int i = 0; i < hero.stats.length; ++i) {
				out.writeInt(hero.stats[i]);
			}
			writeTable(out, hero.equipment);
			writeTable(out, hero.items);
			writeItems(out, hero.quickItems);
			out.writeShort(SaveState.otherWeapon);
			writeItems(out, SaveState.otherQuickItems);
			writeShorts(out, GameData.statValues);
			out.writeShort(QuestData.questProgress.length);
			for (int i = 0; i < QuestData.questProgress.length; ++i) {
				out.writeInt(QuestData.questProgress[i]);
			}
			out.writeShort(QuestData.unlockFlags.length);
			out.write(QuestData.unlockFlags);
			out.close();
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				while (rs.getNextRecordID() <= slot) {
					rs.addRecord(null, 0, 0);
				}
				rs.setRecord(slot, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores a save into GameState.player (a new Hero), GameState.currentLevel, SaveState,
	 * Hero.nextEquipId, GameData.statValues and QuestData. Returns false when there is no save
	 * or it cannot be read.
	 */
	public static boolean loadStore() {
		String name = findSave();
		byte[] data = name == null ? null : readRecord(name);
		if (data == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			Hero hero = GameState.player;
			in.readInt();
			GameState.currentLevel = in.readInt();
			hero.posX = in.readInt();
			hero.posY = in.readInt();
			Hero.nextEquipId = in.readInt();
			for (int i = 0; i < hero.stats.length; ++i) {
				hero.stats[i] = in.readInt();
			}
			readTable(in, hero.equipment);
			readTable(in, hero.items);
			hero.quickItems = readItems(in);
			SaveState.otherWeapon = in.readShort();
			SaveState.otherQuickItems = readItems(in);
			short[] values = readShorts(in);
			System.arraycopy(values, 0, GameData.statValues, 0, Math.min(values.length, GameData.statValues.length));
			int n = in.readShort();
			for (int i = 0; i < n; ++i) {
				int v = in.readInt();
				if (i < QuestData.questProgress.length) {
					QuestData.questProgress[i] = v;
				}
			}
			byte[] flags = new byte[in.readShort()];
			in.readFully(flags);
			System.arraycopy(flags, 0, QuestData.unlockFlags, 0, Math.min(flags.length, QuestData.unlockFlags.length));
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void writeItem(DataOutputStream out, Item item) throws IOException {
		writeShorts(out, item.attributes);
		writeShorts(out, item.stats);
	}

	private static Item readItem(DataInputStream in) throws IOException {
		Item item = new Item();
		item.attributes = readShorts(in);
		item.stats = readShorts(in);
		return item;
	}

	/** Items of a Hero table, which keys them by the decimal of attributes[3]. */
	private static void writeTable(DataOutputStream out, Hashtable table) throws IOException {
		out.writeShort(table.size());
		for (Enumeration e = table.elements(); e.hasMoreElements(); ) {
			writeItem(out, (Item) e.nextElement());
		}
	}

	private static void readTable(DataInputStream in, Hashtable table) throws IOException {
		table.clear();
		for (int n = in.readShort(); n > 0; --n) {
			Item item = readItem(in);
			table.put(String.valueOf(item.attributes[3]), item);
		}
	}

	/** An Item array that may be null or hold nulls (-1 length for a null array). */
	private static void writeItems(DataOutputStream out, Item[] items) throws IOException {
		out.writeShort(items == null ? -1 : items.length);
		for (int i = 0; items != null && i < items.length; ++i) {
			out.writeBoolean(items[i] != null);
			if (items[i] != null) {
				writeItem(out, items[i]);
			}
		}
	}

	private static Item[] readItems(DataInputStream in) throws IOException {
		int n = in.readShort();
		if (n < 0) {
			return null;
		}
		Item[] items = new Item[n];
		for (int i = 0; i < n; ++i) {
			if (in.readBoolean()) {
				items[i] = readItem(in);
			}
		}
		return items;
	}

	private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; ++i) {
			out.writeShort(values[i]);
		}
	}

	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] values = new short[in.readInt()];
		for (int i = 0; i < values.length; ++i) {
			values[i] = in.readShort();
		}
		return values;
	}
}
