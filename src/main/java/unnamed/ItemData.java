package unnamed;

/**
 * Item tables. An Item names its row by category (0 equipment, 1 props, 2 skills) and row
 * index; every table of one category is indexed by that row.
 */
public final class ItemData {
	/** Equipment: name, description. Weapon names starting with 寒冰弓 or 火焰棍 shoot (Hero). */
	public static final String[][] equipTexts = new String[][]{
		{"短剑", "轻便的短剑。"},
		{"寒冰弓", "射出冰冷箭矢的长弓。"},
		{"火焰棍", "燃着火焰的法杖。"},
		{"长剑", "锋利的长剑，攻击力更高。"},
		{"布甲", "普通的布衣。"},
		{"皮甲", "结实的皮革护甲。"},
		{"铁甲", "沉重坚固的铁甲。"},
		{"铜戒指", "稍稍提高暴击率。"},
		{"护身符", "提高暴击率和魔法上限。"},
		{"银手镯", "大幅提高暴击率。"}
	};

	/** Equipment: [0] icon sequence, [1] price, [2] level needed, [3] kind (0 weapon, 1 armour, 4 accessory). */
	public static final short[][] equipInfo = new short[][]{
		{0, 100, 1, 0},
		{1, 300, 3, 0},
		{2, 300, 1, 0},
		{3, 500, 5, 0},
		{0, 80, 1, 1},
		{0, 240, 3, 1},
		{0, 600, 6, 1},
		{0, 150, 1, 4},
		{0, 400, 4, 4},
		{0, 700, 7, 4}
	};

	/** Equipment bonuses, by Actor.stats index (0 HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defence, 6 crit %). */
	public static final short[][] equipStats = new short[][]{
		{0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 10, 0, 3, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0},
		{0, 20, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0},
		{0, 40, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0},
		{0, 80, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0},
		{0, 0, 0, 20, 0, 0, 5, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0}
	};

	/** Props: name, description. Row 1 is the quest crystal; rows 12 to 14 are the socket gems. */
	public static final String[][] propTexts = new String[][]{
		{"生命药水", "恢复100点生命。"},
		{"黄晶石", "黄色的晶石，商人在收集它。"},
		{"魔法药水", "恢复50点魔法。"},
		{"大生命药水", "恢复300点生命。"},
		{"大魔法药水", "恢复150点魔法。"},
		{"面包", "恢复50点生命。"},
		{"烤肉", "恢复150点生命。"},
		{"精灵之泉", "恢复500点生命和200点魔法。"},
		{"旧钥匙", "生锈的钥匙。"},
		{"魔法卷轴", "恢复300点魔法。"},
		{"羽毛", "轻飘飘的羽毛。"},
		{"紫晶石", "紫色的晶石。"},
		{"力量之石", "镶嵌在武器上可以提高攻击。"},
		{"防御之石", "镶嵌在护甲上可以提高防御。"},
		{"必杀之石", "镶嵌在饰品上可以提高暴击。"}
	};

	/** Props: [0] icon sequence, [1] price, [2] level needed, [3] kind (0 usable, 1 special). */
	public static final short[][] propInfo = new short[][]{
		{0, 30, 0, 0},
		{0, 0, 0, 1},
		{0, 40, 0, 0},
		{0, 90, 0, 0},
		{0, 110, 0, 0},
		{0, 10, 0, 0},
		{0, 45, 0, 0},
		{0, 300, 0, 0},
		{0, 0, 0, 1},
		{0, 200, 0, 0},
		{0, 0, 0, 1},
		{0, 0, 0, 1},
		{0, 200, 0, 1},
		{0, 200, 0, 1},
		{0, 200, 0, 1}
	};

	/** Props: what using one adds, by Actor.stats index. */
	public static final short[][] propStats = new short[][]{
		{100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{500, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
	};

	/** Skills: name, description. Rows 0 to 3 belong to the first hero, 4 to 7 to the second. */
	public static final String[][] skillTexts = new String[][]{
		{"旋风斩", "挥剑旋转，伤害周围的敌人。"},
		{"旋风斩·极", "更强的旋风斩。"},
		{"冰霜箭", "射出冰箭，有机会冻住敌人。"},
		{"冰霜箭·极", "更强的冰霜箭。"},
		{"烈焰冲击", "向前方放出火焰。"},
		{"烈焰冲击·极", "更强的烈焰冲击。"},
		{"燃烧之地", "点燃地面，持续灼伤敌人。"},
		{"燃烧之地·极", "更强的燃烧之地。"}
	};

	/** Skills: [0] icon sequence, [1] kind, [2] level needed, [6] price, [9] MP cost. */
	public static final short[][] skillInfo = new short[][]{
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 10},
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 16},
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 12},
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 18},
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 12},
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 20},
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 15},
		{0, 0, 1, 0, 0, 0, 0, 0, 0, 22}
	};

	/** Skills: [4] damage, [7] chance to freeze, [8] chance to burn (the second skill's effects). */
	public static final short[][] skillStats = new short[][]{
		{0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 70, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 25, 0, 0, 30, 0, 0, 0, 0},
		{0, 0, 0, 0, 55, 0, 0, 50, 0, 0, 0, 0},
		{0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 90, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 20, 0, 0, 0, 40, 0, 0, 0},
		{0, 0, 0, 0, 40, 0, 0, 0, 60, 0, 0, 0}
	};

	/** Skill upgrades: [0] icon sequence, [2] the skill it becomes at its top level (-1: none), [6] top level. */
	public static final short[][] skillTable = new short[][]{
		{0, 0, 1, 0, 0, 0, 3},
		{0, 0, -1, 0, 0, 0, 5},
		{0, 0, 3, 0, 0, 0, 3},
		{0, 0, -1, 0, 0, 0, 5},
		{0, 0, 5, 0, 0, 0, 3},
		{0, 0, -1, 0, 0, 0, 5},
		{0, 0, 7, 0, 0, 0, 3},
		{0, 0, -1, 0, 0, 0, 5}
	};

	/** Shop stock per shop (EquipScreen mode 0 to 3): equipment rows, prop rows, skill rows. */
	public static final short[][] equipLists = new short[][]{{0, 4, 7, 1, 5}, {3, 2, 6, 8, 9}, {}, {}};
	public static final short[][] propLists = new short[][]{{}, {}, {0, 2, 5, 12, 13, 14}, {3, 4, 6, 9}};
	public static final short[][] skillLists = new short[][]{{}, {}, {}, {}};

	/** Start weapon (equipment row, -1 for none) of a new game. */
	public static final short[][] startTable = new short[][]{{0}};

	/** Per hero: [0] row of allowedTypes, [3] first skill, [5] second skill. */
	public static final short[][] characterTable = new short[][]{
		{0, 0, 0, 0, 0, 2},
		{1, 0, 0, 4, 0, 6}
	};

	/** Equipment rows each allowedTypes row may use. */
	public static final short[][] allowedTypes = new short[][]{
		{0, 1, 3, 4, 5, 6, 7, 8, 9},
		{2, 4, 5, 6, 7, 8, 9}
	};

	/** Equipment rows; global item ids past them are prop rows. */
	public static final short[] baseItemIds = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
}
