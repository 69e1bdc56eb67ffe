/*
 * Drives the in-game pause menus: a main menu, equipment slots with an item picker, a skill list,
 * gem socketing, a shop, a bag with two views, a system menu, a save prompt and a quest log.
 * update() handles input and render(Graphics) draws, and both dispatch on a screen id that
 * setScreen keeps on a small stack. setScreen also loads the shared ItemList and resets that
 * screen's flags. Result dialogs are boolean flags: while one is set, update ignores every key
 * except the one that dismisses it, and render draws the dialog last. handleTouch turns taps into
 * actions or into key codes sent to the handler captured by setScreen.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Actor;
import unnamed.Animation;
import unnamed.Camera;
import unnamed.ColorTable;
import unnamed.GameData;
import unnamed.QuestData;
import unnamed.Hero;
import unnamed.ItemData;
import unnamed.Loader;
import unnamed.Input;
import unnamed.Storage;
import unnamed.TextRenderer;
import unnamed.UiLayout;
import unnamed.UiTexts;

/**
 * Every member is static and shared by all screens, so one menu session exists at a time and
 * setScreen is where a screen's flags get reset before use.
 */
public final class EquipScreen {

    /**
     * Single list model reused by every list screen. Each setScreen case calls load() with its own
     * source id (0, selectedSlot + 1, 4 to 7, 8, 9 or 10), so its contents always belong to the
     * screen opened last.
     */
    private static ItemList itemList = ItemList.instance;
    /**
     * Screen id that update() dispatches on; only setScreen writes it, and afterwards it always
     * equals screenStack[stackTop].
     */
    private static int currentScreen;
    /**
     * Trail of open screens, up to 15 deep. setScreen pushes a new id or, if the id is already
     * present, cuts the stack back to it, so no id appears twice.
     */
    private static int[] screenStack = new int[15];
    /**
     * Index of the top entry; -1 means empty. render reads screenStack[stackTop], so setScreen
     * must run before the first render.
     */
    private static int stackTop = -1;
    /**
     * Copied from GameState.player when screen 0 opens. The shop, the bag sale code and
     * updateStats read this copy, while other paths read GameState.player directly.
     */
    public static Hero Player;
    /**
     * Created the first time screen 4 renders with a valid head action, then reused and only moved
     * and given a new action.
     */
    public static Animation SpritePlayerHead2;
    /**
     * Taken from CMIDlet.screen on every setScreen call. handleTouch sends key codes to it, so it
     * stays null until some screen has been opened.
     */
    private static GameState midletHandler;
    /**
     * Set to 1 by a save in update; the next render of screen 7 swaps in the success text once and
     * sets it back to 0.
     */
    private static int saveState = 0;
    private static String saveMessage = "";

    /**
     * Highlighted row of screen 0, kept in 0..3 by wrapping in update and set directly by taps on
     * codes 100..103.
     */
    public static int menuIndex = 0;

    /**
     * Row confirmed on the slot list (screen 1); screen 13 loads list source selectedSlot + 1 from
     * it.
     */
    private static int selectedSlot = 0;
    /**
     * Rows of quest name and description for the current tab. Rows whose quest fails the tab's
     * progress test stay null, and the drawing code skips them.
     */
    private static String[][] questList;

    /**
     * First quest shown in the four-row window. questCursor is the row inside that window, so the
     * selected quest is questScroll + questCursor.
     */
    private static int questScroll;
    private static int questCursor;
    /**
     * 0 lists unfinished quests and 1 finished ones; it is also passed to UiLayout as the tab
     * highlight.
     */
    private static int questTab = 0;

    /**
     * Five per-stat differences between a candidate item and the item in the same slot, taken from
     * stats indices 1, 3, 4, 5 and 6 in that order. updateStats fills them.
     */
    private static short[] statDiffs = new short[5];
    private static boolean compareShown = false;

    /**
     * Set when Player.equip returns false. While it is set, the picker and bag view 2 accept only
     * the back key, and levelTooLowText is drawn over them.
     */
    private static boolean equipFailed;
    private static String levelTooLowText = "等级不够，无法装备";

    /**
     * Selection passed to UiLayout.drawItem(13, 1, ...). Opening screen 13 resets it to -1, and
     * drawStatus sets it to 0 once UiLayout reports that element's state as empty.
     */
    private static int statusHighlight = -1;
    /**
     * Items the player can socket, taken from getEquippedItems when screen 4 opens. While it is
     * null, screen 4 draws only its frame and ignores confirm and the arrows.
     */
    private static Item[] socketItems;
    /**
     * Index into socketItems; the arrow keys wrap it at both ends.
     */
    private static int socketIndex;

    /**
     * Texts for screen 4. updateEquipPanel rebuilds them whenever the chosen item or its state
     * changes, so render only draws them.
     */
    private static String equipName;
    private static String infoText;
    private static String bonusText;

    /**
     * slotsFull and noGems are facts computed by updateEquipPanel. The show... flags are the
     * dialogs raised when confirm is pressed while one of those facts holds.
     */
    private static boolean slotsFull;
    private static boolean noGems;
    /**
     * inlaySuccess and inlayFailed report a socket attempt. The matching key in updateSocketing
     * clears each one and rebuilds the panel texts, because the item or the gem count has changed.
     */
    private static boolean inlaySuccess;
    private static String inlaySuccessText = "恭喜，镶嵌成功！";
    private static boolean showSlotsFull;
    private static String slotsFullText = "装备插槽已满";
    private static boolean showNoGems;
    private static String noGemsText = "宝石不够";
    private static boolean inlayFailed;
    private static String inlayFailedText = "很遗憾，打造失败";

    /**
     * Bag category 0..3, wrapping; category n lists source n + 4. Category 0 opens a use/sell
     * action menu, and categories 1..3 go straight to the sell popup.
     */
    private static int bagTab = 0;
    /**
     * Two-entry popup over the bag. actionChoice 0 uses or equips the item and 1 opens the sell
     * quantity popup.
     */
    private static boolean actionMenuOpen = false;
    private static int actionChoice;
    /**
     * Sell quantity popup. quantity stays between 1 and the stack size in attributes[2]; opening
     * sets it to 1 and cancelling resets it to 0.
     */
    private static boolean quantityOpen = false;
    private static int quantity = 1;
    /**
     * Dialog for entries that cannot be sold or used: kind 1 items confirmed in the action menu,
     * and bag entries priced at 0.
     */
    private static boolean showSpecialItem;
    private static String specialItemText = "无法出售或是使用(此为特殊物品)";

    /**
     * Press counters for the popup arrows. The renderer draws the pressed arrow only when a
     * counter is exactly 1, then sets it to zero.
     */
    private static int leftArrowFlash = 0;
    private static int rightArrowFlash = 0;

    /**
     * Result dialogs of the skill screen. skillUpgraded waits for confirm and refreshes the list;
     * the other two wait for back.
     */
    private static boolean skillUpgraded;
    private static String skillUpgradedText = "恭喜，技能已升级！";
    private static boolean noSkillPoints;
    private static String noSkillPointsText = "没有技能点了";
    private static boolean skillMaxed;
    private static String skillMaxedText = "技能已达最高等级";
    /**
     * Level shown for the selected skill, copied from its attributes[4] whenever a cursor move or
     * a tap changes the selection, and after each upgrade.
     */
    private static int skillLevel = 0;
    /**
     * Row of the system menu, 0..2. Confirm on row 0 calls GameState.setState(4), row 1 asks
     * before restarting, and row 2 calls GameState.setState(9).
     */
    private static int tabIndex = 0;
    /**
     * While true, the system menu shows only the confirmation dialog and reacts only to confirm
     * and back.
     */
    private static boolean confirmMainMenu = false;

    /**
     * Set from outside through setMode before screen 5 opens. Modes 0 and 1 load list source 8
     * with shopType 0; modes 2 and 3 load source 9 with shopType 1.
     */
    private static byte mode = 0;
    private static int shopType = 0;
    /**
     * Purchase quantity popup of screen 5. buyQuantity starts at 1 and has no upper limit, because
     * the money check happens on confirm.
     */
    private static boolean buyQuantityOpen = false;
    private static int buyQuantity = 0;

    /**
     * Shop result dialogs. purchaseDone waits for confirm and notEnoughMoney for back; while
     * either is set, updateShop does nothing else.
     */
    private static boolean purchaseDone = false;
    private static boolean notEnoughMoney = false;
    private static String purchaseDoneText = "购买成功";
    private static String notEnoughMoneyText = "金钱不足";

    // Touch regions per layout: left, top, right, bottom, result code
    private static final short[][][] touchAreas = {
        {{47,97,193,120,100},{47,127,193,150,101},{47,161,193,184,102},{47,193,193,216,103},
         {148,240,178,270,104},{178,240,208,270,105}},
        {{154,143,219,163,0},{157,168,217,187,1},{157,193,218,211,2}},
        {{32, 50,117,69,1},{122, 50,209, 70,2},{201, 114,221,136,3},{202,190,221,211,4}},
        {{23,174,221,194,0},{22,201,220,223,1}},
        {{32, 50,117,69,1},{122, 50,209, 70,2},{201, 114,221,136,3},{202,190,221,211,4}},
        {{48, 70,179,153,0},{48,153,179,173,1}},
        {{46,107,191,127,0},{46,149,192,169,1},{46,192,193,212,2}},
        {{72,138,168,158,0},{72,178,168,198,1}},
        {},
        {{102,122,140,141,0},{102,140,140,158,1}},
        {},
        {{32, 49,116, 69,1},{122, 49,208, 69,2},{203, 88,220,112,3},{203,161,221,186,4},
         {182,287,238,316,5}},
        {{55,145,79,164,1},{163,146,182,165,2},{0,287,56,317,3},{184,287,238,316,4}},
        {{207,139,224,162,1},{208,192,223,216,2}},
        {{32, 50,117,69,1},{122, 50,209, 70,2},{201, 114,221,136,3},{202,190,221,211,4}},
        {},
        {},
        {{73,150,168,171,0}},
        {{11,94,42,210,0},{196,94,230,210,0}},
        {{34,245,65,261,0},{174,245,208,261,0}},
        {{78,138,164,158,5},{78,161,165,181,6}},
    };

