/*
 * Keeps per-index purchase flags, reads them from a record store when the class initialises and
 * writes them back after a purchase. startPurchase shows a PurchaseScreen wired back to this
 * class; onResult then sets awaitingConfirm or cancelled, and these two flags decide what
 * handleAction does with the next key. applyPurchase and rollbackPurchase both act on
 * pendingIndex, so startPurchase must set it first.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.Hero;
import unnamed.PurchaseListener;
import unnamed.PurchaseScreen;
import unnamed.Input;

/**
 * SaveManager：购买记录管理器，实现 PurchaseListener 接口以支持内购功能。
 * 核心功能：
 *   1. 通过 RMS（RecordStore）持久化已购买标记
 *   2. 通过 PurchaseScreen 实现应用内购买（启动购买 → 结果回调 → 激活 / 回滚）
 * 内购流程：
 *   startPurchase(index, confirm) → 显示 PurchaseScreen → 用户操作 →
 *   回调 onResult(success) → 成功则激活，失败则回滚操作
 */
public final class SaveManager implements PurchaseListener {

    /**
     * Index chosen by the last startPurchase; applying, rolling back and flag updates all key on
     * it.
     */
    private static byte pendingIndex;

    private static boolean[] purchased;

    private static SaveManager instance;

    private static int noAction;

    private static int actionA;

    private static int actionB;

    private static boolean busy;

    /**
     * Set after a successful result; while true, a confirming action applies the purchase and
     * stores its flag.
     */
    private static boolean awaitingConfirm;

    /**
     * Set after a failed result; while true, a confirming action only clears it.
     */
    private static boolean cancelled;

    private static String appId;

    private static String channelId;

    private static String productCode;

    private static String priceCode;

    public static int payMode;

    private static String gameTitle;

    public static String buyLabel;

    private static String supportPhone;

    static {
        pendingIndex = 0;
        purchased = new boolean[2];
        instance = new SaveManager();

        // handleAction maps raw inputs onto actionA, actionB or noAction, and only these values
        // are compared.
        noAction = -1;
        actionA = 6;
        actionB = 7;

        busy = false;
        awaitingConfirm = false;
        cancelled = false;

        appId = "APP_ID";
        channelId = "CHANNEL_ID";
        productCode = "00";
        priceCode = "000";
        payMode = 4;
        gameTitle = "\u300a\u6c34\u6d52\u4f20\u4e4b\u5996\u59ec\u5929\u4e0b\u300b";
        buyLabel = "\u8d2d\u4e70\u5173\u5361";
        supportPhone = "000-12345678";

        (new String[1])[0] = "\u793a\u4f8b\u5e73\u53f0";

        new Vector<Object>(1);
    }

    /**
     * The static initialiser builds the single instance, so the stored record is read once when
     * the class loads.
     */
    public SaveManager() {
        SaveManager savemanager = this;
        loadBuyRecord();
    }

