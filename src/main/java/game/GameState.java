/*
 * Runs a J2ME canvas as a fixed-rate game loop on its own thread, with a numeric state machine,
 * staged loading on a second thread, and entry into levels whose actors live in a slot pool. Each
 * tick dispatches on state. Play advances the hero, then every live actor by walking the
 * actorLinks chain from firstActor, then the camera, then streamActors, which builds or releases
 * level actors as their map region meets or leaves the 320x240 view. Scripted events put actors on
 * sequences and hold state 15 until no actor is on one. Key and pointer input become Input bit
 * masks. Nearly everything is static and shared between the tick, paint and input callbacks.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.ActorRegistry;
import unnamed.Animation;
import unnamed.Camera;
import unnamed.Clock;
import unnamed.ColorTable;
import unnamed.Controller;
import unnamed.FlyerLoader;
import unnamed.GameData;
import unnamed.QuestData;
import unnamed.Hero;
import unnamed.Input;
import unnamed.Loader;
import unnamed.MapReader;
import unnamed.MapRenderer;
import unnamed.Monster;
import unnamed.PuzzleActor;
import unnamed.SaveState;
import unnamed.SpriteAnimator;
import unnamed.Storage;
import unnamed.UiLayout;
import unnamed.UiTexts;

/**
 * The main canvas: the game thread (one tick about every 70 ms), the state machine, loading,
 * the level with its actor pool and events, and the key and pointer input.
 * States: 0 loading, 2 title, 4 play, 6 pause menu (EquipScreen), 7 interrupted, 9 sound option,
 * 15 event, 16 service screens opened by the game, 23 game over.
 */
public class GameState extends Canvas implements Runnable {

    /**
     * Current state; prevState is the value it had before the last setState call (openService's
     * direct assignment does not update it).
     */
    public static int state;
    public static int prevState;
    public static Hero player;
    public static MapRenderer map;
    public static int currentLevel;

    /**
     * Slot pool: actorLinks chains the live slots into a singly linked list that starts at
     * firstActor and ends at -1; new actors are pushed at the head.
     */
    public static Actor[] actors = new Actor[64];
    public static int[] actorLinks = new int[64];
    public static int firstActor = -1;
    /**
     * Next slot, saved before the current actor is updated, so a walk survives the actor being
     * released meanwhile (releaseActor sets its link to -1).
     */
    public static int nextActor = -1;
    /**
     * Indexed by level actor id: the slot that holds the actor or -1, and its horizontal
     * visibility mask; enterLevel sizes both to GameData.statOffsets.length.
     */
    public static int[] actorStates = new int[0];
    public static int[] actorMasks = new int[0];

    /**
     * Index into GameData.eventActors, or -1 when no event runs; eventIndex advances once every
     * three ticks of eventCounter.
     */
    public static int activeEvent = -1;
    public static int eventIndex;
    public static int eventCounter;
    public static int eventActor = -1;
    public static Actor eventTarget;

    /**
     * Counts down once per tick; drawScene fills the screen with flashColor on even values only,
     * so the flash blinks.
     */
    public static int flashTime;
    public static int flashType;
    public static int flashColor;

    public static Image[] borderImages = new Image[4];
    public static Image[] numImages = new Image[2];
    /**
     * The Graphics of the most recent paint call.
     */
    public static Graphics screenGraphics;

    /** Sound option of state 9 (UiTexts.musicOptions). */
    public static boolean musicOn = true;

    /**
     * Rises by 4 per advanceLoadStep call; tick leaves state 0 once it reaches 100.
     */
    private static int loadProgress;
    private static int spawnTemplate = -1;
    /**
     * Level flag bits; bit 8 marks a world-map level (node entry with fire, companion pick, hero
     * drawn only with a sprite).
     */
    private static int levelFlags;
    private static int viewMask;
    /**
     * True while a purchase answer is awaited; it holds pendingLevel back and stops hideNotify
     * from pausing.
     */
    private static boolean purchasing;
    private static int pendingLevel = -1;
    private static int titleRow;
    /**
     * Masks of keys raised by a tap, released together in pointerReleased.
     */
    private static int touchMasks;
    private static boolean touching;
    private static int tipIndex;
    /**
     * Snapshot of the stat, unlock and quest tables taken at load step 80, copied back by
     * restart(true).
     */
    private static short[] initialStats;
    private static byte[] initialFlags;
    private static int[] initialProgress;