    /**
     * Index into touchAreas. setScreen sets it to the screen id, and popups switch it to 12
     * (quantity) or 20 (action menu), and back to 2 or 5 when they close. An empty layout makes
     * every table lookup miss.
     */
    private static int touchLayout;
    /**
     * Shared scroll phase of the tiled panel background. Each drawPanel call moves it forward by
     * one and keeps it below the tile width.
     */
    private static int scrollOffset = 0;

    static {
        String[] slotNames = {"武器", "护甲", "饰品"};
    }

    /**
     * Fills statDiffs with what equipping item would change. The item's kind picks the slot:
     * kind 0 reads Player.stats[20], kind 1 reads [21] and kind 4 reads [24]. That value is an
     * item id, looked up in Player.equipment as a string. With nothing equipped (id below 0, or
     * not found) the old values count as 0. Example: a candidate stats[1] of 30 against an
     * equipped 22 gives statDiffs[0] = 8; a weaker candidate gives a negative entry.
     */
    private static void updateStats(Item item) {
        // A null item clears all five differences; setScreen does this when screen 13 opens.
        if (item == null) {
            for (int i = 0; i < statDiffs.length; i++) {
                statDiffs[i] = 0;
            }
            return;
        }
        short[] stats = item.getStatsArray();
        short[] oldStats = null;
        int slotIndex = -1;
        switch (item.getKind()) {
            case 0:
                slotIndex = 20;
                break;
            case 1:
                slotIndex = 21;
                break;
            case 4:
                slotIndex = 24;
                break;
            default:
                break;
        }
        if (Player.stats[slotIndex] >= 0) {
            Item oldItem = (Item) Player.equipment.get(String.valueOf(Player.stats[slotIndex]));
            if (oldItem != null) {
                oldStats = oldItem.getStatsArray();
            } else {
                System.out.println("------------------当前武器为空");
            }
        }
        // Stats indices 1, 3, 4, 5 and 6 map in order to statDiffs 0..4, and each difference
        // is narrowed back to short.
        short oldMaxHp = oldStats != null ? oldStats[1] : 0;
        statDiffs[0] = (short)(stats[1] - oldMaxHp);
        short oldMaxMp = oldStats != null ? oldStats[3] : 0;
        statDiffs[1] = (short)(stats[3] - oldMaxMp);
        short oldAtk = oldStats != null ? oldStats[4] : 0;
        statDiffs[2] = (short)(stats[4] - oldAtk);
        short oldDef = oldStats != null ? oldStats[5] : 0;
        statDiffs[3] = (short)(stats[5] - oldDef);
        short oldCrit = oldStats != null ? oldStats[6] : 0;
        statDiffs[4] = (short)(stats[6] - oldCrit);
    }

