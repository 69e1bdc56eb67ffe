/*
 * Reads the bundled /bin/flyer.bin resource as five consecutive count-prefixed tables of
 * big-endian values, all through one DataInputStream. loadAll calls the readers in the same order
 * as the sections appear in the file. Each reader consumes exactly its own section, so the next
 * reader starts at the right byte; reordering the calls would misread every later section. Any
 * read failure, including a missing resource, is printed and ends loading. The input stream is
 * closed in the finally block.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FlyerLoader {

	public static void loadAll() {
		InputStream is = null;
		DataInputStream ins = null;
		String name = "/bin/flyer.bin";
		try {
			is = "".getClass().getResourceAsStream(name);
			ins = new DataInputStream(is);
			readTriples(ins);
			readEntries(ins);
			readFiveShorts(ins);
			readByteArrays(ins);
			readTriplesLogged(ins);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Layout: a group count, then for each group an item count followed by that many three-short
	 * items; for example, counts 1 and 2 followed by six shorts give one group of two triples.
	 */
	private static short[][][] readTriples(DataInputStream ins) throws IOException {
		short groupCount = ins.readShort();
		short[][][] result = new short[groupCount][][];
		for (int i = 0; i < groupCount; i++) {
			short itemCount = ins.readShort();
			short[][] group = new short[itemCount][];
			for (int j = 0; j < itemCount; j++) {
				short[] item = new short[3];
				item[0] = ins.readShort();
				item[1] = ins.readShort();
				item[2] = ins.readShort();
				group[j] = item;
			}
			result[i] = group;
		}
		return result;
	}

	private static short[][][] readEntries(DataInputStream ins) throws IOException {
		short groupCount = ins.readShort();
		short[][][] result = new short[groupCount][][];
		for (int i = 0; i < groupCount; i++) {
			short itemCount = ins.readShort();
			short[][] group = new short[itemCount][];
			for (int j = 0; j < itemCount; j++) {
				short[] fields = new short[14];
				fields[0] = ins.readShort();
				fields[1] = ins.readShort();
				fields[2] = ins.readShort();
				fields[3] = ins.readShort();
				fields[4] = ins.readShort();
				if (fields[4] < 0) {
					fields[4] += 360;
				}
				// A negative value is wrapped by adding 360, then rescaled from 360 units to 256
				// with the direction reversed: 90 gives 256 - 23040/360 = 192, -90 becomes 270 and
				// gives 64, and 0 gives 256.
				fields[4] = (short) (256 - (fields[4] << 8) / 360);
				fields[5] = ins.readShort();
				fields[6] = ins.readShort();
				fields[7] = ins.readShort();
				fields[8] = ins.readShort();
				fields[9] = ins.readShort();
				fields[10] = ins.readShort();
				fields[11] = ins.readShort();
				fields[12] = ins.readShort();
				fields[13] = ins.readShort();
				group[j] = fields;
			}
			result[i] = group;
		}
		return result;
	}

	/**
	 * Uses the same count-prefixed layout as readTriples, but each item holds five shorts.
	 */
	private static short[][][] readFiveShorts(DataInputStream ins) throws IOException {
		short groupCount = ins.readShort();
		short[][][] result = new short[groupCount][][];
		for (int i = 0; i < groupCount; i++) {
			short itemCount = ins.readShort();
			short[][] group = new short[itemCount][];
			for (int j = 0; j < itemCount; j++) {
				short[] item = new short[5];
				item[0] = ins.readShort();
				item[1] = ins.readShort();
				item[2] = ins.readShort();
				item[3] = ins.readShort();
				item[4] = ins.readShort();
				group[j] = item;
			}
			result[i] = group;
		}
		return result;
	}

	/**
	 * Each group is a short length n followed by 2n signed bytes, each widened into a short; a
	 * length of 3 reads six bytes.
	 */
	private static short[][] readByteArrays(DataInputStream ins) throws IOException {
		short groupCount = ins.readShort();
		short[][] result = new short[groupCount][];
		for (int i = 0; i < groupCount; i++) {
			short length = ins.readShort();
			short[] group = new short[length << 1];
			for (int j = 0; j < group.length; j++) {
				group[j] = ins.readByte();
				result[i] = group;
			}
		}
		return result;
	}

	/**
	 * Reads the same layout as readTriples and prints one empty line for each item read.
	 */
	private static short[][][] readTriplesLogged(DataInputStream ins) throws IOException {
		short groupCount = ins.readShort();
		short[][][] result = new short[groupCount][][];
		for (int i = 0; i < groupCount; i++) {
			short itemCount = ins.readShort();
			short[][] group = new short[itemCount][];
			for (int j = 0; j < itemCount; j++) {
				System.out.println("");
				short[] item = new short[3];
				item[0] = ins.readShort();
				item[1] = ins.readShort();
				item[2] = ins.readShort();
				group[j] = item;
			}
			result[i] = group;
		}
		return result;
	}
}