    public GameState() {
        setFullScreenMode(true);
        // Picks the loading tip from the clock; the modulo keeps the index inside UiTexts.tips.
        tipIndex = (int) (System.currentTimeMillis() % UiTexts.tips.length);
        // Loading and the game loop run on separate threads; the loop shows the loading screen
        // until loadProgress reaches 100.
        new LoaderThread().start();
        new Thread(this).start();
    }

    // ---------------------------------------------------------------- loading

    public static int getLoadProgress() {
        return loadProgress;
    }

    /** One loading step; each raises the progress, so LoaderThread always ends. */
    public static void advanceLoadStep() {
        // Only the values 0, 20, 40, 60 and 80 do work; since progress moves in steps of 4 from 0,
        // each is hit exactly once and the other calls only count.
        switch (loadProgress) {
            case 0:
                new UiLayout();
                break;
            case 20:
                UiLayout.reloadResources(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
                break;
            case 40:
                FlyerLoader.loadAll();
                for (int i = 0; i < 4; i++) {
                    borderImages[i] = GameUtil.loadImage("border" + i);
                }
                numImages[0] = GameUtil.loadImage("num0");
                numImages[1] = GameUtil.loadImage("num1");
                break;
            case 60:
                // Ids 0 to n-1, so every entry of animTable is loaded.
                int[] ids = new int[GameData.animTable.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = i;
                }
                Loader.load("/bin/actors.bin", ids, GameData.animTable, GameData.actorAnims);
                break;
            case 80:
                // Copies are taken after all data is loaded, so restart(true) rolls the tables
                // back to their loaded values.
                initialStats = new short[GameData.statValues.length];
                System.arraycopy(GameData.statValues, 0, initialStats, 0, initialStats.length);
                initialFlags = new byte[QuestData.unlockFlags.length];
                System.arraycopy(QuestData.unlockFlags, 0, initialFlags, 0, initialFlags.length);
                initialProgress = new int[QuestData.questProgress.length];
                for (int i = 0; i < initialProgress.length; i++) {
                    initialProgress[i] = QuestData.questProgress[i];
                }
                ItemList.instance.clear();
                break;
            default:
                break;
        }
        // Twenty-five calls take progress from 0 to 100.
        loadProgress += 4;
        try {
            // The short pause leaves time for the game thread to draw the progress bar.
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
    }

    // ---------------------------------------------------------------- states

    public static void setState(int s) {
        if (s == 4 && activeEvent >= 0) {
            // A screen opened by an event returns to the event, not to play.
            s = 15;
        }
        // Input.clear below keeps a key still held from acting again in the new state.
        prevState = state;
        state = s;
        Input.clear();
        switch (s) {
            case 2:
                // The title always opens on its first row with no level waiting.
                titleRow = 0;
                pendingLevel = -1;
                break;
            case 6:
                // The pause menu starts on its first screen.
                EquipScreen.setScreen(0);
                break;
            default:
                break;
        }
    }

    /** Opens a pause-menu screen over play. */
    private static void openMenu(int screen) {
        setState(6);
        if (screen != 0) {
            EquipScreen.setScreen(screen);
        }
    }

    /** Opens a service screen (shop, gems, skills, picker, save) from the game: back returns to 16. */
    public static void openService(int screen, int mode) {
        // setState(16) runs only once, so nested service screens do not repeat it; the direct
        // state = 6 then skips setState's reset to screen 0, the input clear and the prevState
        // update.
        if (state != 16) {
            setState(16);
        }
        EquipScreen.Player = player;
        EquipScreen.setMode((byte) mode);
        state = 6;
        EquipScreen.setScreen(screen);
    }

    /** A fresh game back at the title: actors, tables, flags and the hero are reset. */
    public static void restart(boolean full) {
        // resetPlay runs first, so no actor is left pointing into tables about to be restored.
        resetPlay();
        Clock.stopped = false;
        Clock.fastForward = false;
        flashTime = 0;
        if (full) {
            // The snapshot is null before load step 80 has run; the tables are then left as they
            // are.
            if (initialStats != null) {
                System.arraycopy(initialStats, 0, GameData.statValues, 0, initialStats.length);
                System.arraycopy(initialFlags, 0, QuestData.unlockFlags, 0, initialFlags.length);
                for (int i = 0; i < initialProgress.length; i++) {
                    QuestData.questProgress[i] = initialProgress[i];
                }
            }
            SaveState.reset();
            player = new Hero();
        }
    }

    private static void newGame() {
        restart(true);
        // Equipment ids restart from zero for a new hero.
        Hero.nextEquipId = 0;
        player.initialize();
        currentLevel = GameData.startLevel;
        enterLevel(GameData.startLevel, -1, -1);
        setState(4);
    }

    private static void continueGame() {
        restart(true);
        // With no readable store the game starts new instead.
        if (!Storage.loadStore()) {
            newGame();
            return;
        }
        // Positions are fixed point with 8 fraction bits: posX 12800 gives pixel 100.
        enterLevel(currentLevel, player.posX >> 8, player.posY >> 8);
        setState(4);
    }

    /** Loads level data, map and hero position; x/y -1 takes the level's start. */
    public static void enterLevel(int level, int x, int y) {
        resetPlay();
        currentLevel = level;
        // Flags are read before anything below calls hasFlag.
        levelFlags = GameData.levelFlags[level];
        map = new MapRenderer(MapReader.load("/bin/map" + level + ".bin"));
        MapRenderer.loadLevel(level);
        MapRenderer.initBuffer();
        // Both per-id tables cover every actor record, not only this level's, so any actor id can
        // index them.
        int count = GameData.statOffsets.length;
        actorStates = new int[count];
        actorMasks = new int[count];
        short[] rect = new short[4];
        for (int id = 0; id < count; id++) {
            // -1 marks every actor as not in the pool.
            actorStates[id] = -1;
        }
        short[] ids = GameData.levelActors[level];
        for (int i = 0; i < ids.length; i++) {
            // Only this level's actors get a mask; buildVisibilityMask needs the map built above.
            actorMasks[ids[i]] = buildVisibilityMask(Actor.readBounds(ids[i], rect));
        }
        // A negative x selects the level start; y is then taken from it too.
        if (x < 0) {
            x = GameData.levelStart[level][0];
            y = GameData.levelStart[level][1];
        }
        player.posX = x << 8;
        player.posY = y << 8;
        // The hero is switched and reset before the camera is placed on it, and the camera is
        // placed before streamActors, so streaming uses the new view.
        player.switchHero(player.stats[37], false);
        player.reset();
        player.updateCamera();
        Camera.updateCamera(false);
        streamActors();
        if (hasFlag((byte) 8)) {
            player.pickCompanion();
        }
        // true forces a full view update for the fresh map.
        map.updateView(Camera.cameraX, Camera.cameraY, true);
    }

    // ---------------------------------------------------------------- level flags

    public static boolean hasFlag(byte bit) {
        // The bit is a byte, so only the low flag bits can be tested.
        return (levelFlags & bit) != 0;
    }

    // ---------------------------------------------------------------- actor pool

    /** Builds actor actorId (or, for -1, one from the template set by setSpawnTemplate) in a free slot. */
    public static Actor spawnActor(int actorId, boolean force) {
        // Linear scan for the first empty of the 64 slots; a full pool returns null.
        int slot = -1;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            return null;
        }
        int template = actorId >= 0 ? actorId : spawnTemplate;
        // The AI type is the first value of the template's stat record; with no template it is -1
        // and a plain Actor is built.
        int aiType = template >= 0 ? GameData.statValues[GameData.statOffsets[template]] : -1;
        Actor a = createActor(aiType);
        // Both ids start at -1 before enterState fills them.
        a.stateId = a.sequenceIndex = -1;
        // If enterState refuses, the slot stays empty and nothing is linked.
        if (!a.enterState(slot, actorId, force)) {
            return null;
        }
        actors[slot] = a;
        // Pushed at the head of the live list.
        actorLinks[slot] = firstActor;
        firstActor = slot;
        if (actorId >= 0) {
            // Only level actors are tracked by id; copies spawned with -1 are not.
            actorStates[actorId] = slot;
        }
        return a;
    }

    private static Actor createActor(int aiType) {
        if (aiType >= 0) {
            // Listed actor type codes get the Monster or PuzzleActor subclass; any other code gets
            // a plain Actor.
            switch (GameData.actorTypes[aiType]) {
                case 100: case 102: case 105: case 106: case 300: case 410: case 500:
                    return new Monster();
                case 4: case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308:
                case 402: case 404: case 405: case 406: case 408: case 501: case 601:
                    return new PuzzleActor();
                default:
                    break;
            }
        }
        return new Actor();
    }

    /** Unlinks slot from the live list; the actor can then be built again. */
    public static Actor releaseActor(int slot) {
        Actor a = actors[slot];
        if (a == null) {
            return null;
        }
        // The head is unlinked directly; otherwise the chain is walked to find the predecessor and
        // splice past the slot.
        if (firstActor == slot) {
            firstActor = actorLinks[slot];
        } else {
            for (int i = firstActor; i != -1; i = actorLinks[i]) {
                if (actorLinks[i] == slot) {
                    actorLinks[i] = actorLinks[slot];
                    break;
                }
            }
        }
        actors[slot] = null;
        // Clearing the link ends any walk that is still standing on this slot.
        actorLinks[slot] = -1;
        // The mapping is cleared only when it still points at this slot; the bounds check covers
        // ids outside the current actorStates.
        if (a.actorId >= 0 && a.actorId < actorStates.length && actorStates[a.actorId] == slot) {
            actorStates[a.actorId] = -1;
        }
        a.stateId = -1;
        return a;
    }

    /** Builds a level actor that is not in the pool yet, without starting it. */
    public static Actor getActor(int actorId) {
        // force is true, so the actor is built even outside the view.
        if (actorStates[actorId] < 0) {
            return spawnActor(actorId, true);
        }
        return actors[actorStates[actorId]];
    }

    /** The template that the next spawnActor(-1, ...) copies; it is brought into the pool when absent. */
    public static void setSpawnTemplate(int templateId) {
        spawnTemplate = templateId;
        // The template is pulled into the pool when it is absent, so its record is in use when
        // copies are spawned.
        if (templateId >= 0 && actorStates[templateId] == -1) {
            getActor(templateId);
        }
    }

    /** One bit per 1/32 of the map width that rect (l, t, r, b in pixels) covers. */
    public static int buildVisibilityMask(short[] rect) {
        // Without a map no band can be computed, so the mask is empty.
        if (map == null) {
            return 0;
        }
        // The +1 keeps the band index at or below 31 across the width: width 640 gives band 21,
        // and pixel 639 falls in band 30.
        int band = map.tileset.pixelWidth / 32 + 1;
        // Negative edges clamp to band 0, and edges past the width clamp to band 31.
        int from = Math.max(0, rect[0] / band);
        int to = Math.min(31, rect[2] / band);
        int mask = 0;
        for (int i = from; i <= to; i++) {
            mask |= 1 << i;
        }
        return mask;
    }

    /** Releases every actor and ends the event, the camera lock and the Controller and ActorRegistry state. */
    private static void resetPlay() {
        // releaseActor moves firstActor on each time, so the loop ends with an empty list; the
        // actor is read first because the slot is nulled.
        while (firstActor != -1) {
            Actor a = actors[firstActor];
            releaseActor(firstActor);
            a.clearTarget();
        }
        nextActor = -1;
        activeEvent = -1;
        eventTarget = null;
        Camera.bounded = false;
        Camera.followTarget = null;
        Controller.reset();
        ActorRegistry.reset();
    }

    /** Actors come in when their region meets the view and go when it leaves. */
    private static void streamActors() {
        // The view rectangle is the 320x240 screen at the camera, as left, top, right, bottom.
        short[] view = new short[]{(short) Camera.cameraX, (short) Camera.cameraY,
                (short) (Camera.cameraX + 320), (short) (Camera.cameraY + 240)};
        viewMask = buildVisibilityMask(view);
        short[] ids = GameData.levelActors[currentLevel];
        short[] rect = new short[4];
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            // The mask gives a coarse horizontal test; a match is then checked exactly against the
            // vertical span.
            boolean inView = (actorMasks[id] & viewMask) != 0;
            if (inView) {
                Actor.readBounds(id, rect);
                inView = rect[1] <= view[3] && rect[3] >= view[1];
            }
            int slot = actorStates[id];
            if (inView && slot < 0) {
                // An actor in view but not in the pool is brought in.
                Actor.findOrCreate(id, false);
            } else if (!inView && slot >= 0) {
                Actor a = actors[slot];
                // An actor leaving the view is released only if cancelState agrees; otherwise it
                // stays live.
                if (a.cancelState()) {
                    a.stateId = slot;
                    releaseActor(slot);
                    a.clearTarget();
                }
            }
        }
    }