    /**
     * 将当前的购买记录写入 RMS（RecordStore）中。
     * 先打开或创建存档 {@code "sh_dcn_buy"}，然后将 purchased 数组写入记录。
     */
    private static void saveBuyRecord() {
        RecordStore rs = null;
        try {
            // Opening without create fails when the store does not exist yet; the exception is
            // swallowed and rs stays null.
            rs = RecordStore.openRecordStore("sh_dcn_buy", false);
        } catch (Exception error) {
        }
        // A new store gets one placeholder byte so that record ID 1, the first ID RMS assigns,
        // exists for setRecord below.
        if (rs == null) {
            try {
                rs = RecordStore.openRecordStore("sh_dcn_buy", true);
                byte data[] = new byte[1];
                data[0] = 0;
                rs.addRecord(data, 0, data.length);
            } catch (RecordStoreFullException rse) {
            } catch (RecordStoreNotFoundException rsne) {
            } catch (RecordStoreException rsee) {
            }
        }
        // If both opens failed, rs is null and the write throws, which the catch below only
        // prints.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                for (int i = 0; i <= 0; i++) {
                    dos.writeBoolean(purchased[i]);
                }
            } catch (IOException e) {
            }
            dos.close();
            byte data[] = bos.toByteArray();
            // Overwrites record 1 instead of appending, so the store keeps one record.
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
            bos.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * 从 RMS 中读取购买记录，恢复 purchased 数组。
     * 若存档不存在或读取失败则跳过。
     */
    private static void loadBuyRecord() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("sh_dcn_buy", false);
        } catch (RecordStoreFullException rse) {
        } catch (RecordStoreNotFoundException rsne) {
        } catch (RecordStoreException rsee) {
        }
        // A missing store leaves every flag at its default false.
        if (rs != null) {
            try {
                byte data[] = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i <= 0; i++) {
                    purchased[0] = dis.readBoolean();
                }
                dis.close();
                rs.closeRecordStore();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * The sign is dropped, then 21 and 7 map to actionB and 22 and 6 to actionA. Example: -6
     * becomes 6, maps to actionA, and with awaitingConfirm set applies the purchase and saves the
     * flag.
     */
    public static void handleAction(int action) {
        action = Math.abs(action);
        int actionEvent = noAction;
        switch (action) {
            default:
                break;
            case 21:
            case 7:
                actionEvent = actionB;
                break;
            case 22:
            case 6:
                actionEvent = actionA;
        }
        // awaitingConfirm is checked before cancelled, and only with neither set can actionB roll
        // the purchase back.
        if (awaitingConfirm) {
            if (actionEvent == actionA) {
                awaitingConfirm = false;
                applyPurchase();
                purchased[pendingIndex] = true;
                saveBuyRecord();
            }
        } else if (cancelled) {
            if (actionEvent == actionA) {
                cancelled = false;
            }
        } else {
            if (actionEvent == actionA) {
                busy = false;
            }
            if (actionEvent == actionB) {
                rollbackPurchase();
            }
        }
    }

    /**
     * 启动购买流程，创建 PurchaseScreen 并显示。
     * 处于确认模式且该项已购买（purchased[index] == true）时跳过。
     * 购买结果通过 PurchaseListener 回调通知。
     *
     * @param index       购买索引
     * @param confirmMode true 时先检查是否已购买，false 时直接发起购买
     * @return 是否成功启动购买
     */
    public static boolean startPurchase(byte index, boolean confirmMode) {
        // Clearing the flags first keeps the outcome of an earlier purchase from steering
        // handleAction.
        busy = false;
        awaitingConfirm = false;
        cancelled = false;
        if (confirmMode) {
            // In confirm mode an index already bought returns false and no screen is shown;
            // otherwise both paths build the same screen.
            if (!purchased[index]) {
                pendingIndex = index;
                PurchaseScreen screen = new PurchaseScreen(CMIDlet.midlet, CMIDlet.screen,
                        appId, channelId, productCode, priceCode, payMode,
                        gameTitle, buyLabel, supportPhone);
                screen.setListener(instance);
                Display.getDisplay(CMIDlet.midlet).setCurrent(screen);
                return true;
            }
            return false;
        }
        pendingIndex = index;
        PurchaseScreen screen = new PurchaseScreen(CMIDlet.midlet, CMIDlet.screen,
                appId, channelId, productCode, priceCode, payMode,
                gameTitle, buyLabel, supportPhone);
        screen.setListener(instance);
        Display.getDisplay(CMIDlet.midlet).setCurrent(screen);
        return true;
    }

    /**
     * 购买成功后的激活操作，根据 pendingIndex 执行相应的处理。
     */
    private static void applyPurchase() {
        switch (pendingIndex) {
            case 1:
                {
                    // Index 1 copies the player's stats[1] into stats[0] and stats[3] into
                    // stats[2], then starts action 0; other indexes change nothing here.
                    GameState.player.stats[0] = GameState.player.stats[1];
                    GameState.player.stats[2] = GameState.player.stats[3];
                    GameState.player.startAction(0, -1, true);
                    break;
                }
            default:
                break;
        }
        Input.release();
    }

    /**
     * 购买失败的回滚操作。根据 pendingIndex 切换游戏状态。
     */
    private static void rollbackPurchase() {
        // Index 0 resets Hero.nextEquipId before switching to state 2; index 1 switches to state
        // 23, and other indexes only reach Input.release.
        switch (pendingIndex) {
            default:
                break;
            case 0:
                Hero.nextEquipId = 0;
                GameState.setState(2);
                break;
            case 1:
                GameState.setState(23);
                break;
        }
        Input.release();
    }

    /**
     * Success sets awaitingConfirm and applies at once, and index 0 is also flagged and saved
     * here; failure rolls back first and then sets cancelled.
     */
    public final void onResult(boolean success) {
        busy = false;
        if (success) {
            awaitingConfirm = true;
            cancelled = false;
            if (0 == pendingIndex) {
                purchased[pendingIndex] = true;
                saveBuyRecord();
            }
            applyPurchase();
        } else {
            rollbackPurchase();
            awaitingConfirm = false;
            cancelled = true;
        }
    }
}