    /**
     * Handles one frame of input for currentScreen by polling Input.isPressed with key masks.
     * Most branches call Input.clear after acting on a key. A case with a dialog or popup
     * open returns before it looks at any other key.
     */
    public static void update() {
        switch (currentScreen) {
            default:
                return;
            case 0:
                // Masks 4 and 1 both step up and masks 8 and 2 both step down, wrapping between 0
                // and 3.
                if (Input.isPressed(4) || Input.isPressed(1)) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = 3;
                    }
                    Input.clear();
                }
                if (Input.isPressed(8) || Input.isPressed(2)) {
                    if (menuIndex < 3) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                    Input.clear();
                }
                // Mask 20480 opens the highlighted entry: row 0 opens the slot list (1), row 1 the
                // bag (14, in whatever view Config.stageIndex holds), row 2 the skills (3) and row
                // 3 the system menu (6).
                if (Input.isPressed(20480)) {
                    switch (menuIndex) {
                        case 0:
                            setScreen(1);
                            Input.clear();
                            break;
                        case 1:
                            setScreen(14);
                            Input.clear();
                            break;
                        case 2:
                            setScreen(3);
                            Input.clear();
                            break;
                        case 3:
                            setScreen(6);
                            Input.clear();
                            break;
                        default:
                            break;
                    }
                }
                // Mask 8192 leaves the menus through GameState.setState(4); every screen uses 8192
                // as its back key and 20480 as confirm.
                if (Input.isPressed(8192)) {
                    Input.clear();
                    GameState.setState(4);
                    Input.clear();
                }
                return;
            case 1:
                // The list model moves its own cursor. Confirm stores the row and opens the item
                // picker, whose list depends on that row.
                itemList.moveCursor();
                if (Input.isPressed(20480)) {
                    selectedSlot = itemList.getCursor();
                    setScreen(13);
                } else if (Input.isPressed(8192)) {
                    setScreen(0);
                }
                return;
            case 3:
                // Screens 3, 4 and 5 have their own input handlers; updateSocketing is the one
                // for screen 4.
                updateSkills();
                return;
            case 4:
                updateSocketing();
                return;
            case 5:
                updateShop();
                return;
            case 6:
                // The restart path sets Hero.nextEquipId to 0 before GameState.restart(true) and then
                // switches to state 2. confirmMainMenu is cleared so the menu opens without the
                // dialog next time.
                if (confirmMainMenu) {
                    if (Input.isPressed(20480)) {
                        Hero.nextEquipId = 0;
                        GameState.restart(true);
                        confirmMainMenu = false;
                        GameState.setState(2);
                        Input.clear();
                    } else if (Input.isPressed(8192)) {
                        Input.clear();
                        confirmMainMenu = false;
                        GameState.setState(4);
                        Input.clear();
                    }
                } else {
                    // tabIndex wraps over 0..2 with masks 1 and 2.
                    if (Input.isPressed(1)) {
                        tabIndex--;
                        if (tabIndex < 0) {
                            tabIndex = 2;
                        }
                        Input.clear();
                    } else if (Input.isPressed(2)) {
                        tabIndex++;
                        if (tabIndex > 2) {
                            tabIndex = 0;
                        }
                        Input.clear();
                    } else if (Input.isPressed(20480)) {
                        if (tabIndex == 1) {
                            confirmMainMenu = true;
                            Input.clear();
                        } else if (tabIndex == 0) {
                            GameState.setState(4);
                            Input.clear();
                        } else if (tabIndex == 2) {
                            GameState.setState(9);
                            Input.clear();
                        }
                    } else if (Input.isPressed(8192)) {
                        setScreen(0);
                        Input.clear();
                    }
                    return;
                }
                return;
            case 7:
                if (Input.isPressed(8192)) {
                    GameState.setState(16);
                    return;
                } else if (Input.isPressed(20480)) {
                    // The flag for render is set first. Then any existing save is deleted, the
                    // actors of GameState.currentLevel are written through GameState.saveActors,
                    // and Storage.saveStore writes the named store.
                    saveState = 1;
                    if (Storage.hasSave()) {
                        Storage.deleteStore("EVIL_HUNTER2_GAME");
                    }
                    GameState.saveActors(GameState.currentLevel);
                    Storage.saveStore("EVIL_HUNTER2_GAME", 1);
                }
                return;
            case 11:
                // Mask 8 switches to the finished tab. Ids come from getQuestIds(1), and a row is
                // kept only where questProgress is 100, with a finished marker added to its name.
                // The window and the cursor go back to the top.
                if (Input.isPressed(8)) {
                    questCursor = 0;
                    questScroll = 0;
                    questTab = 1;
                    int[] ids = QuestData.getQuestIds(1);
                    questList = new String[ids.length][2];
                    for (int i = 0; i < ids.length; i++) {
                        if (QuestData.questProgress[ids[i]] == 100) {
                            questList[i][0] = QuestData.questTexts[ids[i] * 2];
                            questList[i][0] = new StringBuffer().append(questList[i][0]).append("(已完成)").toString();
                            questList[i][1] = QuestData.questTexts[ids[i] * 2 + 1];
                        }
                    }
                }
                // Mask 4 rebuilds the unfinished tab in the same way from getQuestIds(-1), keeping
                // rows whose progress is not 100; setScreen(11) builds the same list on entry.
                if (Input.isPressed(4)) {
                    questCursor = 0;
                    questScroll = 0;
                    questTab = 0;
                    int[] ids = QuestData.getQuestIds(-1);
                    questList = new String[ids.length][2];
                    for (int i = 0; i < ids.length; i++) {
                        if (QuestData.questProgress[ids[i]] != 100) {
                            questList[i][0] = QuestData.questTexts[ids[i] * 2];
                            questList[i][0] = new StringBuffer().append(questList[i][0]).append("(未完成)").toString();
                            questList[i][1] = QuestData.questTexts[ids[i] * 2 + 1];
                        }
                    }
                }
                if (Input.isPressed(8192)) {
                    GameState.setState(4);
                    Input.clear();
                } 
                else if (Input.isPressed(1)) {
                    // Moving up first moves the cursor inside the window, and scrolls only when
                    // the cursor is already on the top row.
                    if (questCursor > 0) {
                        questCursor--;
                    } else {
                        if (questScroll > 0) {
                            questScroll--;
                        }
                    }
                    // UiLayout gets the absolute quest index, not the row inside the window.
                    UiLayout.setState(questCursor + questScroll);
                    Input.clear();
                }
                else if (Input.isPressed(2)) {
                    // Moving down has the same two stages. With 6 quests the cursor goes 0..3,
                    // then questScroll goes to 1 and 2, so the last selected index is 2 + 3 = 5.
                    // With 4 or fewer quests the window never scrolls.
                    int maxItems = Math.min(4, questList.length);
                    if (questCursor < maxItems - 1) {
                        questCursor++;
                    } else if (questScroll < questList.length - 4) {
                        questScroll++;
                    }
                    UiLayout.setState(questCursor + questScroll);
                    Input.clear();
                }
                return;
            case 13:
                // Screen 13 picks an item for the slot chosen on screen 1. After a failed equip
                // the picker stays open, showing the dialog until back is pressed.
                if (equipFailed) {
                    if (Input.isPressed(8192)) {
                        equipFailed = false;
                    }
                    return;
                }
                itemList.moveCursor();
                Item item = itemList.getSelected();
                if (Input.isPressed(20480) && item != null) {
                    // The boolean from Player.equip decides the outcome. The list is refreshed
                    // either way, so the items shown match the current equipment.
                    equipFailed = !GameState.player.equip(item);
                    itemList.refresh();
                    if (!equipFailed) {
                        setScreen(1);
                    }
                    Input.clear();
                }
                if (Input.isPressed(8192)) {
                    // Back goes to state 16 when the previous state was 15, 16 or 18, otherwise to
                    // the slot list; updateSocketing and updateSkills use the same test.
                    if (GameState.prevState == 15 || GameState.prevState == 16 || GameState.prevState == 18) {
                        GameState.setState(16);
                    } else {
                        setScreen(1);
                    }
                    Input.clear();
                }
                return;
            case 14:
                // Screen 14 has two views chosen by Config.stageIndex. View 1 loads source 4 and
                // is drawn by drawBagItems; view 2 loads source 5 and is drawn by drawBagEquipment. Outside a
                // quantity popup, mask 4 reopens view 1 and mask 8 reopens view 2, which resets
                // the popups and bagTab.
                switch (Config.stageIndex) {
                    case 1:
                        if (Input.isPressed(4) && !quantityOpen) {
                            Config.stageIndex = 1;
                            setScreen(14);
                            return;
                        }
                        if (Input.isPressed(8) && !quantityOpen) {
                            Config.stageIndex = 2;
                            setScreen(14);
                            return;
                        }
                        if (showSpecialItem) {
                            if (Input.isPressed(8192)) {
                                showSpecialItem = false;
                            }
                            return;
                        }
                        // Sell popup: masks 4 and 8 change quantity within 1..attributes[2] of the
                        // selected entry, 20480 sells and 8192 cancels.
                        if (quantityOpen) {
                            if (Input.isPressed(4)) {
                                leftArrowFlash++;
                                if (quantity > 1) {
                                    quantity--;
                                } else {
                                    quantity = 1;
                                }
                                Input.clear();
                            } else if (Input.isPressed(8)) {
                                rightArrowFlash++;
                                if (quantity < itemList.getSelected().attributes[2]) {
                                    quantity++;
                                } else {
                                    quantity = itemList.getSelected().attributes[2];
                                }
                                Input.clear();
                            } else if (!Input.isPressed(20480)) {
                                if (Input.isPressed(8192)) {
                                    quantityOpen = false;
                                    touchLayout = 2;
                                    quantity = 0;
                                }
                            } else {
                                // Category 0 (the bag, source 4) is removed through removeItem
                                // and every other category through removeEquip. Player.stats[14] is
                                // credited half the price, rounded down over the whole batch: 3 × 45 / 2 = 67.
                                switch (bagTab) {
                                    case 0:
                                        Player.removeItem(itemList.getSelected(), quantity);
                                        break;
                                    default:
                                        Player.removeEquip(itemList.getSelected(), quantity);
                                        break;
                                }
                                Player.stats[14] += quantity * itemList.getSelected().getCost() / 2;
                                quantityOpen = false;
                                touchLayout = 2;
                                // The refresh comes after the credit because the credit still
                                // reads itemList.getSelected().
                                itemList.refresh();
                                Input.clear();
                            }
                            return;
                        }
                        // The action popup toggles actionChoice with masks 1 and 2. Kind 1 items
                        // never reach use or sell; confirm raises the special-item dialog for them
                        // instead.
                        if (actionMenuOpen) {
                            if (Input.isPressed(1) || Input.isPressed(2)) {
                                actionChoice = actionChoice == 0 ? 1 : 0;
                                Input.clear();
                            }
                            if (Input.isPressed(20480)) {
                                if (itemList.getSelected().getKind() == 1) {
                                    showSpecialItem = true;
                                } else {
                                    switch (actionChoice) {
                                        case 0:
                                            actionMenuOpen = false;
                                            // Choice 0 uses the item through
                                            // GameState.player.useItem and refreshes the list;
                                            // choice 1 moves to the sell popup at quantity 1.
                                            GameState.player.useItem(itemList.getSelected());
                                            itemList.refresh();
                                            touchLayout = 2;
                                            break;
                                        case 1:
                                            actionMenuOpen = false;
                                            quantityOpen = true;
                                            touchLayout = 12;
                                            quantity = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    Input.clear();
                                }
                                Input.clear();
                            }
                            if (Input.isPressed(8192)) {
                                actionMenuOpen = false;
                                touchLayout = 2;
                                Input.clear();
                            }
                            return;
                        }
                        itemList.moveCursor();
                        // lastTab detects a change of bagTab so the list is reloaded only when the
                        // category changes. Category n loads source n + 4, and UiLayout.scrollState
                        // is cleared.
                        int lastTab = bagTab;
                        if (Input.isPressed(4)) {
                            if (bagTab > 0) {
                                bagTab--;
                            } else {
                                bagTab = 3;
                            }
                            Input.clear();
                        }
                        if (Input.isPressed(8)) {
                            if (bagTab < 3) {
                                bagTab++;
                            } else {
                                bagTab = 0;
                            }
                            Input.clear();
                        }
                        if (lastTab != bagTab) {
                            UiLayout.scrollState = -1;
                            switch (bagTab) {
                                case 0:
                                    itemList.load(4, true);
                                    break;
                                case 1:
                                    itemList.load(5, true);
                                    break;
                                case 2:
                                    itemList.load(6, true);
                                    break;
                                case 3:
                                    itemList.load(7, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Confirm on an empty list does nothing. Category 0 opens the action menu.
                        // Categories 1..3 open the sell popup when the price is above 0, and the
                        // special-item dialog otherwise.
                        if (Input.isPressed(20480)) {
                            if (itemList.size() <= 0) {
                                return;
                            }
                            Item selected = itemList.getSelected();
                            switch (bagTab) {
                                case 0:
                                    actionMenuOpen = true;
                                    actionChoice = 0;
                                    touchLayout = 20;
                                    Input.clear();
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    if (selected.getCost() > 0) {
                                        quantityOpen = true;
                                        touchLayout = 12;
                                        quantity = 1;
                                        break;
                                    }
                                    showSpecialItem = true;
                                    return;
                                default:
                                    break;
                            }
                        }
                        if (Input.isPressed(8192)) {
                            setScreen(0);
                        }
                        return;
                    case 2:
                        // View 2 follows view 1's flow with these differences: the equip-failure
                        // dialog is checked first, selling always goes through removeEquip, and
                        // action choice 0 equips instead of using.
                        if (Input.isPressed(4) && !quantityOpen) {
                            Config.stageIndex = 1;
                            setScreen(14);
                            return;
                        }
                        if (Input.isPressed(8) && !quantityOpen) {
                            Config.stageIndex = 2;
                            setScreen(14);
                            return;
                        }
                        if (equipFailed) {
                            if (Input.isPressed(8192)) {
                                equipFailed = false;
                            }
                            return;
                        }
                        if (showSpecialItem) {
                            if (Input.isPressed(8192)) {
                                showSpecialItem = false;
                            }
                            return;
                        }
                        if (quantityOpen) {
                            if (Input.isPressed(4)) {
                                leftArrowFlash++;
                                if (quantity > 1) {
                                    quantity--;
                                } else {
                                    quantity = 1;
                                }
                                Input.clear();
                            } else if (Input.isPressed(8)) {
                                rightArrowFlash++;
                                if (quantity < itemList.getSelected().attributes[2]) {
                                    quantity++;
                                } else {
                                    quantity = itemList.getSelected().attributes[2];
                                }
                                Input.clear();
                            } else if (Input.isPressed(20480)) {
                                // Same half-price credit as view 1, computed from the quantity
                                // chosen in the popup.
                                Player.removeEquip(itemList.getSelected(), quantity);
                                Player.stats[14] += quantity * itemList.getSelected().getCost() / 2;
                                quantityOpen = false;
                                touchLayout = 2;
                                itemList.refresh();
                            } else if (Input.isPressed(8192)) {
                                quantityOpen = false;
                                touchLayout = 2;
                                quantity = 0;
                            }
                            return;
                        }
                        if (actionMenuOpen) {
                            if (Input.isPressed(1) || Input.isPressed(2)) {
                                actionChoice = actionChoice == 0 ? 1 : 0;
                                Input.clear();
                            }
                            if (Input.isPressed(20480)) {
                                switch (actionChoice) {
                                    case 0:
                                        actionMenuOpen = false;
                                        // A false return from equip raises equipFailed, which
                                        // drawBagEquipment draws.
                                        equipFailed = !GameState.player.equip(itemList.getSelected());
                                        itemList.refresh();
                                        touchLayout = 2;
                                        break;
                                    case 1:
                                        actionMenuOpen = false;
                                        quantityOpen = true;
                                        itemList.refresh();
                                        touchLayout = 12;
                                        quantity = 1;
                                        break;
                                    default:
                                        break;
                                }
                                Input.clear();
                            }
                            if (Input.isPressed(8192)) {
                                actionMenuOpen = false;
                                touchLayout = 2;
                            }
                            return;
                        }
                        itemList.moveCursor();
                        int previousTab = bagTab;
                        if (Input.isPressed(4)) {
                            if (bagTab > 0) {
                                bagTab--;
                            } else {
                                bagTab = 3;
                            }
                            Input.clear();
                        }
                        if (Input.isPressed(8)) {
                            if (bagTab < 3) {
                                bagTab++;
                            } else {
                                bagTab = 0;
                            }
                            Input.clear();
                        }
                        if (previousTab != bagTab) {
                            UiLayout.scrollState = -1;
                            switch (bagTab) {
                                case 0:
                                    itemList.load(4, true);
                                    break;
                                case 1:
                                    itemList.load(5, true);
                                    break;
                                case 2:
                                    itemList.load(6, true);
                                    break;
                                case 3:
                                    itemList.load(7, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (Input.isPressed(20480)) {
                            if (itemList.size() <= 0) {
                                return;
                            }
                            Item selected = itemList.getSelected();
                            switch (bagTab) {
                                case 0:
                                    actionMenuOpen = true;
                                    actionChoice = 0;
                                    touchLayout = 20;
                                    Input.clear();
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    if (selected.getCost() > 0) {
                                        quantityOpen = true;
                                        touchLayout = 12;
                                        quantity = 1;
                                        break;
                                    }
                                    showSpecialItem = true;
                                    return;
                                default:
                                    break;
                            }
                        }
                        if (Input.isPressed(8192)) {
                            setScreen(0);
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    public static void render(Graphics g) {
        Loader.activeAnims = GameData.actorAnims;
        GameState.drawScene(g);
        g.setClip(0, 0, 320, 240);
        GameUtil.fillPolygonRect(g, 0, 0, 320, 240, 0x60000000);
        g.setFont(ColorTable.menuFont);

        // Dispatches on the top of the screen stack, which setScreen keeps equal to currentScreen.
        // Before this, the scene is drawn and then covered by a full 320x240 fill in colour
        // 0x60000000, drawn through GameUtil.fillPolygonRect.
        switch (screenStack[stackTop]) {
            case 0:
                drawPanel(g, 0, 2);
                UiLayout.drawItem(g, 0, 3, menuIndex);
                UiLayout.drawItem(g, 0, 10, -1);
                return;
            case 1:
                drawPanel(g, 1, 2);
                Actor p = GameState.player;
                UiLayout.drawItem(g, 1, 3, -1);
                UiLayout.drawItem(g, 1, 21, -1);
                // Each text takes a value from Player.stats and places it in a numbered element of
                // layout 1: indices 5, 4, 6 (with a percent sign), 19, and 14, the money.
                UiLayout.drawText(g, new StringBuffer().append(p.stats[5]).append("").toString(), 1, 9, 0, 0xF8F8F8, -1, -1);
                UiLayout.drawText(g, new StringBuffer().append(p.stats[4]).append("").toString(), 1, 8, 0, 0xF8F8F8, -1, -1);
                UiLayout.drawText(g, new StringBuffer().append(p.stats[6]).append("%").toString(), 1, 11, 0, 0xF8F8F8, -1, -1);
                UiLayout.drawText(g, new StringBuffer().append(p.stats[19]).append("").toString(), 1, 4, 0, 0xF8F8F8, -1, -1);
                UiLayout.drawText(g, new StringBuffer().append(p.stats[14]).append("").toString(), 1, 19, 0, 0xF8F8F8, -1, -1);
                short[] hpBar = UiLayout.getBounds(1, 5);
                int hpX = hpBar[0]; int hpY = hpBar[1]; int hpW = hpBar[2]; int hpH = hpBar[3];
                // The filled width is current × width / maximum; the ×10 and /10 cancel apart from
                // rounding. The code then paints the unfilled rest, from hpX + fill to the end, in
                // colour 8276794 over the bar art. Example: 50 of 200 on an 80-pixel bar gives a
                // fill of 20, and the remaining 60 pixels are painted.
                int hpFill = p.stats[0] * hpW * 10 / p.stats[1] / 10;
                g.setColor(8276794);
                g.setClip(hpX + hpFill, hpY, hpW - hpFill, hpH);
                g.fillRect(hpX + hpFill, hpY, hpW - hpFill, hpH);
                short[] mpBar = UiLayout.getBounds(1, 6);
                int mpX = mpBar[0]; int mpY = mpBar[1]; int mpW = mpBar[2]; int mpH = mpBar[3];
                int mpFill = p.stats[2] * mpW * 10 / p.stats[3] / 10;
                g.setColor(8276794);
                g.setClip(mpX + mpFill, mpY, mpW - mpFill, mpH);
                g.fillRect(mpX + mpFill, mpY, mpW - mpFill, mpH);
                short[] expBar = UiLayout.getBounds(1, 7);
                int expX = expBar[0]; int expY = expBar[1]; int expW = expBar[2]; int expH = expBar[3];
                // The third bar uses stats[35] over stats[11]; the clip stays set to this bar's
                // empty part when the method goes on.
                int expFill = p.stats[35] * expW * 10 / p.stats[11] / 10;
                g.setColor(8276794);
                g.setClip(expX + expFill, expY, expW - expFill, expH);
                g.fillRect(expX + expFill, expY, expW - expFill, expH);
                // Three equipment rows. An empty slot shows a placeholder name, and the cursor row
                // is drawn red together with its description.
                for (int i = 0; i < 3; i++) {
                    Item eq = itemList.get(i + itemList.getFirstVisible());
                    String eqName = "未装备";
                    if (eq != null) {
                        eqName = eq.getName();
                    }
                    if (i == itemList.getCursor()) {
                        UiLayout.drawText(g, eqName, 1, i + 12, 0, 0xFF0000, -1, -1);
                        if (eq != null) {
                            UiLayout.drawText(g, new StringBuffer().append(eq.getDescription()).append("").toString(), 1, 16, 17, 0xF8F8F8, -1, i);
                        }
                    } else {
                        UiLayout.drawText(g, eqName, 1, i + 12, 0, 0xF8F8F8, -1, -1);
                    }
                }
                return;
            case 3:
                drawSkills(g);
                return;
            case 4:
                drawSlots(g, 4);
                if (socketItems != null) {
                    Loader.activeAnims = GameData.actorAnims;
                    Item eq = socketItems[socketIndex];
                    short headType;
                    // The head action comes from column 0 of equipInfo, propInfo or skillTable,
                    // chosen by the category in attributes[0]. Category 3 uses 0, and any other
                    // category gives -1, which leaves the sprite as it was.
                    switch (eq.attributes[0]) {
                        case 0: headType = ItemData.equipInfo[eq.attributes[1]][0]; break;
                        case 1: headType = ItemData.propInfo[eq.attributes[1]][0]; break;
                        case 2: headType = ItemData.skillTable[eq.attributes[1]][0]; break;
                        case 3: headType = 0; break;
                        default: headType = -1; break;
                    }
                    if (headType != -1) {
                        short[] headBounds = UiLayout.getBounds(4, 14);
                        // Centre of element 14 of layout 4, in world coordinates as drawAnimation draws them.
                        int headX = headBounds[0] + headBounds[2] / 2 + Camera.cameraX;
                        int headY = headBounds[1] + headBounds[3] / 2 + Camera.cameraY;
                        short headSprite = GameData.heroAnimIndex;
                        if (SpritePlayerHead2 == null) {
                            SpritePlayerHead2 = new Animation(GameData.animTable[headSprite], headX, headY, headType);
                            Loader.activeAnims = GameData.actorAnims;
                        }
                        SpritePlayerHead2.setX(headX);
                        SpritePlayerHead2.setY(headY);
                        SpritePlayerHead2.setAction(headType);
                    }
                    GameState.drawAnimation(g, SpritePlayerHead2);
                    UiLayout.drawText(g, equipName, 4, 13, 17, 0xF8F8F8, -1, 13);
                    short[] infoBounds = UiLayout.getBounds(4, 19);
                    // TextRenderer wraps infoText into the box of element 19. The dialogs come
                    // after it so they draw over the panel.
                    TextRenderer.drawScrolling(g, infoText, 0, infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3], 17, 0xF8F8F8, -1);
                    UiLayout.drawText(g, bonusText, 4, 15, 17, 0xF8F8F8, -1, 15);
                    if (inlaySuccess) {
                    	GameUtil.drawDialog(g, inlaySuccessText, "确定", null, 0xFFCF00, 0x8D560F);
                    }
                    if (showNoGems) {
                    	GameUtil.drawDialog(g, noGemsText, null, "返回", 0xFFCF00, 0x8D560F);
                    }
                    if (showSlotsFull) {
                    	GameUtil.drawDialog(g, slotsFullText, null, "返回", 0xFFCF00, 0x8D560F);
                    }
                    if (inlayFailed) {
                    	GameUtil.drawDialog(g, inlayFailedText, null, "返回", 0xFFCF00, 0x8D560F);
                    }
                }
                return;
            case 5:
                drawShop(g);
                return;
            case 6:
                if (confirmMainMenu) {
                    // The restart confirmation replaces the whole menu: the screen is filled and a
                    // dialog with the soft-key labels is drawn.
                    GameState.fillScreen(g, 0);
                    GameUtil.drawDialog(g, "是否返回主菜单?", UiTexts.yesNoOptions[0], UiTexts.yesNoOptions[1], 0xFFCF00, 0x8D560F);
                    return;
                }
                drawPanel(g, 6, 2);
                UiLayout.drawItem(g, 6, 3, tabIndex);
                UiLayout.drawItem(g, 6, 11, -1);
                return;
            case 7:
                // The success text appears on the first frame after a save and stays until screen
                // 7 is opened again, which restores the question text.
                if (saveState == 1) {
                    saveMessage = "保存成功";
                    saveState = 0;
                }
                drawPanel(g, 7, 2);
                UiLayout.drawItem(g, 7, 3, -1);
                short[] textBounds = UiLayout.getBounds(7, 4);
                int textX = textBounds[0] + textBounds[2] / 2;
                int textY = textBounds[1] + textBounds[3] / 2;
                g.setColor(0x3B68);
                // Four copies offset by one pixel in a dark colour form an outline around the
                // light centre copy; anchor 65 is HCENTER | BASELINE.
                g.drawString(saveMessage, textX + 1, textY + 1, 65);
                g.drawString(saveMessage, textX - 1, textY + 1, 65);
                g.drawString(saveMessage, textX, textY + 1 + 1, 65);
                g.drawString(saveMessage, textX, textY - 1 + 1, 65);
                g.setColor(0xF8F8F8);
                g.drawString(saveMessage, textX, textY + 1, 65);
                return;
            case 11:
                drawQuestList(g);
                return;
            case 13:
                drawStatus(g);
                return;
            case 14:
                // Bag views: stageIndex 1 is drawn by drawBagItems and stageIndex 2 by drawBagEquipment.
                switch (Config.stageIndex) {
                    case 1:
                        drawBagItems(g);
                        return;
                    case 2:
                        drawBagEquipment(g);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Makes newScreen current and prepares it. If the id is already on the stack, the stack is cut
     * back to it, which drops the screens above; otherwise the id is pushed. Example: stack 0,1,13
     * with setScreen(1) leaves 0,1; stack 0 with setScreen(14) gives 0,14. touchLayout and
     * midletHandler are refreshed on every call.
     */
    public static void setScreen(int newScreen) {
        midletHandler = CMIDlet.screen;
        touchLayout = newScreen;
        boolean found = false;
        for (int i = 0; i <= stackTop; i++) {
            if (screenStack[i] == newScreen) {
                found = true;
                stackTop = i;
                currentScreen = screenStack[stackTop];
                break;
            }
        }
        if (!found) {
            currentScreen = newScreen;
            // A push needs fewer than 15 entries. Ids never repeat on the stack, so its depth is
            // bounded by the number of distinct screen ids.
            stackTop = stackTop + 1;
            screenStack[stackTop] = currentScreen;
        }

        // The per-screen preparation runs even when the id was found on the stack, so returning to
        // a screen reloads its list and resets its popups.
        switch (currentScreen) {
            case 0:
                Player = GameState.player;
                break;
            case 1:
                itemList.load(0, true);
                break;
            case 3:
                itemList.load(10, true);
                Input.clear();
                break;
            case 4:
                // socketItems stays null when the player has nothing to socket; the panel texts
                // are built only when there are items.
                socketItems = GameState.player.getEquippedItems();
                if (socketItems == null) break;
                socketIndex = 0;
                noGems = false;
                slotsFull = false;
                updateEquipPanel();
                break;
            case 5:
                notEnoughMoney = false;
                purchaseDone = false;
                buyQuantity = 0;
                buyQuantityOpen = false;
                shopType = 0;
                // mode chooses both the list source and shopType, and shopType decides whether
                // purchases go through addEquip or addItem.
                switch (mode) {
                    case 0:
                    case 1:
                        shopType = 0;
                        itemList.load(8, true);
                        break;
                    case 2:
                    case 3:
                        shopType = 1;
                        itemList.load(9, true);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                confirmMainMenu = false;
                break;
            case 7:
            	Storage.hasSave();
                // Screen 7 opens with the question text; the success text replaces it only after a
                // save.
                saveMessage = "是否保存";
                break;
            case 11:
                questTab = 0;
                int[] ids = QuestData.getQuestIds(-1);
                questList = new String[ids.length][2];
                for (int i = 0; i < ids.length; i++) {
                    if (QuestData.questProgress[ids[i]] != 100) {
                        questList[i][0] = QuestData.questTexts[ids[i] * 2];
                        questList[i][0] = new StringBuffer().append(questList[i][0]).append("(未完成)").toString();
                        questList[i][1] = QuestData.questTexts[ids[i] * 2 + 1];
                    }
                }
                questScroll = 0;
                questCursor = 0;
                // The quest screen opens on the unfinished tab, with the window at the top and
                // UiLayout selection 0.
                UiLayout.scrollState = -1;
                UiLayout.setState(0);
                break;
            case 13:
                compareShown = false;
                updateStats(null);
                statusHighlight = -1;
                // Screen 13 clears the stat differences and the highlight, then loads the list for
                // the slot chosen on screen 1.
                itemList.load(selectedSlot + 1, true);
                break;
            case 14:
                // Reopening screen 14 closes both popups and returns to category 0. View 1 loads
                // source 4 and view 2 loads source 5.
                switch (Config.stageIndex) {
                    case 1:
                        quantityOpen = false;
                        actionMenuOpen = false;
                        bagTab = 0;
                        itemList.load(4, true);
                        break;
                    case 2:
                        quantityOpen = false;
                        actionMenuOpen = false;
                        bagTab = 0;
                        itemList.load(5, true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws every element of layout 4 in order, with no selection.
     */
    private static void drawSlots(Graphics g, int panelId) {
        for (int i = 0; i < UiLayout.layouts[4].length; i++) {
            UiLayout.drawItem(g, 4, i, -1);
        }
    }

    /**
     * Draws the quest tab bar and up to four rows from questScroll, with the cursor row in red,
     * then the description of the selected quest. Rows filtered out when the list was built are
     * null and leave a gap.
     */
    private static void drawQuestList(Graphics g) {
        drawPanel(g, 11, 2);
        UiLayout.drawItem(g, 11, 3, questTab);
        UiLayout.drawItem(g, 11, 4, -1);
        int maxItems = Math.min(4, questList.length);
        for (int i = 0; i < maxItems; i++) {
            if (i == questCursor) {
                if (questList[questScroll + i][0] != null) {
                    UiLayout.drawText(g, new StringBuffer().append(questList[questScroll + i][0]).append("").toString(), 11, i + 5, 0, 0xFF0000, -1, -1);
                }
            } else {
                if (questList[questScroll + i][0] != null) {
                    UiLayout.drawText(g, new StringBuffer().append(questList[questScroll + i][0]).append("").toString(), 11, i + 5, 0, 0xF8F8F8, -1, -1);
                }
            }
        }
        // The index is checked against the list length because an empty tab has no row at
        // questCursor + questScroll.
        if (questCursor + questScroll < questList.length && questList[questCursor + questScroll][1] != null) {
            UiLayout.drawText(g, new StringBuffer().append(questList[questCursor + questScroll][1]).append("").toString(), 11, 9, 17, 0xF8F8F8, -1, questCursor);
        }
    }

    /**
     * Renders screen 13. It draws the same stat header and bars as screen 1, then the candidate
     * list for the chosen slot, or a placeholder line when that list is empty, and finally the
     * equip-failure dialog on top.
     */
    private static void drawStatus(Graphics g) {
        drawPanel(g, 1, 2);
        Actor p = GameState.player;
        UiLayout.drawItem(g, 1, 3, -1);
        UiLayout.drawItem(g, 1, 21, -1);
        UiLayout.drawText(g, new StringBuffer().append(p.stats[5]).append("").toString(), 1, 9, 0, 0xF8F8F8, -1, -1);
        UiLayout.drawText(g, new StringBuffer().append(p.stats[4]).append("").toString(), 1, 8, 0, 0xF8F8F8, -1, -1);
        UiLayout.drawText(g, new StringBuffer().append(p.stats[6]).append("%").toString(), 1, 11, 0, 0xF8F8F8, -1, -1);
        UiLayout.drawText(g, new StringBuffer().append(p.stats[19]).append("").toString(), 1, 4, 0, 0xF8F8F8, -1, -1);
        UiLayout.drawText(g, new StringBuffer().append(p.stats[14]).append("").toString(), 1, 19, 0, 0xF8F8F8, -1, -1);
        short[] hpBar = UiLayout.getBounds(1, 5);
        int hpX = hpBar[0]; int hpY = hpBar[1]; int hpW = hpBar[2]; int hpH = hpBar[3];
        int hpFill = p.stats[0] * hpW * 10 / p.stats[1] / 10;
        g.setColor(8276794);
        g.setClip(hpX + hpFill, hpY, hpW - hpFill, hpH);
        g.fillRect(hpX + hpFill, hpY, hpW - hpFill, hpH);
        short[] mpBar = UiLayout.getBounds(1, 6);
        int mpX = mpBar[0]; int mpY = mpBar[1]; int mpW = mpBar[2]; int mpH = mpBar[3];
        int mpFill = p.stats[2] * mpW * 10 / p.stats[3] / 10;
        g.setColor(8276794);
        g.setClip(mpX + mpFill, mpY, mpW - mpFill, mpH);
        g.fillRect(mpX + mpFill, mpY, mpW - mpFill, mpH);
        short[] expBar = UiLayout.getBounds(1, 7);
        int expX = expBar[0]; int expY = expBar[1]; int expW = expBar[2]; int expH = expBar[3];
        int expFill = p.stats[35] * expW * 10 / p.stats[11] / 10;
        g.setColor(8276794);
        g.setClip(expX + expFill, expY, expW - expFill, expH);
        g.fillRect(expX + expFill, expY, expW - expFill, expH);
        // statusHighlight starts at -1 and becomes 0 once UiLayout reports element 1 of layout 13
        // as empty, so the highlight appears from the next frame on.
        UiLayout.drawItem(g, 13, 1, statusHighlight);
        if (UiLayout.isEmptyState(13, 1)) {
            statusHighlight = 0;
        }
        if (itemList.size() > 0) {
            // The row count is the smaller of the list size and the page size. Rows are read
            // relative to getFirstVisible, and the cursor is compared with the row, not the
            // absolute index.
            int maxItems = itemList.size() > itemList.pageSize() ? itemList.pageSize() : itemList.size();
            for (int i = 0; i < maxItems; i++) {
                Item item = itemList.get(i + itemList.getFirstVisible());
                if (item == null) continue;
                if (i == itemList.getCursor()) {
                	UiLayout.drawText(g, new StringBuffer().append(item.getName()).append("").toString(), 13, i + 2, 0, 0xFF0000, -1, -1);
                    UiLayout.drawText(g, new StringBuffer().append(item.getDescription()).append("").toString(), 1, 16, 17, 0xF8F8F8, -1, i);
                } else {
                	UiLayout.drawText(g, new StringBuffer().append(item.getName()).append("").toString(), 13, i + 2, 0, 0xF8F8F8, -1, -1);
                }
            }
        } else {
        	UiLayout.drawText(g, "无剩余", 13, 2, 0, 0xFF0000, -1, -1);
        }
        if (equipFailed) {
        	GameUtil.drawDialog(g, levelTooLowText, null, "返回", 0xFFCF00, 0x8D560F);
        }
    }

    /**
     * Input handler of screen 4, gem socketing. Open dialogs are served first. Then back leaves,
     * confirm attempts a socket, and the arrows choose among socketItems.
     */
    private static void updateSocketing() {
        if (inlaySuccess) {
            if (Input.isPressed(20480)) {
                updateEquipPanel();
                inlaySuccess = false;
            }
            return;
        }
        if (showNoGems) {
            if (Input.isPressed(8192)) {
                showNoGems = false;
            }
            return;
        }
        if (showSlotsFull) {
            if (Input.isPressed(8192)) {
                showSlotsFull = false;
            }
            return;
        }
        if (inlayFailed) {
            if (Input.isPressed(8192)) {
                updateEquipPanel();
                inlayFailed = false;
            }
            return;
        }
        // Back uses the same previous-state test as the item picker.
        if (Input.isPressed(8192)) {
            if (GameState.prevState == 15 || GameState.prevState == 16 || GameState.prevState == 18) {
                GameState.setState(16);
            } else {
                setScreen(0);
            }
        }
        if (socketItems == null) return;
        if (Input.isPressed(20480)) {
            // Confirm relies on the facts computed by updateEquipPanel, so the panel must be
            // current before a socket attempt.
            if (slotsFull) {
                showSlotsFull = true;
                return;
            }
            if (noGems) {
                showNoGems = true;
                return;
            }
            // Success needs a roll from randomInt(1, 100) no higher than Item.getSuccessRate for the
            // next level; with a limit of 60, a roll of 60 or less succeeds. On success, upgrade
            // returns per-stat gains that are added to Player.stats from index 0, and one gem with
            // id 0x1000 | getGemIndex is consumed.
            if (GameUtil.randomInt(1, 100) <= Item.getSuccessRate(socketItems[socketIndex].attributes[4] + 1)) {
                short[] gainStats = socketItems[socketIndex].upgrade();
                for (int i = 0; i < gainStats.length; i++) {
                    GameState.player.stats[i] += gainStats[i];
                }
                GameState.player.discardItem(0x1000 | socketItems[socketIndex].getGemIndex(), 1);
                inlaySuccess = true;
                return;
            }
            // A failed roll still consumes one gem.
            GameState.player.discardItem(0x1000 | socketItems[socketIndex].getGemIndex(), 1);
            inlayFailed = true;
            return;
        }
        // The arrows do something only with two or more items; both ends wrap and the panel is
        // rebuilt.
        if (socketItems.length < 2) return;
        if (Input.isPressed(4)) {
            socketIndex--;
            if (socketIndex < 0) socketIndex = socketItems.length - 1;
            updateEquipPanel();
            return;
        }
        if (Input.isPressed(8)) {
            socketIndex++;
            if (socketIndex >= socketItems.length) socketIndex = 0;
            updateEquipPanel();
        }
    }

    /**
     * Rebuilds equipName, infoText and bonusText for socketItems[socketIndex], and sets slotsFull
     * and noGems. attributes[4] counts up to attributes[5], and equal values mark the item as
     * full. The item's kind picks the gem name and the bonus column: kind 0, kind 1, and any other
     * kind.
     */
    private static void updateEquipPanel() {
        if (socketItems == null) return;
        UiLayout.scrollState = -1;
        Item eq = socketItems[socketIndex];
        equipName = eq.getName();
        if (eq.attributes[4] == eq.attributes[5]) {
            infoText = "装备插槽已满！";
            bonusText = " ";
            slotsFull = true;
            return;
        }
        int nextLevel = eq.attributes[4] + 1;
        short gemType = eq.getKind();
        String gemName = "";
        if (gemType == 0) {
            gemName = "力量之石";
        } else if (gemType == 1) {
            gemName = "防御之石";
        } else {
            gemName = "必杀之石";
        }
        int gemCount = GameState.player.getInventoryCount(eq);
        if (gemCount <= 0) {
            noGems = true;
        } else {
            noGems = false;
        }
        // Both displayed counts are one less than the stored values. The rate shown is the same
        // Item.getSuccessRate(attributes[4] + 1) that the roll uses. '&' separates the segments that
        // TextRenderer.drawScrolling receives.
        infoText = new StringBuffer().append("有").append(gemName).append(gemCount).append("&").append("已镶嵌宝石").append(eq.attributes[4] - 1).append("/").append(eq.attributes[5] - 1).append("&成功率：").append(Item.getSuccessRate(nextLevel)).append("%").toString();
        // The preview sockets a copy. stats and attributes are copied into a fresh Item before
        // upgrade, so eq is unchanged, and the difference in bonus column 4, 5 or 6 is what one
        // more gem would add.
        Item preview = new Item();
        System.arraycopy(eq.stats, 0, preview.stats, 0, eq.stats.length);
        System.arraycopy(eq.attributes, 0, preview.attributes, 0, eq.attributes.length);
        preview.upgrade();
        int atkDiff = preview.stats[4] - eq.stats[4];
        int defDiff = preview.stats[5] - eq.stats[5];
        int crtDiff = preview.stats[6] - eq.stats[6];
        // Only the column that matches the gem kind is shown; kinds other than 0 and 1 show column
        // 6 with a percent sign.
        if (gemType == 0) {
            bonusText = new StringBuffer().append("攻击 + ").append(atkDiff).toString();
        } else if (gemType == 1) {
            bonusText = new StringBuffer().append("防御 + ").append(defDiff).toString();
        } else {
            bonusText = new StringBuffer().append("暴击 + ").append(crtDiff).append("%").toString();
        }
        slotsFull = false;
    }

    /**
     * Renders bag view 1. It draws the money from stats[14], one page of rows with their counts
     * from attributes[2], and the selected row's description, then the action or sell popup, then
     * the special-item dialog.
     */
    private static void drawBagItems(Graphics g) {
        drawPanel(g, 2, 2);
        UiLayout.drawItem(g, 2, 3, Config.stageIndex - 1);
        UiLayout.drawItem(g, 2, 16, -1);
        UiLayout.drawText(g, new StringBuffer().append(GameState.player.stats[14]).append("").toString(), 2, 13, 0, 0xF8F8F8, -1, -1);
        if (itemList.size() > 0) {
            int maxItems = itemList.size() > itemList.pageSize() ? itemList.pageSize() : itemList.size();
            for (int i = 0; i < maxItems; i++) {
                Item item = itemList.get(i + itemList.getFirstVisible());
                if (i == itemList.getCursor()) {
                    UiLayout.drawText(g, item.getName(), 2, i + 6, 0, 0xFF0000, -1, i + 6);
                    UiLayout.drawText(g, new StringBuffer().append(item.attributes[2]).append("").toString(), 2, i + 17, 0, 0xFF0000, -1, i + 17);
                    UiLayout.drawText(g, new StringBuffer().append(item.getDescription()).append("").toString(), 2, 10, 17, 0xF8F8F8, -1, i + 4);
                } else {
                    UiLayout.drawText(g, item.getName(), 2, i + 6, 0, 0xF8F8F8, -1, i + 6);
                    UiLayout.drawText(g, new StringBuffer().append(item.attributes[2]).append("").toString(), 2, i + 17, 0, 0xF8F8F8, -1, i + 17);
                }
            }
        }
        if (actionMenuOpen) {
            UiLayout.drawItem(g, 4, 3, actionChoice);
        } else if (quantityOpen) {
            UiLayout.drawItem(g, 12, 1, -1);
            if (leftArrowFlash == 1) {
                leftArrowFlash = 0;
                UiLayout.drawItem(g, 12, 2, -1);
            }
            if (rightArrowFlash == 1) {
                rightArrowFlash = 0;
                UiLayout.drawItem(g, 12, 3, -1);
            }
            UiLayout.drawText(g, new StringBuffer().append(quantity).append("").toString(), 12, 5, 0, 0xF8F8F8, -1, 5);
            // The sale preview uses the same quantity × price / 2 as the credit in update.
            UiLayout.drawText(g, new StringBuffer().append(quantity * itemList.getSelected().getCost() / 2).append("").toString(), 12, 4, 0, 0xF8F8F8, -1, 4);
        }
        if (showSpecialItem) {
        	GameUtil.drawDialog(g, specialItemText, null, "返回", 0xFFCF00, 0x8D560F);
        }
    }

    /**
     * Input handler of screen 3, the skill list. Each accepted confirm spends one point from
     * Player.stats[36] and raises the selected skill's attributes[4]. Reaching the maximum in
     * skillTable column 6 replaces the skill in the inventory with the entry named in column 2 and
     * shows the upgrade dialog.
     */
    private static void updateSkills() {
        Hero p = GameState.player;
        // Either failure dialog waits for back, then clears all three flags.
        if (noSkillPoints || skillMaxed) {
            if (Input.isPressed(8192)) {
                skillMaxed = false;
                noSkillPoints = false;
                skillUpgraded = false;
                Input.clear();
            }
            return;
        }
        if (skillUpgraded) {
            if (Input.isPressed(20480)) {
                skillMaxed = false;
                noSkillPoints = false;
                skillUpgraded = false;
                itemList.refresh();
                Input.clear();
            }
            return;
        }
        // moveCursor reports whether the cursor moved; only then are skillLevel and the UiLayout
        // index brought up to date.
        if (itemList.moveCursor()) {
            skillLevel = itemList.getSelected().attributes[4];
            UiLayout.setState(itemList.getSelectedIndex());
            Input.clear();
        }
        if (Input.isPressed(8192)) {
            if (GameState.prevState == 15 || GameState.prevState == 16 || GameState.prevState == 18) {
                GameState.setState(16);
            } else {
                setScreen(0);
            }
            return;
        }
        // Confirm counts once per press, so a held key raises the skill one level.
        if (!Input.isPressed(20480)) {
            return;
        }
        // Points are checked before the skill, so with zero points the no-points dialog appears
        // even for a maxed skill.
        if (p.stats[36] <= 0) {
            noSkillPoints = true;
            return;
        }
        Item selected = itemList.getSelected();
        // A negative next-level id means the skill cannot be raised further
        short nextId = selected.attributes[0] != 2 ? -1 : ItemData.skillTable[selected.attributes[1]][2];
        // Only category 2 entries read skillTable column 2; every other category is treated as
        // maxed.
        if (nextId < 0) {
            skillMaxed = true;
            return;
        }
        short max = ItemData.skillTable[itemList.getSelected().attributes[1]][6];
        // The point is spent before the maximum check. With a maximum of 5, the press that raises
        // level 4 to 5 costs a point and also triggers the replacement.
        p.stats[36]--;
        itemList.getSelected().attributes[4]++;
        skillLevel = itemList.getSelected().attributes[4];

        if (itemList.getSelected().attributes[4] >= max) {
            // Every inventory slot holding this exact object is replaced, compared by reference.
            // The list itself is refreshed when the dialog is confirmed.
            Item newItem = Item.create((short) 2,
                    ItemData.skillTable[itemList.getSelected().attributes[1]][2]);
            for (int i = 0; i < p.quickItems.length; i++) {
                if (p.quickItems[i] == itemList.getSelected()) {
                    p.quickItems[i] = newItem;
                }
            }
            skillUpgraded = true;
            Input.clear();
        }
    }

    /**
     * Renders screen 3. It draws stats[19] and the remaining points from stats[36], then a page of
     * skills. The cursor row shows skillLevel/max and other rows only the max from skillTable
     * column 6. Then come the three bars from layout 3, elements 15 to 17, and at most one result
     * dialog, checked in the order upgraded, no points, maxed.
     */
    private static void drawSkills(Graphics g) {
        drawPanel(g, 3, 2);
        UiLayout.drawItem(g, 3, 3, -1);
        UiLayout.drawItem(g, 3, 14, -1);
        UiLayout.getBounds(3, 13);
        UiLayout.drawText(g, new StringBuffer().append(GameState.player.stats[19]).append("").toString(), 3, 4, 0, 0xF8F8F8, -1, -1);
        UiLayout.drawText(g, new StringBuffer().append(GameState.player.stats[36]).append("").toString(), 3, 10, 0, 0xF8F8F8, -1, -1);
        Actor p = GameState.player;
        if (itemList.size() > 0) {
            int maxItems = itemList.size() > itemList.pageSize() ? itemList.pageSize() : itemList.size();
            for (int i = 0; i < maxItems; i++) {
                Item item = itemList.get(i + itemList.getFirstVisible());
                if (item == null) continue;
                short maxLevel = ItemData.skillTable[item.attributes[1]][6];
                if (i == itemList.getCursor()) {
                    UiLayout.drawText(g, new StringBuffer().append(item.getName()).append("").toString(), 3, i + 5, 0, 0xFF0000, -1, i + 5);
                    UiLayout.drawText(g, new StringBuffer().append(skillLevel).append("/").append(maxLevel).append("").toString(), 3, i + 7, 0, 0xFF0000, -1, i + 7);
                    UiLayout.drawText(g, itemList.getSelected().getDescription(), 3, 9, 17, 0xF8F8F8, -1, i);
                } else {
                    UiLayout.drawText(g, new StringBuffer().append(item.getName()).append("").toString(), 3, i + 5, 0, 0xF8F8F8, -1, i + 5);
                    UiLayout.drawText(g, new StringBuffer().append(maxLevel).append("").toString(), 3, i + 7, 0, 0xF8F8F8, -1, i + 7);
                }
            }
        }
        short[] hpBar = UiLayout.getBounds(3, 15);
        int hpX = hpBar[0]; int hpY = hpBar[1]; int hpW = hpBar[2]; int hpH = hpBar[3];
        int hpFill = p.stats[0] * hpW * 10 / p.stats[1] / 10;
        g.setColor(8276794);
        g.setClip(hpX + hpFill, hpY, hpW - hpFill, hpH);
        g.fillRect(hpX + hpFill, hpY, hpW - hpFill, hpH);
        short[] mpBar = UiLayout.getBounds(3, 16);
        int mpX = mpBar[0]; int mpY = mpBar[1]; int mpW = mpBar[2]; int mpH = mpBar[3];
        int mpFill = p.stats[2] * mpW * 10 / p.stats[3] / 10;
        g.setColor(8276794);
        g.setClip(mpX + mpFill, mpY, mpW - mpFill, mpH);
        g.fillRect(mpX + mpFill, mpY, mpW - mpFill, mpH);
        short[] expBar = UiLayout.getBounds(3, 17);
        int expX = expBar[0]; int expY = expBar[1]; int expW = expBar[2]; int expH = expBar[3];
        int expFill = p.stats[35] * expW * 10 / p.stats[11] / 10;
        g.setColor(8276794);
        g.setClip(expX + expFill, expY, expW - expFill, expH);
        g.fillRect(expX + expFill, expY, expW - expFill, expH);
        if (skillUpgraded) {
        	GameUtil.drawDialog(g, skillUpgradedText, "确定", null, 0xFFCF00, 0x8D560F);
        } else if (noSkillPoints) {
        	GameUtil.drawDialog(g, noSkillPointsText, null, "返回", 0xFFCF00, 0x8D560F);
        } else if (skillMaxed) {
        	GameUtil.drawDialog(g, skillMaxedText, null, "返回", 0xFFCF00, 0x8D560F);
        }
    }

    /**
     * Sets the shop mode that setScreen(5) reads; a change takes effect the next time the shop
     * opens.
     */
    public static void setMode(byte newMode) {
        mode = newMode;
    }

    public static byte getMode() {
        return mode;
    }

    /**
     * Input handler of screen 5, the shop. Result dialogs block first, then the quantity popup,
     * then list navigation. Back clears the list, returns to screen 0 and leaves through
     * GameState.setState(16).
     */
    private static void updateShop() {
        if (purchaseDone) {
            if (Input.isPressed(20480)) {
                purchaseDone = false;
            }
            return;
        }
        if (notEnoughMoney) {
            if (Input.isPressed(8192)) {
                notEnoughMoney = false;
            }
            return;
        }
        if (buyQuantityOpen) {
            if (Input.isPressed(4)) {
                leftArrowFlash++;
                if (buyQuantity > 1) {
                    buyQuantity--;
                }
            }
            if (Input.isPressed(8)) {
                rightArrowFlash++;
                buyQuantity++;
            }
            // The total is recomputed every frame from the current quantity: price 120 × 3 = 360
            // is refused with 300 money and accepted with 360 or more.
            int totalPrice = itemList.getSelected().getCost() * buyQuantity;
            if (Input.isPressed(20480)) {
                if (totalPrice > Player.stats[14]) {
                    notEnoughMoney = true;
                    return;
                }
                buyQuantityOpen = false;
                purchaseDone = true;
                // The money is deducted once for the total. Then the same selected entry is added
                // buyQuantity times, as equipment when shopType is 0 and as items when it is 1.
                Player.stats[14] -= totalPrice;
                switch (shopType) {
                    case 0:
                        for (int i = 0; i < buyQuantity; i++) {
                            Player.addEquip(itemList.getSelected());
                        }
                        break;
                    case 1:
                        for (int i = 0; i < buyQuantity; i++) {
                            Player.addItem(itemList.getSelected());
                        }
                        break;
                    default:
                        break;
                }
                // touchLayout returns to the shop list layout 5 after buying or cancelling.
                touchLayout = 5;
            }
            if (Input.isPressed(8192)) {
                buyQuantityOpen = false;
                touchLayout = 5;
                buyQuantity = 0;
            }
            return;
        }
        itemList.moveCursor();
        if (Input.isPressed(8192)) {
            itemList.clear();
            setScreen(0);
            GameState.setState(16);
        } else if (Input.isPressed(20480)) {
            // Confirm on the list opens the popup at quantity 1 with touch layout 12.
            buyQuantity = 1;
            buyQuantityOpen = true;
            touchLayout = 12;
        }
    }

    /**
     * Renders screen 5. It draws a page of stock with names and full prices, the selected
     * description and the money. Then comes the quantity popup showing buyQuantity × price, and
     * the purchase dialogs last.
     */
    private static void drawShop(Graphics g) {
        drawPanel(g, 5, 2);
        UiLayout.drawItem(g, 5, 3, -1);
        UiLayout.drawItem(g, 5, 18, -1);
        int maxItems = itemList.size() < itemList.pageSize() ? itemList.size() : itemList.pageSize();
        for (int i = 0; i < maxItems; i++) {
            Item item = itemList.get(i + itemList.getFirstVisible());
            if (i == itemList.getCursor()) {
                UiLayout.drawText(g, item.getName(), 5, i + 4, 0, 0xFF0000, -1, -1);
                UiLayout.drawText(g, new StringBuffer().append(item.getCost()).append("").toString(), 5, i + 8, 0, 0xFF0000, -1, -1);
                UiLayout.drawText(g, new StringBuffer().append(item.getDescription()).append("").toString(), 5, 12, 17, 0xF8F8F8, -1, i + 4);
            } else {
                UiLayout.drawText(g, item.getName(), 5, i + 4, 0, 0xF8F8F8, -1, -1);
                UiLayout.drawText(g, new StringBuffer().append(item.getCost()).append("").toString(), 5, i + 8, 0, 0xF8F8F8, -1, -1);
            }
        }
        UiLayout.drawText(g, new StringBuffer().append(Player.stats[14]).append("").toString(), 5, 13, 0, 0xF8F8F8, -1, -1);
        if (buyQuantityOpen) {
            UiLayout.drawItem(g, 12, 1, -1);
            if (leftArrowFlash == 1) {
                leftArrowFlash = 0;
                UiLayout.drawItem(g, 12, 2, -1);
            }
            if (rightArrowFlash == 1) {
                rightArrowFlash = 0;
                UiLayout.drawItem(g, 12, 3, -1);
            }
            UiLayout.drawText(g, new StringBuffer().append(buyQuantity).append("").toString(), 12, 5, 0, 0xF8F8F8, -1, -1);
            UiLayout.drawText(g, new StringBuffer().append(buyQuantity * itemList.getSelected().getCost()).append("").toString(), 12, 4, 0, 0xF8F8F8, -1, -1);
        }
        if (purchaseDone) {
        	GameUtil.drawDialog(g, purchaseDoneText, "确定", null, 0xFFCF00, 0x8D560F);
        } else if (notEnoughMoney) {
        	GameUtil.drawDialog(g, notEnoughMoneyText, null, "返回", 0xFFCF00, 0x8D560F);
        }
    }

    /**
     * Turns a tap at (x, y) into actions, or into key codes for midletHandler.onKeyDown. While any
     * of the first listed dialog flags is set, a tap anywhere sends the key that dialog waits for:
     * 5 (confirm) for the three success dialogs, 7 (back) for the others. noSkillPoints and
     * confirmMainMenu instead use the two regions of touchAreas[18]. Next, the corner regions send
     * 6 and 7 on every layout except 12. Finally the tap is matched against
     * touchAreas[touchLayout] and handled for that layout.
     */
    public static void handleTouch(int x, int y) {
        if (showSpecialItem || showSlotsFull || inlaySuccess || purchaseDone || skillUpgraded
                || equipFailed || inlayFailed || showNoGems || notEnoughMoney) {
            midletHandler.onKeyDown(inlaySuccess || purchaseDone || skillUpgraded ? 5 : 7);
            return;
        }
        if (inlayFailed || showNoGems || notEnoughMoney || noSkillPoints || confirmMainMenu) {
            if (GameUtil.containsPoint(x, y, touchAreas[18][0])) {
                midletHandler.onKeyDown(6);
                return;
            }
            if (GameUtil.containsPoint(x, y, touchAreas[18][1])) {
                midletHandler.onKeyDown(7);
            }
            return;
        }
        if (touchLayout != 12) {
            // The corner regions are inline rectangles in the same left, top, right, bottom order;
            // the tap still goes on to the layout table below.
            if (GameUtil.containsPoint(x, y, new short[]{0, 288, 59, 315})) {
                midletHandler.onKeyDown(6);
            } else if (GameUtil.containsPoint(x, y, new short[]{185, 286, 240, 316})) {
                midletHandler.onKeyDown(7);
            }
        }
        // findHitArea returns the code of the first matching region, or -1.
        int hitResult = findHitArea(x, y, touchAreas[touchLayout]);
        if (hitResult < 0) return;
        switch (touchLayout) {
            case 0:
                // Layout 0 codes are 100 + row. Tapping the highlighted row sends 6; tapping any
                // other row just moves the highlight.
                if (hitResult - 100 == menuIndex) {
                    midletHandler.onKeyDown(6);
                } else {
                    menuIndex = hitResult - 100;
                }
                return;
            case 1:
                // Tapping the cursor row sends 5; tapping another row moves the cursor there.
                if (hitResult == itemList.getCursor()) {
                    midletHandler.onKeyDown(5);
                    return;
                } else {
                    itemList.select(hitResult);
                    return;
                }
            case 2:
            case 5:
            case 14:
                // Codes 1 and 2 switch bag views by reopening screen 14; codes 3 and 4 send key
                // codes 1 and 2 and let the list move its cursor.
                switch (hitResult) {
                    case 1:
                        Config.stageIndex = 1;
                        setScreen(14);
                        return;
                    case 2:
                        Config.stageIndex = 2;
                        setScreen(14);
                        return;
                    case 3:
                        midletHandler.onKeyDown(1);
                        itemList.moveCursor();
                        return;
                    case 4:
                        midletHandler.onKeyDown(2);
                        itemList.moveCursor();
                        return;
                    default:
                        return;
                }
            case 3:
                // Skill rows are compared with the absolute selected index. Both paths update
                // skillLevel and the UiLayout index, as a cursor move does.
                if (itemList.getSelectedIndex() == hitResult) {
                    midletHandler.onKeyDown(6);
                } else {
                    itemList.select(hitResult);
                }
                skillLevel = itemList.getSelected().attributes[4];
                UiLayout.setState(itemList.getSelectedIndex());
                return;
            case 6:
                // System menu rows map directly to tabIndex 0..2.
                tabIndex = hitResult;
                return;
            case 11:
                // Quest layout: codes 1 and 2 send key codes 3 and 4, codes 3 and 4 send 1 and 2,
                // and code 5 sends 7.
                switch (hitResult) {
                    case 1:
                        midletHandler.onKeyDown(3);
                        return;
                    case 2:
                        midletHandler.onKeyDown(4);
                        return;
                    case 3:
                        midletHandler.onKeyDown(1);
                        return;
                    case 4:
                        midletHandler.onKeyDown(2);
                        return;
                    case 5:
                        midletHandler.onKeyDown(7);
                        return;
                    default:
                        return;
                }
            case 12:
                // The quantity popup checks its own corner buttons, regions 2 and 3, and its arrow
                // regions 0 and 1, which send 3 and 4.
                if (GameUtil.containsPoint(x, y, touchAreas[12][2])) {
                    midletHandler.onKeyDown(6);
                } else if (GameUtil.containsPoint(x, y, touchAreas[12][3])) {
                    midletHandler.onKeyDown(7);
                }
                if (GameUtil.containsPoint(x, y, touchAreas[12][0])) {
                    midletHandler.onKeyDown(3);
                    return;
                } else if (GameUtil.containsPoint(x, y, touchAreas[12][1])) {
                    midletHandler.onKeyDown(4);
                    return;
                }
                return;
            case 13:
                switch (hitResult) {
                    case 1:
                        midletHandler.onKeyDown(1);
                        itemList.moveCursor();
                        return;
                    case 2:
                        midletHandler.onKeyDown(2);
                        itemList.moveCursor();
                        return;
                    default:
                        return;
                }
            case 20:
                // Action menu codes 5 and 6 select choices 0 and 1; tapping the current choice
                // sends 5.
                if (actionChoice == hitResult - 5) {
                    midletHandler.onKeyDown(5);
                } else {
                    actionChoice = hitResult - 5;
                }
                Input.clear();
                return;
            case 222222:
            	  if (hitResult >= 100) {
                      bagTab = hitResult - 100;
                      switch (bagTab) {
                          case 0:
                              itemList.load(4, true);
                              return;
                          case 1:
                              itemList.load(5, true);
                              return;
                          case 2:
                              itemList.load(6, true);
                              return;
                          case 3:
                              itemList.load(7, true);
                              return;
                          default:
                              return;
                      }
                  }
                  if (hitResult == itemList.getCursor()) {
                      midletHandler.onKeyDown(5);
                  } else {
                      itemList.select(hitResult);
                  }
                  return;
            default:
                return;
        }
    }

    /**
     * Scans areas in order and returns element 4 of the first region that GameUtil.containsPoint
     * accepts. Null, empty or no match give -1. Where regions overlap, the earlier one wins.
     */
    public static int findHitArea(int x, int y, short[][] areas) {
        int result = -1;
        if (areas == null || areas.length <= 0) {
            return -1;
        }
        for (int i = 0; i < areas.length; i++) {
            if (GameUtil.containsPoint(x, y, areas[i])) {
                result = areas[i][4];
                return result;
            }
        }
        return result;
    }

    /**
     * Draws the scrolling background of a panel from layout element 1 (the area) and element 2
     * (the tile). scrollOffset moves forward one step per call, modulo the tile width. The strip
     * is drawn twice: once shifted left by the offset and once a full strip width further right,
     * which covers the gap the shift opens. Example: area 100 and tile 32 give a strip of 4 tiles
     * (128); at offset 5 the two passes start at -5 and +123.
     */
    private static void drawPanel(Graphics g, int panelId, int tileLayer) {
        short[] baseBounds = UiLayout.getBounds(panelId, 1);
        short[] tileBuf = UiLayout.getBounds(panelId, 2);
        // The pre-increment inside the assignment stores (old + 1) % width.
        scrollOffset = ++scrollOffset % tileBuf[2];
        int tileCount = 0;
        // The tile count is the number of whole tiles plus one for the partial tile, except that
        // an area narrower than one tile gives 0.
        if (baseBounds[2] / tileBuf[2] == 0) {
            tileCount = baseBounds[2] / tileBuf[2];
        } else {
            tileCount = baseBounds[2] / tileBuf[2] + 1;
        }
        drawTiles(g, panelId, 2, 0 + scrollOffset);
        drawTiles(g, panelId, 2, -(tileCount * tileBuf[2]) + scrollOffset);
    }

    /**
     * Covers layout element tileLayerId - 1 with copies of element tileLayerId, counting rows and
     * columns by the same rule as drawPanel, and shifts every copy left by xOffset.
     */
    private static void drawTiles(Graphics g, int panelId, int tileLayerId, int xOffset) {
        short[] baseBounds = UiLayout.getBounds(panelId, tileLayerId - 1);
        short[] tileBuf    = UiLayout.getBounds(panelId, tileLayerId);
        int tilesPerRow = baseBounds[2] / tileBuf[2] == 0 ? baseBounds[2] / tileBuf[2] : baseBounds[2] / tileBuf[2] + 1;
        int tilesPerCol = baseBounds[3] / tileBuf[3] == 0 ? baseBounds[3] / tileBuf[3] : baseBounds[3] / tileBuf[3] + 1;
        // One rect array is reused for every tile, so each UiLayout.drawSprite call must use it
        // before the next iteration overwrites it.
        short[] rect = new short[4];
        for (int i = 0; i < tilesPerCol; i++) {
            for (int j = 0; j < tilesPerRow; j++) {
                rect[0] = (short)(baseBounds[0] + tileBuf[2] * j - xOffset);
                rect[1] = (short)(baseBounds[1] + tileBuf[3] * i);
                rect[2] = tileBuf[2];
                rect[3] = tileBuf[3];
                UiLayout.drawSprite(g, panelId, tileLayerId, rect, 0);
            }
        }
    }

    /**
     * Renders bag view 2 like drawBagItems. It adds a marker after the names of items that
     * Player.isEquipped reports, and draws the equip-failure dialog last.
     */
    private static void drawBagEquipment(Graphics g) {
        drawPanel(g, 2, 2);
        UiLayout.drawItem(g, 2, 3, Config.stageIndex - 1);
        UiLayout.drawItem(g, 2, 16, -1);
        UiLayout.drawText(g, new StringBuffer().append(GameState.player.stats[14]).append("").toString(), 2, 13, 0, 0xF8F8F8, -1, -1);
        Hero p = GameState.player;
        if (itemList.size() > 0) {
            int maxItems = itemList.size() > itemList.pageSize() ? itemList.pageSize() : itemList.size();
            for (int i = 0; i < maxItems; i++) {
                Item item = itemList.get(i + itemList.getFirstVisible());
                if (item == null) continue;
                String equipped;
                if (p.isEquipped(item)) {
                    equipped = "已经装备";
                } else {
                    equipped = "";
                }
                if (i == itemList.getCursor()) {
                    UiLayout.drawText(g, new StringBuffer().append(item.getName()).append("   ").append(equipped).toString(), 2, i + 6, 0, 0xFF0000, -1, i + 6);
                    UiLayout.drawText(g, new StringBuffer().append(item.attributes[2]).append("").toString(), 2, i + 17, 0, 0xFF0000, -1, i + 17);
                    UiLayout.drawText(g, new StringBuffer().append(item.getDescription()).append("").toString(), 2, 10, 17, 0xF8F8F8, -1, i);
                } else {
                    UiLayout.drawText(g, new StringBuffer().append(item.getName()).append("   ").append(equipped).toString(), 2, i + 6, 0, 0xF8F8F8, -1, i + 6);
                    UiLayout.drawText(g, new StringBuffer().append(item.attributes[2]).append("").toString(), 2, i + 17, 0, 0xF8F8F8, -1, i + 17);
                }
            }
        }
        if (actionMenuOpen) {
            UiLayout.drawItem(g, 4, 3, actionChoice);
        } else if (quantityOpen) {
            UiLayout.drawItem(g, 12, 1, -1);
            if (leftArrowFlash == 1) {
                leftArrowFlash = 0;
                UiLayout.drawItem(g, 12, 2, -1);
            }
            if (rightArrowFlash == 1) {
                rightArrowFlash = 0;
                UiLayout.drawItem(g, 12, 3, -1);
            }
            UiLayout.drawText(g, new StringBuffer().append(quantity).append("").toString(), 12, 5, 0, 0xF8F8F8, -1, 5);
            UiLayout.drawText(g, new StringBuffer().append(quantity * itemList.getSelected().getCost() / 2).append("").toString(), 12, 4, 0, 0xF8F8F8, -1, 4);
        }
        if (showSpecialItem) {
        	GameUtil.drawDialog(g, specialItemText, null, "返回", 0xFFCF00, 0x8D560F);
        }
        if (equipFailed) {
        	GameUtil.drawDialog(g, levelTooLowText, null, "返回", 0xFFCF00, 0x8D560F);
        }
    }

}
