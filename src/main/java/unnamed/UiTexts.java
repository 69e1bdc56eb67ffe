package unnamed;

/**
 * Holds fixed Chinese UI strings: two-entry music on/off and yes/no option labels, a mutable hints
 * table of mostly empty entries, and gameplay tip sentences.
 */
public final class UiTexts {
	public static final String[] musicOptions = new String[]{"音乐开", "音乐关"};
	public static final String[] yesNoOptions = new String[]{"是", "否"};

	public static String[] hints = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", " "};
	public static final String[] tips = new String[]{
		"利用二段跳可以到达更高的地方。", 
		"下蹲滑铲可以穿过一些比较矮的地方。", 
		"背包里的恢复品可以让你战斗的更久。", 
		"升级技能会提高技能的威力。", 
		"按右软键可以检查当前或者完成过的任务。", 
		"控制好魔法、合理的运用技能会事半功倍。", 
		"金钱可以在城镇里买到高级装备和药品。"
	};
}