    // ---------------------------------------------------------------- events

    /** The event that actor actorId starts. */
    public static int findEvent(int actorId) {
        // The first event whose trigger is actorId wins; -1 means none.
        for (int i = 0; i < GameData.eventTriggers.length; i++) {
            if (GameData.eventTriggers[i] == actorId) {
                return i;
            }
        }
        return -1;
    }

    private static void startEvent() {
        short[] tracks = GameData.eventActors[activeEvent];
        // Each track's actor gets its track number as sequenceIndex and starts at keyframe 0;
        // tracks whose actor cannot be made are skipped.
        for (int t = 0; t < tracks.length; t++) {
            Actor a = Actor.findOrCreate(tracks[t], true);
            if (a != null) {
                a.sequenceIndex = t;
                a.keyframeIndex = 0;
            }
        }
        eventCounter = 0;
        eventIndex = 0;
        setState(15);
    }

    public static void endEvent() {
        // activeEvent is cleared before setState(4), otherwise setState would redirect back to
        // state 15.
        activeEvent = -1;
        for (int i = firstActor; i != -1; i = actorLinks[i]) {
            actors[i].sequenceIndex = -1;
        }
        eventTarget = null;
        Controller.setLocked(false);
        setState(4);
    }

    private static void updateEvent() {
        boolean running = false;
        // The saved next link lets an update release the current actor.
        for (int i = firstActor; i != -1; i = nextActor) {
            nextActor = actorLinks[i];
            Actor a = actors[i];
            if (a.sequenceIndex >= 0) {
                // The animation before the update is kept, so the service opens only on the tick
                // the animation changes to 12.
                int code = a.animId;
                a.updateFrames();
                a.updateAnim();
                // The event keeps running while any actor is still on a sequence.
                running |= a.sequenceIndex >= 0;
                // Controller code 12 opens the service screen named by the controller's stats.
                if (a.animId == 12 && code != 12 && GameData.actorTypes[a.aiType] == 401) {
                    // A service stays open for later visits: its controller comes back when its region is
                    // entered again. Its bit is cleared as it opens, so that a save made there holds it clear.
                    GameData.statValues[GameData.statOffsets[a.actorId] + 2] &= ~2;
                    openService(a.getStat(16399), a.getStat(16400));
                }
            }
        }
        // If the walk ended the event, there is nothing left to count.
        if (activeEvent < 0) {
            return;
        }
        eventCounter++;
        // eventIndex advances every three ticks: counter 7 gives index 2.
        eventIndex = eventCounter / 3;
        if (!running) {
            endEvent();
        }
    }

