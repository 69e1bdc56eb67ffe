/*
 * Holds a rectangle as four 16-bit fields and, through static helpers, stores one Input object as
 * the single record of a MIDP record store. loadRecord and saveRecord both call openStore with the
 * same arguments, so both rebuild the same store name. Each closes the store in its finally block.
 * The byte order written by saveRecord must match the read order in loadRecord field for field. A
 * leading version int decides whether the remaining fields are present at all.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class StoredRect {
	short left;
	short top;
	short width;
	short height;

	/**
	 * Each argument is narrowed to short, so values outside -32768..32767 keep only their low 16
	 * bits.
	 */
	public StoredRect(int x, int y, int w, int h) {
		left = (short)x;
		top = (short)y;
		width = (short)w;
		height = (short)h;
	}

	public StoredRect() {}

	/**
	 * The store name is "dcn" + first + second + slot + version, with a null or empty slot
	 * replaced by "00"; for example, "a", "b", no slot and version 3 give "dcnab003". The store is
	 * created if it is absent, and any failure is printed and returns null.
	 */
	private static RecordStore openStore(String first, String second, String slot, String fourth, int version) {
		RecordStore store = null;

		try {
			String slotName = slot;
			if(slotName == null || slotName.length() == 0) {
				slotName = "00";
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("dcn");
			buffer.append(first);
			buffer.append(second);
			buffer.append(slotName);
			buffer.append(version);
			store = RecordStore.openRecordStore(buffer.toString(), true, 1, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return store;
	}

	public static Input loadRecord(String first, String second, String slot, String fourth, int version) {
		RecordStore store = openStore(first, second, slot, fourth, version);
		if(store == null) {
			return null;
		} else {
			try {
				if(store.getNumRecords() == 0) {
					return null;
				} else {
					byte[] data = new byte[store.getRecordSize(1)];
					int len = store.getRecord(1, data, 0);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data, 0, len);
					DataInputStream dataStream = new DataInputStream(byteStream);
					Input info = new Input();

					int storedVersion = dataStream.readInt();
					info.setVersion(storedVersion);

					// Only the version is filled in when the stored version is at least the
					// expected one or the record holds no more than the 4-byte version. Otherwise
					// the remaining fields follow in the order saveRecord writes them.
					if(storedVersion >= version || data.length <= 4) {
						byteStream.close();
						dataStream.close();
						return info;
					} else {
						info.setFirstNumber(dataStream.readInt());
						info.setFirstText(dataStream.readUTF());
						info.setSecondText(dataStream.readUTF());
						info.setThirdText(dataStream.readUTF());
						info.setSecondNumber(dataStream.readInt());
						info.setFourthText(dataStream.readUTF());
						info.setFifthText(dataStream.readUTF());
						info.setFlag(dataStream.readBoolean());
						info.setThirdNumber(dataStream.readInt());
						info.setLongValue(dataStream.readLong());
						byteStream.close();
						dataStream.close();
						return info;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	public static void saveRecord(Input input, String first, String second, String slot, String fourth, int version) {
		RecordStore store = openStore(first, second, slot, fourth, version);
		if(store != null) {
			try {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);
				dataStream.writeInt(input.getVersion());
				// Mirrors the loader's rule: the full field set is written only when the object's
				// version is below the expected one, so any other record holds just the version.
				if(input.getVersion() < version) {
					dataStream.writeInt(input.getFirstNumber());
					dataStream.writeUTF(input.getFirstText());
					dataStream.writeUTF(input.getSecondText());
					dataStream.writeUTF(input.getThirdText());
					dataStream.writeInt(input.getSecondNumber());
					dataStream.writeUTF(input.getFourthText());
					dataStream.writeUTF(input.getFifthText());
					dataStream.writeBoolean(input.getFlag());
					dataStream.writeInt(input.getThirdNumber());
					dataStream.writeLong(input.getLongValue());
				}

				byte[] bytes = byteStream.toByteArray();
				// An empty store receives its first record through addRecord, which gets ID 1;
				// later saves overwrite that same record.
				if(store.getNumRecords() == 0) {
					store.addRecord(bytes, 0, bytes.length);
				} else {
					store.setRecord(1, bytes, 0, bytes.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				try {
					store.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}

			}

		}
	}
}
