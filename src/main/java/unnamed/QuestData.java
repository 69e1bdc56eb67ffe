package unnamed;

/**
 * Quests and story flags. The initial values are those of a new game; the arrays are changed in
 * place only.
 */
public final class QuestData {
	/** [2 * id] quest name, [2 * id + 1] description; ids without a quest are null. */
	public static final String[] questTexts = new String[]{
		"穿过森林", "穿过森林，找到通往村庄的路。",
		"村庄的危机", "打退袭击村庄的怪物。",
		"山洞探险", "深入山洞，查明怪声从哪里来。",
		"古堡之门", "找到打开古堡大门的方法。",
		"最后的决战", "打败古堡深处的魔王。",
		null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null,
		"收集黄晶石", "收集10个黄晶石交给村里的商人。"
	};

	/** Progress per quest id: 0 not started, 1 to 99 open, 100 finished (quest 0 ends at the village, where play starts). */
	public static int[] questProgress = new int[]{100, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};

	/**
	 * Story flags, 1 = set: [22] hero swap, [47] second skill, [38 + n] world-map node n lit.
	 */
	public static byte[] unlockFlags = new byte[64];

	static {
		unlockFlags[22] = 1;
		unlockFlags[38] = 1;
		unlockFlags[39] = 1;
		unlockFlags[41] = 1;
		unlockFlags[42] = 1;
		unlockFlags[47] = 1;
	}

	/**
	 * Ids of the finished quests (group 1) or of the open ones (group -1), in id order.
	 */
	public static int[] getQuestIds(int group) {
		int count = 0;
		int[] ids = new int[questProgress.length];
		for (int i = 0; i < questProgress.length; ++i) {
			if (group == 1 ? questProgress[i] == 100 : questProgress[i] > 0 && questProgress[i] < 100) {
				ids[count++] = i;
			}
		}
		int[] result = new int[count];
		System.arraycopy(ids, 0, result, 0, count);
		return result;
	}
}