    // ---------------------------------------------------------------- saving

    /** Writes the live actors' state of the level into their stat records before a save. */
    public static void saveActors(int level) {
        // Only level actors (id 0 or above) have stat records to write; positions are stored as
        // whole pixels.
        for (int i = firstActor; i != -1; i = actorLinks[i]) {
            Actor a = actors[i];
            if (a.actorId >= 0) {
                a.writeStat((short) 8, a.posX >> 8);
                a.writeStat((short) 9, a.posY >> 8);
                a.writeStat((short) 3, a.action);
            }
        }
    }

    // ---------------------------------------------------------------- the loop

    public void run() {
        // Loops while the MIDlet exists and this canvas is the current screen, or no screen is
        // set.
        while (CMIDlet.midlet != null && (CMIDlet.screen == this || CMIDlet.screen == null)) {
            long start = System.currentTimeMillis();
            // Nothing is advanced while the canvas is hidden.
            if (isShown()) {
                tick();
                repaint();
                // serviceRepaints waits for paint, so a frame never overlaps the next tick.
                serviceRepaints();
            }
            // Aims at a 70 ms frame with a 5 ms minimum sleep: a 50 ms tick sleeps 20 ms, an 80 ms
            // tick sleeps 5 ms.
            long wait = 70 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    private static void tick() {
        switch (state) {
            case 0:
                if (loadProgress >= 100) {
                    // The hero is created only after loading, when its data exists.
                    player = new Hero();
                    setState(2);
                }
                break;
            case 2:
                updateTitle();
                break;
            case 4:
                updatePlay();
                break;
            case 6:
                EquipScreen.update();
                break;
            case 7:
                // Mask 0xFFFF accepts any key to resume.
                if (Input.isPressed(0xFFFF)) {
                    setState(4);
                }
                break;
            case 9:
                // Mask 12 is the left and right keys (codes 3 and 4); masks 20480 and 8192 are the
                // keys with codes 5, 6 and 7.
                if (Input.isPressed(12)) {
                    musicOn = !musicOn;
                } else if (Input.isPressed(20480 | 8192)) {
                    setState(4);
                }
                break;
            case 15:
                if (activeEvent >= 0) {
                    updateEvent();
                }
                updateCamera();
                break;
            case 16:
                // State 16 only lasts one tick: it returns to the event if one runs, otherwise to
                // play.
                setState(activeEvent >= 0 ? 15 : 4);
                break;
            case 23:
                if (Input.isPressed(20480 | 8192)) {
                    restart(true);
                    setState(2);
                }
                break;
            default:
                break;
        }
        // The flash counts down in every state, not only during play.
        if (flashTime > 0) {
            flashTime--;
        }
        // Input.endTick runs after the state's handling, so that handling still sees this tick's
        // presses.
        Input.endTick();
    }

    private static void updateTitle() {
        // The continue row exists only when a save is present.
        int rows = Storage.hasSave() ? 2 : 1;
        if (Input.isPressed(1)) {
            // Wraps around: going up from row 0 with two rows gives (0 + 2 - 1) % 2 = 1.
            titleRow = (titleRow + rows - 1) % rows;
        } else if (Input.isPressed(2)) {
            titleRow = (titleRow + 1) % rows;
        } else if (Input.isPressed(20480)) {
            if (titleRow == 0) {
                newGame();
            } else {
                continueGame();
            }
        }
    }

    private static void updatePlay() {
        // A level waiting on a purchase is entered once the answer has cleared purchasing; play is
        // frozen until then.
        if (pendingLevel >= 0) {
            if (!purchasing) {
                enterLevel(pendingLevel, -1, -1);
                pendingLevel = -1;
            }
            return;
        }
        // Menus open only while the hero's stats[0] is above zero.
        if (player.stats[0] > 0 && Input.isPressed(4096)) {
            openMenu(0);
            return;
        }
        if (player.stats[0] > 0 && Input.isPressed(8192)) {
            openMenu(11);
            return;
        }
        // A locked controller clears input, so the hero acts on no keys.
        if (Controller.locked) {
            Input.clear();
        }
        Controller.update();
        Clock.fastForward = Clock.stopped;
        SpriteAnimator.turbo = Clock.stopped;
        player.decayStun();
        player.update();
        player.updateAnim();
        // The next link is saved before each update, as an update may release the actor.
        for (int i = firstActor; i != -1; i = nextActor) {
            nextActor = actorLinks[i];
            Actor a = actors[i];
            // Pre-decrement: a timer of 1 makes the actor leave its state on this tick, without
            // being updated.
            if (a.cooldownTimer > 0 && --a.cooldownTimer == 0) {
                a.exitState(false);
                continue;
            }
            // A spawned shot or effect given a lifetime (extraParam) goes when it runs out.
            if (a.actorId < 0 && a.extraParam > 0 && --a.extraParam == 0) {
                a.exitState(false);
                continue;
            }
            // A dying actor runs only its death update, and a knocked-back one only its knockback;
            // the others update normally.
            if (a.isActive) {
                a.updateDeath();
            } else if (a.knockedBack) {
                a.updateKnockback();
            } else {
                a.decayStun();
                a.update();
                a.updateAnim();
            }
            // A type 401 controller reacts to touching the hero only in free play, with no event,
            // not on a sequence, and with neither flag bit set.
            if (state == 4 && GameData.actorTypes[a.aiType] == 401 && activeEvent < 0 && a.sequenceIndex < 0
                    && !a.hasFlag(0x80000002) && a.checkCollisionWith(player)) {
                a.selectTarget();
            }
        }
        // Reset so later walks do not see a stale value.
        nextActor = -1;
        // An event flagged with eventIndex -1 during the walk starts after all actors have moved.
        if (activeEvent >= 0 && eventIndex == -1) {
            startEvent();
        }
        // The camera moves before streaming, so actors are brought in for the new view.
        updateCamera();
        streamActors();
        if (hasFlag((byte) 8) && Input.isPressed(16384)) {
            enterNode();
        } else if (Hero.stopped && player.stats[0] > 0) {
            exitLevel();
        } else if (Hero.stopped && player.stats[0] <= 0 && !purchasing) {
            // Raised first: the purchase screen hides this canvas at once (hideNotify).
            purchasing = true;
            SaveManager.startPurchase((byte) 1, false);
        }
    }

    private static void updateCamera() {
        // An event or script can hand the camera to another actor; otherwise it follows the hero.
        if (Camera.followTarget != null) {
            Camera.followTarget.updateCamera();
        } else {
            player.updateCamera();
        }
        Camera.updateCamera(true);
        map.updateView(Camera.cameraX, Camera.cameraY, false);
    }

    /** The hero stopped by an exit block at either end of the map goes to the level GameData names there. */
    private static void exitLevel() {
        // The left half of the map picks exit 0, the right half exit 1: at width 640, pixel 100
        // picks 0.
        int side = (player.posX >> 8) < map.tileset.pixelWidth / 2 ? 0 : 1;
        int next = GameData.levelExits[currentLevel][side];
        // -1 marks an end with no exit.
        if (next < 0) {
            return;
        }
        if ((GameData.levelFlags[next] & 8) != 0) {
            // Back on the world map, at the node that leads to the level just left.
            short[] ids = GameData.levelActors[next];
            for (int i = 0; i < ids.length; i++) {
                int at = GameData.statOffsets[ids[i]];
                // The node whose stat at offset 4 names the level just left gives the hero's
                // position at offsets 8 and 9.
                if (GameData.statValues[at + 4] == currentLevel) {
                    enterLevel(next, GameData.statValues[at + 8], GameData.statValues[at + 9]);
                    return;
                }
            }
        }
        // Otherwise the level is entered at its start, through the purchase check.
        gotoLevel(next);
    }

    /** On the world map, fire enters the level of the node the hero stands on. */
    private static void enterNode() {
        for (int i = firstActor; i != -1; i = actorLinks[i]) {
            Actor a = actors[i];
            // Node positions must equal the hero's exactly in fixed point; the node's extraParam
            // is the level it leads to.
            if (GameData.actorTypes[a.aiType] == 4 && a.posX == player.posX && a.posY == player.posY) {
                gotoLevel(a.extraParam);
                return;
            }
        }
    }

    /** Enters level; the stages past the free part ask for the stage purchase first. */
    public static void gotoLevel(int level) {
        // Levels from freeLevels on need a purchase; if startPurchase returns true, the level
        // waits in pendingLevel until the answer.
        purchasing = level >= GameData.freeLevels;
        if (purchasing && SaveManager.startPurchase((byte) 0, true)) {
            pendingLevel = level;
            return;
        }
        purchasing = false;
        enterLevel(level, -1, -1);
    }

    // ---------------------------------------------------------------- drawing

    protected void paint(Graphics g) {
        screenGraphics = g;
        // All drawing assumes a 320x240 screen.
        g.setClip(0, 0, 320, 240);
        switch (state) {
            case 0:
                drawLoading(g);
                break;
            case 2:
                drawTitle(g);
                break;
            case 4:
            // The event and service states draw the same world and HUD as play.
            case 15:
            case 16:
                drawScene(g);
                drawHud(g);
                break;
            case 6:
                EquipScreen.render(g);
                break;
            case 7:
                drawScene(g);
                GameUtil.drawDialog(g, "游戏暂停", "继续", null, 0xFFCF00, 0x8D560F);
                break;
            case 9:
                drawScene(g);
                GameUtil.drawDialog(g, UiTexts.musicOptions[musicOn ? 0 : 1], "确定", null, 0xFFCF00, 0x8D560F);
                break;
            case 23:
                fillScreen(g, 0);
                GameUtil.drawDialog(g, "游戏结束", "确定", null, 0xFFCF00, 0x8D560F);
                break;
            default:
                fillScreen(g, 0);
                break;
        }
    }

    private static void drawLoading(Graphics g) {
        fillScreen(g, 0);
        g.setColor(0xFFFFFF);
        g.drawRect(60, 150, 200, 8);
        // progress 100 gives width 200, filling the outline.
        g.fillRect(60, 150, loadProgress * 2, 8);
        g.setFont(ColorTable.font);
        GameUtil.drawLines(GameUtil.wrapText(UiTexts.tips[tipIndex], ColorTable.font, 280), 20, 180, 300, 240, 0);
    }

    private static void drawTitle(Graphics g) {
        fillScreen(g, 0x102040);
        g.setFont(ColorTable.font);
        // The rows match the row count updateTitle uses.
        String[] rows = Storage.hasSave() ? new String[]{"新游戏", "继续游戏"} : new String[]{"新游戏"};
        for (int i = 0; i < rows.length; i++) {
            g.setColor(i == titleRow ? 0xFFCF00 : 0xFFFFFF);
            g.drawString(rows[i], 160, 140 + i * 24, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The world: map, actors, hero and the screen flash; nothing is advanced. */
    public static void drawScene(Graphics g) {
        if (map == null || player == null) {
            fillScreen(g, 0);
            return;
        }
        // Actor animations draw from the actor animation set.
        Loader.activeAnims = GameData.actorAnims;
        // The shake is added only while drawing and removed afterwards, so the game never sees a
        // shaken camera.
        Camera.cameraX += Controller.shakeX;
        Camera.cameraY += Controller.shakeY;
        fillScreen(g, 0);
        map.render(g, Camera.cameraX, Camera.cameraY);
        // The clip is set again because map rendering may change it.
        g.setClip(0, 0, 320, 240);
        for (int i = firstActor; i != -1; i = actorLinks[i]) {
            actors[i].draw(g);
        }
        // On a world-map level the hero is drawn only once it has a sprite.
        if (!hasFlag((byte) 8) || player.sprite != null) {
            player.draw(g);
        }
        Camera.cameraX -= Controller.shakeX;
        Camera.cameraY -= Controller.shakeY;
        g.setClip(0, 0, 320, 240);
        // Only even flash ticks are filled, so the flash blinks.
        if (flashTime > 0 && flashTime % 2 == 0) {
            g.setColor(flashColor);
            g.fillRect(0, 0, 320, 240);
        }
    }

    private static void drawHud(Graphics g) {
        g.setClip(0, 0, 320, 240);
        // Two bars: stats[0] of stats[1], and stats[2] of stats[3].
        drawBar(g, 4, 4, player.stats[0], player.stats[1], 0xE02020);
        drawBar(g, 4, 12, player.stats[2], player.stats[3], 0x2040E0);
        Controller.drawHud(g);
    }

    private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, 80, 5);
        g.setColor(color);
        // 80 * value / max: 30 of 120 gives 20 pixels; negative values give 0, and max 0 draws no
        // fill.
        g.fillRect(x, y, max > 0 ? 80 * Math.max(0, value) / max : 0, 5);
    }

    /** Draws a one-shot animation at its position and advances it; true once it has ended (or is null). */
    public static boolean drawAnimation(Graphics g, Animation a) {
        if (a == null) {
            return true;
        }
        a.draw(g, null);
        a.advance();
        // Flag 4 marks the end; the last frame is still drawn on that call.
        return a.hasFlags(4);
    }

    public static void fillScreen(Graphics g, int color) {
        g.setClip(0, 0, 320, 240);
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
    }

    // ---------------------------------------------------------------- input

    /** One key press in absolute key-code form (keys and taps). */
    public void onKeyDown(int code) {
        // Masks raised during a tap are remembered, so pointerReleased can let them go.
        int mask = keyMask(code);
        if (touching) {
            touchMasks |= mask;
        }
        Input.keyDown(mask);
        // While a purchase answer waits, the key (or tapped soft key) goes to SaveManager too; a
        // purchase it applies or rolls back then drops the key state (Input.release).
        if (purchasing) {
            // Cleared before the call, so only one key reaches SaveManager per purchase.
            purchasing = false;
            SaveManager.handleAction(code);
        }
    }

    /**
     * Codes 1 to 7 are small direction and action codes (a tap sends 5); listed number keys map to
     * their own bits; other codes give 0 and press nothing.
     */
    private static int keyMask(int code) {
        switch (code) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 4;
            case 4: return 8;
            case 5: return 16384;
            case 6: return 4096;
            case 7: return 8192;
            case Canvas.KEY_NUM1: return 32;
            case Canvas.KEY_NUM3: return 64;
            case Canvas.KEY_NUM7: return 256;
            case Canvas.KEY_STAR: return 1024;
            case Canvas.KEY_POUND: return 2048;
            default: return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        // Math.abs folds negative codes, so -6 matches case 6.
        onKeyDown(Math.abs(keyCode));
    }

    protected void keyReleased(int keyCode) {
        Input.keyUp(keyMask(Math.abs(keyCode)));
    }

    protected void pointerPressed(int x, int y) {
        // touching is set for the whole handling, so any onKeyDown it causes records its mask for
        // release.
        touching = true;
        if (state == 6) {
            // Maps the 320x240 screen onto a 240x320 layout space: x 320 gives 240, y 240 gives
            // 320.
            EquipScreen.handleTouch(x * 240 / 320, y * 320 / 240);
        } else if (player != null && state != 0) {
            player.handleTouch(x * 240 / 320, y * 320 / 240);
        } else {
            // While loading or with no hero, a tap counts as code 5, mask 16384.
            onKeyDown(5);
        }
        touching = false;
    }

    protected void pointerReleased(int x, int y) {
        // Releases every key the tap raised, then forgets them.
        Input.keyUp(touchMasks);
        touchMasks = 0;
    }

    protected void hideNotify() {
        // Hiding during play pauses into state 7, except while a purchase screen is up.
        if (state == 4 && !purchasing) {
            setState(7);
        }
    }
}
