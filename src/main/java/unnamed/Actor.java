/*
 * Models one game object whose position, velocity and acceleration are kept in fixed point with 8
 * fractional bits, and whose persistent fields live in the shared GameData.statValues table at an
 * offset chosen by actorId. An actor is bound to a slot with enterState, which loads its fields
 * from that table; reset builds its sprite, registers it and runs one update; exitState writes the
 * flags back and releases the slot. Each tick, update runs status effects, pending hits and
 * frame-driven pushes, and moveStep sweeps the hitbox across the 16-pixel tile grid, snaps onto
 * slopes and probes neighbouring tiles into the contact booleans. Other methods handle scripted
 * keyframe playback, camera centering, damage and levelling, and floating text. The static rectA
 * and rectB scratch rectangles are shared by all actors, so their contents are only valid until
 * the next method that fills them.
 */
package unnamed;

import java.util.Vector;

import game.GameState;
import game.GameUtil;
import game.Item;
import javax.microedition.lcdui.Graphics;

/**
 * Pixel values are recovered from posX, posY and velocities with ">> 8" and tile indices from
 * pixels with ">> 4" or "/ 16", so one tile is 16 pixels and one pixel is 256 units.
 */
public class Actor
{
    /**
     * When true, entering action 4 sets cooldownTimer to 50; while cooldownTimer is positive,
     * exitState only sets flags and returns without releasing the slot.
     */
    public boolean triggersCooldown = false;
    public short cooldownTimer = 0;
    
    
    /**
     * Created by reset from GameData.animTable[typeId] and released by clearTarget; fillBounds,
     * bounce, setAction and the hit helpers read it without a null check, so they need a live
     * sprite.
     */
    public Animation sprite;
    /**
     * Slot in GameState's actor arrays, or -1 when the actor is not in a state; enterState refuses
     * while it is non-negative and cancelState sets it back to -1.
     */
    public int stateId;
    /**
     * Row in GameData.statOffsets used by getStat and writeStat; negative for spawned copies,
     * whose reads fall back to sourceId and whose writes are dropped.
     */
    public int actorId;
    public int aiType;
    public int groupId;
    /**
     * Template index recorded by spawn so that getStat can read the template's row when actorId is
     * negative.
     */
    private int  sourceId = -1;
    /**
     * Positions in 8.8 fixed point; prevPosX and prevPosY are copied from the current position by
     * reset.
     */
    public int posX, posY, prevPosX, prevPosY;
    /**
     * Per-tick velocity and per-tick change of velocity, both 8.8; every integration step passes
     * them through scaleSpeed, which divides by 3 in fast-forward.
     */
    public int velX, velY, accelX, accelY;
    public int extraParam;
    /**
     * Stored into stat 3 by setAction before the old value moves to prevAction.
     */
    public int action;
    public int typeId;
    public int animId;
    /**
     * While positive, tryHit, takeDamage and tryStartStatus do nothing; decayStun lowers it by one
     * per call and floors it at 0.
     */
    public int hitStun;
    public boolean moving;
    /**
     * Scratch rectangles {left, top, right, bottom} in pixels shared by every actor; collidesWith,
     * canHit, checkCollision, moveStep, updateAttachment, interact, draw and getActorByIndex all
     * overwrite them, so a value read after another such call is stale.
     */
    public static short [] rectA = new short[4], rectB = new short[4];
    /**
     * Bit set; addFlags, removeFlags and hasFlag mask their argument with 0x3fffffff, so the two
     * top bits of any flag constant are ignored. Bit 1 means facing left; bits 0 to 7 and
     * 0x30000000 are what exitState and selectTarget persist into stat 2.
     */
    public int flags;
    public int resetCounter;
    /**
     * While true, updateKnockback keeps moving the actor and updating the camera; it is cleared
     * once knockbackX and knockbackY have both run down to 0.
     */
    public boolean knockedBack;
    /**
     * Remaining knockback distance in 8.8 units, reduced by the absolute velocity each
     * updateKnockback call.
     */
    public int knockbackX;
    public int knockbackY;
    /**
     * Marks a running timed animation handled by updateDeath; clearing it lowers
     * ActorRegistry.pauseCount by one.
     */
    public boolean isActive;
    /**
     * Animation played by updateDeath after the repeats finish, but only when loopAnim is true;
     * otherwise the last frame is held.
     */
    public int nextAnim;
    /**
     * Animation that updateDeath starts once delayCounter reaches 0; only values above 0 are
     * played.
     */
    public int pendingAnim;
    /**
     * Ticks to wait in updateDeath before pendingAnim starts; set to -1 when it starts so it is
     * not started twice.
     */
    public int delayCounter;
    /**
     * Number of completions (sprite flag 4) updateDeath waits for before ending the sequence.
     */
    public int repeatCount;
    public boolean loopAnim;
    public boolean movingDown;
    
    /**
     * Runtime values indexed by number: damage and healing change [0] and clamp it to [0,
     * stats[1]], [2] is clamped to [0, stats[3]], [4] adds to outgoing damage, [5] reduces
     * incoming damage, [6] is a percent for a doubled hit, [11] is the experience needed, [19] the
     * level, [35] accumulated experience, [37] the StatTable row, and [25]/[26] the current and
     * previous action.
     */
    public int[] stats = new int[38];
    /**
     * Zeroed by reset; spawned drops carry an item id in [0] and a count in [1], and summoned
     * copies carry a value in [0].
     */
    public int[] tempStats = new int[23];
    boolean initialized;
    
    /**
     * Returned by readBounds for a negative id instead of filling the caller's array; it is
     * shared, so writing into the returned array changes every later result.
     */
    private static short[] zeroRect =
    {
        0, 0, 0, 0
    };
    private int prevAction;
    /**
     * Row of GameData.frameTable[GameState.activeEvent] that updateFrames plays; -1 means no
     * scripted sequence.
     */
    public int sequenceIndex;
    /**
     * Cursor into the current row's 9-byte keyframes; it persists between updateFrames calls so
     * the search starts where the last one ended.
     */
    public int keyframeIndex = 0;
    public byte[][] frameDataA;
    public byte[][] frameDataB;
    public short sizeY;
    public short layer = 0;
    public byte[] animData;
    public boolean isProtected;
    /**
     * One-shot camera override shared by all actors; updateCamera clears it after use unless one
     * of its lock bits is set.
     */
    public static int pendingCameraMode;
    /**
     * Camera mode of this actor, used for the low byte and second byte when pendingCameraMode
     * leaves them zero.
     */
    public int defaultCameraMode;
    /**
     * Fixed centre used by the camera lock bits in updateCamera; restPosY below serves the same
     * role vertically.
     */
    public static int restPosX;
    public static int restPosY;
    /**
     * Kept between calls because some camera modes leave the vertical centre unchanged.
     */
    private int cameraCenterY;
    /**
     * Displacement for the current moveStep in 8.8 units; it is computed, applied and reset to 0
     * within moveStep, and updateAttachment may set pendingMoveY before it.
     */
    private int pendingMoveX;
    private int pendingMoveY;
    /**
     * Body box in pixels filled at the start of each collision step; newBounds is the same box
     * with its leading edges moved.
     */
    private short[] bounds;
    /**
     * Optional limits on the leading edges checked only while hasClampBounds is true; resetBounds
     * widens them to nearly the full short range and turns the check off after each use.
     */
    private short[] clampBounds;
    private boolean hasClampBounds;
    /**
     * Bits read by moveStep: 0x1000000 enables tile collision, 0x1 probes 20 pixels down when not
     * moving vertically, 0x8 cancels the step when that probe finds nothing, 0x10 shortens both
     * axes in proportion on a hit, and 0x20 freezes position and velocity.
     */
    public int moveFlags;
    /**
     * Extra horizontal velocity added for one moveStep only; moveStep, resetPhysics and stopStatus
     * clear it.
     */
    public int pushVelX;
    private int pushAccumulator;
    /**
     * Result bits of the last moveStep: 0x1 probe active, 0x2 probe found no ground, 0x4
     * horizontal block, 0x8 vertical block or ground snap, 0x40 or 0x80 slope mirroring, and 0x100
     * for the two-tile slopes.
     */
    private int collisionFlags;
    /**
     * movedBounds and oldBounds hold the swept and starting boxes as ints so moveStep can take the
     * leading-edge difference.
     */
    private int[] movedBounds;
    private int[] oldBounds;
    private short[] newBounds;
    /**
     * Contact booleans derived from the tile probe in moveStep and from updateAttachment;
     * clearCollisionFlags resets them all before each probe.
     */
    public boolean blockedByObject;
    public boolean blockedInFront;
    public boolean onLedge;
    public boolean touchesWall;
    public boolean touchesWallTop;
    public boolean touchesCeiling;
    public boolean touchesTile;
    public boolean touchesSpike;
    public boolean groundInFront;
    public boolean groundBehind;
    public boolean parentInFront;
    private boolean touchesBottom;
    /**
     * Set from a tile 11 under the feet: the direction away from a non-solid neighbour, otherwise
     * the facing direction.
     */
    private int wallDirection;
    /**
     * Masks over tile numbers: tile t matches when (1 << t) & mask is non-zero. The side mask
     * covers tiles 10, 11, 15 and 16, the down mask adds tile 7, and the up mask is tile 17 alone,
     * which blocks only while moving down.
     */
    private static int moveMaskUp = 131072;
    private static int moveMaskDown = 101504;
    private static int moveMaskSide = 101376;
    /**
     * Indexed by box side (0 left, 1 top, 2 right, 3 bottom). A blocked min side snaps to the
     * first pixel after the tile, (tile + 1) * 16; a blocked max side snaps to the last pixel
     * before it, tile * 16 - 1. Moving right into column 5 stops the right edge at 79.
     */
    private static final short[] edgeTileOffset =
    {
        1, 1, 0, 0
    };
    private static final short[] edgePixelOffset =
    {
        0, 0, -1, -1
    };
    /**
     * Five values written by fillHitData and read by update when the pending-hit flag is set:
     * reaction animation, frame pause, signed push in pixels, damage and direction. All start as
     * 255 before each fill.
     */
    private int[] hitData;
    /**
     * Direction used for frame-driven pushes; 0 means use the facing direction, and setAnim resets
     * it to 0.
     */
    private int hitDirection;
    boolean wasHit;
    /**
     * Each is 10 for a contact found by updateAttachment in that direction and -1 otherwise.
     */
    private byte contactLeft, contactTop, contactRight, contactBottom;
    /**
     * Which parent sides updateAttachment may snap to: 0x1 underside while rising, 0x2 top while
     * falling, and 0x4 or 0x8 the sides relative to facing.
     */
    public int collisionMask;
    /**
     * Actor this one is attached to; clearTarget unlinks every actor whose parent is this one.
     */
    public Actor parent;
    Animation effectSprite;
    boolean statsChanged;
    private static byte[] emptyData =
    {
        2
    };
    /**
     * Floating texts stored as String[3] of {text, age, style}; drawMessages ages and removes
     * them.
     */
    Vector messages = new Vector();
    /**
     * Identifier of the current speech bubble, or -1 for none.
     */
    private int speechId = -1;
    private Animation speechSprite;
    public boolean dodged;
    public short dodgeChance;
    boolean hasTriggered;
    /**
     * Two status slots; only one may be active at a time. Slot 0 locks the actor with flag
     * 0x2000000 and animation 19, and slot 1 deals statusValue damage every 14 ticks. statusTimer
     * counts ticks.
     */
    public boolean[] hasStatus = new boolean[2];
    private int[] statusTimer = new int[2];
    private int[] statusValue = new int[2];
    private Animation statusSprite;
    /**
     * Size of lowHpSpawns; spawnAtLowHp reads only entry 0.
     */
    private static byte maxLowHpSpawns = 5;
    public int[] lowHpSpawns = new int[maxLowHpSpawns];
    /**
     * spawnAtLowHp fires once stats[0] falls to or below this shared value.
     */
    public static short deathThreshold;

    static
    {
        // map names, kept in a local that is never read
        String[] mapNames = {"\u6881\u5c71\u5c71\u5be8", "\u6881\u5c71\u5c71\u9053", "\u7384\u6676\u6d1e\u897f",
                "\u7384\u6676\u6d1e\u4e1c", "\u77f3\u78a3\u6751", "\u90ca\u5916", "\u9ed1\u98ce\u6797\u897f",
                "\u9ed1\u98ce\u6797\u4e1c", "\u4e71\u77f3\u5c97\u897f", "\u4e71\u77f3\u5c97\u4e1c",
                "\u6e05\u98ce\u5be8", "\u9f99\u51e4\u7a74", "\u5c18\u98ce\u8425\u897f", "\u5c18\u98ce\u8425\u4e1c",
                "\u6458\u661f\u5cad\u4e1c", "\u6458\u661f\u5cad\u897f", "\u5343\u5e7d\u6d1e\u897f",
                "\u5343\u5e7d\u6d1e\u4e1c", "\u5927\u5730\u56fe"};
    }

    /**
     * Per-instance scratch arrays are allocated once here so moveStep and fillHitData never
     * allocate during a tick.
     */
    public Actor ()
    {
        bounds = new short[4];
        clampBounds = new short[4];
        movedBounds = new int[4];
        oldBounds = new int[4];
        newBounds = new short[4];
        hitData = new int[5];
    }

    /**
     * Prepares an actor that enterState or spawn has just filled: it clears motion and per-use
     * state, builds the sprite if needed, starts animId, registers the actor and runs one update.
     */
    public void reset()
    {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.hitStun = 0;
        this.resetCounter = 0;
        // Flag 0x400000 must be set before setAnim so the first frame's four bytes seed velX,
        // velY, accelX and accelY.
        addFlags(0x40400000);
        this.prevPosX = this.posX;
        this.prevPosY = this.posY;
        this.moving = false;
        this.knockedBack = false;
        this.isActive = false;
        this.movingDown = false;
        this.hasTriggered = false;
        this.wasHit = false;
        // A sprite left from an earlier use is kept; a negative typeId leaves the actor without
        // one, and setAnim then only prints a diagnostic.
        if (this.sprite == null && this.typeId != -1)
        {
            this.sprite = new Animation(GameData.animTable[this.typeId], this.posX >> 8, this.posY >> 8);
        }
        // Clears values such as the drop item and count so nothing carries over from an earlier
        // use of this instance.
        for (int i = 0; i < this.tempStats.length; i++)
        {
            this.tempStats[i] = 0;
        }
        // Drops any scripted sequence and any attachment before the first update.
        this.sequenceIndex = -1;
        this.parent = null;
        this.messages.removeAllElements();
        setAnim(this.animId);
        ActorRegistry.add(this);
        addFlags(0x40080000);
        this.initialized = true;
        stopAllStatus();
        // One update runs right away, so a pending hit or a status timer set before reset is
        // processed here.
        update();
    }

    /**
     * Returns false and keeps the state when the actor is not in one, when an event is running and
     * this actor plays a sequence, or when flag 0x100 is set; otherwise only stateId is cleared.
     */
    public final boolean cancelState() 
    {
        if (this.stateId < 0)
        {
            return false;
        }
        if (GameState.activeEvent >= 0 && this.sequenceIndex >= 0)
        {
            return false;
        }
        if (hasFlag(0x80000100))
        {
            return false;
        }
        this.stateId = -1;
        return true;
    }
    
    /**
     * Binds the actor to a slot. With a non-negative id it loads flags, type, extra parameter,
     * position (stats 8 and 9 in pixels, shifted into 8.8), group, animation and action from the
     * shared table and maps aiType to typeId.
     */
    public final boolean enterState(int state, int id, boolean force)
    {
        if (this.stateId >= 0)
        {
            return false;
        }
        this.actorId = id;
        if (this.actorId >= 0)
        {
            this.flags = getStat(2);
            // Flag 2 is set by exitState and selectTarget, so without force an actor that already
            // finished is not re-entered; actorId and flags are already overwritten when this
            // returns false.
            if (!force && this.hasFlag(0x80000002))
            {
                return false;
            }
            this.aiType = getStat(0);
            this.extraParam = getStat(4);
            this.posX = getStat(8) << 8;
            this.posY = getStat(9) << 8;
            this.groupId = getStat(5);
            this.typeId = GameData.typeIds[this.aiType];
            this.animId = getStat(7);
            this.action = getStat(3);
        }
        else
        {
            // Direct assignment, so the top bit of this constant is kept in flags; the bits that
            // flag tests see are 4 and 8.
            this.flags = 0x8000000c;
        }
        this.stateId = state;
        return true;
    }
    
    /**
     * Removes every reference to this actor as a parent, walking the actor list from
     * GameState.firstActor through GameState.actorLinks, then releases the sprite; afterwards any
     * method that reads sprite.coords fails until reset builds a new one.
     */
    public final void clearTarget() 
    {
        if (this.parent != null)
        {
            this.parent = null;
        }
        if (GameState.player.parent == this)
        {
            GameState.player.parent = null;
        }
        for (int index = GameState.firstActor; index != -1; index = GameState.actorLinks[index])
        {
            Actor other;
            if ((other = GameState.actors[index]).parent == this)
            {
                other.parent = null;
            }
        }
        if (this.sprite != null)
        {
            this.sprite.release();
            this.sprite = null;
        }
    }

    /**
     * Takes the actor out of its slot and stores its persistent flags; it does nothing when
     * stateId is already negative.
     */
    public final void exitState(boolean force)
    {
        if (this.stateId < 0)
        {
            return;
        }
        // While the cooldown runs the slot is kept; flags 0x200000 and 4 are set and 8 cleared
        // instead.
        if (this.cooldownTimer > 0)
        {
            this.addFlags(0x40200000);
            this.addFlags(4);
            this.removeFlags(0x80000008);
            return;
        }
        // Flag 2 makes a later enterState without force refuse this actor, and 0x80 is added
        // alongside it.
        this.addFlags(0x80000080);
        this.removeFlags(0x80000100);
        this.addFlags(0x80000002);
        this.velX = 0;
        if (this.actorId >= 0)
        {
            this.writeStat((short)2, this.flags & 0x300000ff);
        }
        // The next link is read before releaseActor because releasing the slot may change
        // GameState.actorLinks for it.
        int state = this.stateId;
        int next = GameState.actorLinks[state];
        if (GameState.releaseActor(this.stateId) != null)
        {
            this.clearTarget();
            // If an iteration over the actor list was about to visit this slot, its cursor moves
            // on to the saved next slot so iteration continues after removal.
            if (GameState.nextActor == state)
            {
                GameState.nextActor = next;
            }
        }
        // Written again after clearTarget so the stored flags match the final value; writeStat
        // ignores it for actors with a negative actorId.
        this.writeStat((short)2, this.flags & 0x300000ff);
    }
    
    /**
     * Only the low byte of stat is used, so 16405 writes slot 21; the value is narrowed to short.
     */
    public final void writeStat(short stat, int value)
    {
        if (this.actorId < 0)
        {
            return;
        }
        if (this.actorId >= 0)
        {
            GameData.statValues[(stat & 0xff) + GameData.statOffsets[this.actorId]] = (short)value;
        }
    }
    
    /**
     * Same write as writeStat for any actor row; negative ids are ignored.
     */
    public static void writeStatOf(int id, short stat, int value) 
    {
        if (id < 0)
        {
            return;
        }
        GameData.statValues[(stat & 0xff) + GameData.statOffsets[id]] = (short)value;
    }
    
    /**
     * True only when every bit of the masked flag is set; a flag whose masked value is 0, such as
     * 0x80000000, is always reported as set.
     */
    public final boolean hasFlag(int flag)
    {
        flag &= 0x3fffffff;
        if ((this.flags & flag) == flag)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Positive turns right, negative turns left, and 0 leaves facing unchanged; the sprite's
     * direction follows when a sprite exists.
     */
    public final void faceDirection(int dir)
    {
        if (dir >= 0)
        {
            if (dir > 0)
            {
                removeFlags(0x80000001);
                if (sprite != null)
                {
                    this.sprite.setDirection(1);
                }
            }
        }
        else
        {
            addFlags(0x80000001);
            if (this.sprite != null)
            {
                this.sprite.setDirection(-1);
            }
        }
    }
    
    /**
     * Uses the 8.8 x difference, so an actor at the same x keeps its facing.
     */
    public final void faceToward(Actor other)
    {
        faceDirection(other.posX - this.posX);
    }
    
    public final int facing()
    {
        if (hasFlag(0x80000001))
        {
            return -1;
        }
        return 1;
    }
    
    /**
     * Only exactly 1 maps to 1; every other value, including 0 and 2, maps to -1.
     */
    public static int sign(int dir) 
    {
        if (dir == 1)
        {
            return 1;
        }
        return -1;
    }
    
    /**
     * Takes pixel coordinates and stores them in 8.8.
     */
    public final void setPosition(int x, int y) 
    {
        this.posX = (x << 8);
        this.posY = (y << 8);
    }
    
    /**
     * Subtraction binds tighter than XOR. With facing 1, (dx ^ 1) is negative when other is to the
     * right; with facing -1, (dx ^ -1) is ~dx, negative when other is to the left or at the same
     * x.
     */
    public final boolean isFacing(Actor other) 
    {
        if ((this.posX - other.posX ^ this.facing()) < 0)
        {
            return true;
        }
        return false;
    }
    
    public final void addFlags(int flags)
    {
        this.flags |= (flags & 0x3fffffff);
    }
    
    public final void removeFlags(int flags) 
    {
        this.flags &= ~(flags & 0x3fffffff);
    }
    
    /**
     * Tests the type-wide bits in GameData.actorFlags for this actor's aiType; true when any
     * requested bit is present.
     */
    public final boolean hasAttribute(int attr) 
    {
        if ((GameData.actorFlags[this.aiType] & attr) != 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Compares both body boxes in world pixels.
     */
    public final boolean collidesWith(Actor other)
    {
        fillBounds(1, rectA);
        other.fillBounds(1, rectB);
        return GameUtil.rectsIntersect(rectA, rectB);
    }
    
    /**
     * Copies the four stored bounds at stats 10 to 13 of row id into bounds; for a negative id the
     * array is left untouched and zeroRect is returned.
     */
    public static short[] readBounds(int id, short[] bounds) 
    {
        if (id < 0)
        {
            return zeroRect;
        }
        System.arraycopy(GameData.statValues, GameData.statOffsets[id] + 10, bounds, 0, 4);
        return bounds;
    }
    
    /**
     * Index is masked to its low byte; a spawned copy reads its template's row, and an actor with
     * neither id reads 0.
     */
    public final short getStat(int index) 
    {
        if (this.actorId < 0)
        {
            if (this.sourceId < 0)
            {
                return 0;
            }
            return GameData.statValues[(index & 0xff) + GameData.statOffsets[this.sourceId]];
        }
        return GameData.statValues[(index & 0xff) + GameData.statOffsets[this.actorId]];
    }
    
    /**
     * Side 1 copies the body box from sprite.coords[0..3], any other side the attack box from
     * coords[4..7]; both are relative to the origin and shifted to world pixels.
     */
    public final void fillBounds(int side, short[] bounds)
    {
        int offset;
        if (side == 1)
        {
            offset = 0;
        }
        else
        {
            offset = 4;
        }
        System.arraycopy(this.sprite.coords, offset, bounds, 0, 4);
        GameUtil.offsetRect(bounds, this.posX >> 8, this.posY >> 8);
    }

    /**
     * Records the new action in stat 3 and in stats 25 and 26, clears the sprite's low four flags,
     * and for action 4 grants one-time rewards and starts the cooldown. Returns false only for -1.
     */
    public boolean setAction(int newAction)
    {

        if (newAction == -1)
        {
            return false;
        }
        writeStat((short)3, newAction);
        this.prevAction = this.action;
        this.action = newAction;
        this.sprite.clearFlags(15);

        short previous = (short)this.prevAction;
        short current = (short)this.action;
        this.stats[25] = current;
        this.stats[26] = previous;
        
        this.resetCounter = 0;
        // getStat keeps only the low byte of its index, so 16405 reads stat 21, 16404 stat 20,
        // 16399 stat 15, 16406 stat 22, 16400 stat 16, 16401 stat 17, 16402 stat 18, 16403 stat 19
        // and 16407 stat 23.
        if (newAction == 4)
        {
            rewards:
            {
                // hasTriggered makes the rewards happen at most once between resets, even if
                // action 4 is entered again.
                if (this.hasAttribute(128) && !this.hasTriggered)
                {
                    this.hasTriggered = true;
                    short bonus;
                    if ((bonus = this.getStat(16405)) > 0)
                    {
                        GameState.player.stats[36] += bonus;
                    }
                    short exp;
                    if ((exp = this.getStat(16404)) > 0)
                    {
                        GameState.player.addExp(exp);
                    }
                    int roll;
                    // One roll decides both the summon (against stat 15) and the drop (against
                    // stat 17); with a roll of 30, stat 15 at 50 and stat 17 at 20 the summon
                    // happens and the drop does not.
                    if ((roll = GameUtil.randomInt(0, 100)) < this.getStat(16399))
                    {
                        short summonType = this.getStat(16406);
                        short summonCount = this.getStat(16400);
                        if (summonType >= 0 && summonCount > 0)
                        {
                            Actor template;
                            // The summoned type must exist as an actor to act as a template; when
                            // it cannot be created the labelled block is left, skipping the drop,
                            // but the cooldown below still starts.
                            if ((template = findOrCreate(summonType, true)) == null)
                            {
                                break rewards;
                            }
                            // The template's stat 15 is copied to its tempStats[0] and then into
                            // each spawned copy.
                            template.tempStats[0] = template.getStat(16399);
                            for(int i = 0; i < summonCount; i++)
                            {
                                Actor minion;
                                if ((minion = spawn(summonType, this.posX, this.posY, this.facing() == -1)) != null)
                                {
                                    minion.tempStats[0] = template.tempStats[0];
                                    // Copies scatter: velX up to 5 pixels per tick either way, an
                                    // upward velY of 9 to 16 pixels per tick, and gravity of 512,
                                    // which is 2 pixels per tick squared.
                                    minion.velX = GameUtil.randomInt(-5, 5) << 8;
                                    minion.velY = GameUtil.randomInt(-16, -9) << 8;
                                    minion.accelY = 512;
                                }
                            }
                        }
                    }
                    if (roll < this.getStat(16401))
                    {
                        short dropType = this.getStat(16407);
                        short itemCount = this.getStat(16403);
                        short itemId = this.getStat(16402);
                        Actor drop = null;
                        if (dropType >= 0)
                        {
                            // A drop is spawned only when stat 23 names a type; its tempStats
                            // carry the item id and count.
                            drop = spawn(dropType, this.posX, this.posY, this.facing() == -1);
                        }
                        if (drop != null)
                        {
                            drop.tempStats[0] = itemId;
                            drop.tempStats[1] = itemCount;
                            Item.create(itemId, itemCount);
                        }
                    }
                }
            }
            if (this.triggersCooldown)
            {
                this.cooldownTimer = 50;
            }
        }
        return true;
    }
    
    /**
     * Applies the action at once; force is ignored and true is returned even when setAction
     * rejected -1.
     */
    public boolean setActionDelayed(int newAction, boolean force)
    {
        setAction(newAction);
        return true;
    }
    
    /**
     * Starts animation anim on the sprite at the current position and facing. While flag 0x400000
     * is set, the new frame's first four bytes become velocity and acceleration in whole pixels,
     * mirrored when facing left.
     */
    public final void setAnim(int anim) 
    {
        this.animId = anim;
        // animId is recorded even when there is no sprite or level, so a later call can still use
        // it.
        if (this.sprite == null || this.sprite.level == null)
        {
            System.out.println("actorID>>>" + this.actorId + " , aiID>>>" + GameData.actorTypes[this.aiType]+">>>>的动画数据为null");
            return;
        }
        // Flag 0x1000000 freezes the body: the animation is not changed, but animId is already
        // updated.
        if (this.hasFlag(0x41000000))
        {
            return;
        }
        this.sprite.setDirection(this.facing());
        this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
        // A failure inside play is printed and ignored, so the motion bytes below are read from
        // whatever frame the sprite now shows.
        try
        {
            sprite.play(anim);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (this.hasFlag(0x40400000))
        {
            byte[] frame = this.sprite.getFrameBytes();
            // Frame bytes {3, -8, 0, 1} facing left give velX -768, velY -2048, accelX 0 and
            // accelY 256.
            this.velX = frame[0] << 8;
            this.velY = frame[1] << 8;
            this.accelX = frame[2] << 8;
            this.accelY = frame[3] << 8;
            if (this.hasFlag(0x80000001))
            {
                this.velX = -this.velX;
                this.accelX = -this.accelX;
            }
        }
        // Re-sets 0x400000, so the next setAnim also loads motion unless something clears the flag
        // in between.
        this.addFlags(0x40400000);
        this.hitDirection = 0;
        
        if(this == GameState.player)
        {
            GameState.player.tag = 5;
        }
    }
    
    /**
     * Advances the status sprite even while flag 0x1000000 freezes the body sprite; nothing
     * advances in game state 16.
     */
    public final void updateAnim()
    {
        if (GameState.state == 16)
        {
            return;
        }
        if (this.sprite == null)
        {
            return;
        }
        if (this.statusSprite != null)
        {
            this.statusSprite.advance();
        }
        if (this.hasFlag(0x41000000))
        {
            return;
        }
        this.sprite.advance();
    }
    
    /**
     * Makes this actor the target of the event found for its actorId, but only while the player's
     * stats[0] is positive. A previous target other than this one loses its sequence and leaves
     * its slot first.
     */
    public final void selectTarget() 
    {
        if (GameState.player.stats[0] > 0)
        {
            if (GameState.eventTarget != null && GameState.eventTarget != this)
            {
                GameState.eventTarget.sequenceIndex = -1;
                GameState.eventTarget.exitState(false);
            }
            // Flag 2 is persisted at once, so enterState without force will not reload this actor
            // later.
            this.addFlags(0x80000002);
            if (this.actorId >= 0)
            {
                this.writeStat((short)2, this.flags & 0x300000ff);
            }
            GameState.activeEvent = GameState.findEvent(this.actorId);
            GameState.eventActor = this.actorId;
            GameState.eventTarget = this;
            GameState.eventIndex = -1;
        }
    }
    
    /**
     * Plays this actor's row of the active event. Keyframes are 9 bytes: start index (bytes 0 and
     * 1), animation code (byte 2), x (4 and 5), y (6 and 7) and flags (8). The loop moves
     * keyframeIndex to the keyframe covering GameState.eventIndex, applies it on its start index,
     * then interpolates or integrates motion.
     */
    public final void updateFrames() 
    {
        byte[] keyframes;
        final int count = (keyframes = GameData.frameTable[GameState.activeEvent][this.sequenceIndex]).length / 9;
        int offset;
        while (true)
        {
            offset = this.keyframeIndex * 9;
            byte keyFlags = keyframes[offset + 8];
            // The keyframe applies when the current event index equals its start; its effects run
            // only on ticks where eventCounter is a multiple of 3, three ticks per event index.
            if (GameState.eventIndex == GameUtil.makeShort(keyframes[offset], keyframes[offset + 1]))
            {
                if (GameState.eventCounter % 3 == 0)
                {
                    // Key flag 2 clears actor flag 8 and its absence sets it; key flag 1 sets
                    // facing left and its absence clears it.
                    if ((keyFlags & 2) == 2)
                    {
                        this.removeFlags(0x80000008);
                    }
                    else
                    {
                        this.addFlags(0x80000008);
                    }
                    if ((keyFlags & 1) == 1)
                    {
                        this.addFlags(0x80000001);
                    }
                    else
                    {
                        this.removeFlags(1);
                    }
                    // Key flag 8 ends this actor's sequence without leaving the slot; key flag 4
                    // ends it and leaves the slot unless this is the event's own actor.
                    if ((keyFlags & 8) == 8)
                    {
                        this.sequenceIndex = -1;
                        return;
                    }
                    if ((keyFlags & 4) == 4 && this.actorId != GameState.eventActor)
                    {
                        this.sequenceIndex = -1;
                        this.exitState(false);
                        return;
                    }
                    final int code = (keyframes[offset + 2] & 0xff);
                    this.posX = (GameUtil.makeShort(keyframes[offset + 4], keyframes[offset + 4 + 1]) << 8);
                    this.posY = (GameUtil.makeShort(keyframes[offset + 6], keyframes[offset + 6 + 1]) << 8);
                    // For actors of type 401 the code also drives the Controller: 1 and 2 lock and
                    // unlock it, 9, 10 and 11 set modes 1, 2 and 0, and any other code except 12
                    // and 13 ends the event when typeId is 3.
                    if (GameData.actorTypes[this.aiType] == 401)
                    {
                        if (code == 1)
                        {
                            Controller.setLocked(true);
                        }
                        else if (code == 2)
                        {
                            Controller.setLocked(false);
                        }
                        else if (code == 9)
                        {
                            Controller.setMode(1);
                        }
                        else if (code == 10)
                        {
                            Controller.setMode(2);
                        }
                        else if (code == 11)
                        {
                            Controller.setMode(0);
                        }
                        else if (code != 12 && code != 13 && this.typeId == 3)
                        {
                            GameState.endEvent();
                        }
                    }
                    this.setAnim(code);
                    break;
                }
                break;
            }
            else
            {
                // Searching stops when the index is past the last keyframe's start (compared
                // unsigned) or strictly between the current and next starts.
                if (GameState.eventIndex > (GameUtil.makeShort(keyframes[keyframes.length - 9], keyframes[keyframes.length - 9 + 1]) & 0xFFFF) || GameState.eventIndex > GameUtil.makeShort(keyframes[offset], keyframes[offset + 1]) && GameState.eventIndex < GameUtil.makeShort(keyframes[offset + 9], keyframes[offset + 1 + 9]))
                {
                    break;
                }
                // Before the current keyframe the cursor steps back; moving before the first
                // keyframe clears flag 8, resets the cursor to 0 and skips motion for this call.
                if (GameState.eventIndex < GameUtil.makeShort(keyframes[offset], keyframes[offset + 1]))
                {
                    if (--this.keyframeIndex < 0)
                    {
                        this.removeFlags(0x80000008);
                        this.keyframeIndex = 0;
                        return;
                    }
                }
                else
                {
                    if (GameState.eventIndex < GameUtil.makeShort(keyframes[offset + 9], keyframes[offset + 1 + 9]))
                    {
                        continue;
                    }
                    ++this.keyframeIndex;
                }
            }
        }
        // Interpolation uses ticks: span is the gap between the two starts times 3. Keyframes at
        // indices 10 (x 100) and 14 (x 140) give span 12; at eventCounter 36, step is 6 and x
        // becomes 100 + 40 * 6 / 12 = 120.
        if (this.velX == 0 && this.velY == 0 && this.accelX == 0 && this.accelY == 0)
        {
            // no own motion: interpolate between the current and the next keyframe
            if ( this.keyframeIndex < count - 1)
            {
                final short x0 = GameUtil.makeShort(keyframes[offset + 4], keyframes[offset + 4 + 1]);
                final short y0 = GameUtil.makeShort(keyframes[offset + 6], keyframes[offset + 6 + 1]);
                final short x1 = GameUtil.makeShort(keyframes[offset + 4 + 9], keyframes[offset + 4 + 9 + 1]);
                final short y1 = GameUtil.makeShort(keyframes[offset + 6 + 9], keyframes[offset + 6 + 9 + 1]);
                final int span = (GameUtil.makeShort(keyframes[offset + 9], keyframes[offset + 1 + 9]) - GameUtil.makeShort(keyframes[offset], keyframes[offset + 1])) * 3;
                final int step = GameState.eventCounter - GameUtil.makeShort(keyframes[offset], keyframes[offset + 1]) * 3;
                this.posX = (x0 + (x1 - x0) * step / span << 8);
                this.posY = (y0 + (y1 - y0) * step / span << 8);
            }
        }
        else
        {
            // Here velocity is updated before position, unlike applyVelocity and moveStep, which
            // move first and then accelerate.
            this.velX += scaleSpeed(this.accelX);
            this.velY += scaleSpeed(this.accelY);
            this.posX += scaleSpeed(this.velX);
            this.posY += scaleSpeed(this.velY);
        }
    }
    
    /**
     * Integer division truncates toward zero: 256 becomes 85, -256 becomes -85, and values from -2
     * to 2 become 0.
     */
    private static int scaleSpeed(int value)
    {
        if (Clock.fastForward)
        {
            return value / 3;
        }
        return value;
    }
    
    public final void updateCamera() 
    {
        // low byte and second byte come from pendingCameraMode when set there, else from defaultCameraMode
        final int high = pendingCameraMode & ~0xffffff;
        // Bits above 24 always come from pendingCameraMode. The low byte (vertical offset) and the
        // second byte (horizontal lead) come from pendingCameraMode when it sets them, else from
        // defaultCameraMode.
        final int mode = high | (((pendingCameraMode & 0xFF) != 0) ? pendingCameraMode : this.defaultCameraMode) & 0xFF;
        final int camFlags = mode | (((pendingCameraMode & 0xFF00) != 0) ? pendingCameraMode : this.defaultCameraMode) & 0xFF00;
        // Without bits 0x10000000 and 0x40000000 the vertical centre follows the actor, raised 15
        // pixels per unit the low byte is above 8: a low byte of 0x0A centres 30 pixels above
        // posY. With 0x20000000 it copies the view's current centre; otherwise the previous value
        // is kept.
        if ((camFlags & 0x10000000) == 0 && (camFlags & 0x40000000) == 0)
        {
            this.cameraCenterY = (this.posY >> 8) - ((camFlags & 0xFF) - 8) * 15;
        }
        else if ((camFlags & 0x20000000) != 0)
        {
            this.cameraCenterY = Camera.viewCenterY;
        }
        int shift;
        // The second byte is a horizontal lead with 8 as neutral, 20 px per unit. 0x0A00 gives
        // (2560-2048 >> 8) * 20 = 40, mirrored when the actor faces left unless pendingCameraMode
        // forced it.
        shift = ((((camFlags & 0xFF00) - 2048) >> 8) * 20);
        if (this.facing() == -1 && (pendingCameraMode & 0xFF00) == 0)
        {
            shift = -shift;
        }
        // The lead is subtracted, so a positive shift puts the actor left of centre while facing
        // right.
        int centerX = (this.posX >> 8) - shift;
        // 0x2000000 fixes X at restPosX and keeps the actor inside the view, 0x4000000 fixes Y at
        // restPosY, and 0x8000000 does both; 0x40000000 then overrides all of them with the view's
        // current centre.
        if ((camFlags & 0x2000000) != 0)
        {
            centerX = restPosX;
            this.clampToCameraX();
        }
        else if ((camFlags & 0x4000000) != 0)
        {
            this.cameraCenterY = restPosY;
        }
        else if ((camFlags & 0x8000000) != 0)
        {
            centerX = restPosX;
            this.cameraCenterY = restPosY;
            this.clampToCameraX();
        }
        if ((camFlags & 0x40000000) != 0)
        {
            centerX = Camera.viewCenterX;
            this.cameraCenterY = Camera.viewCenterY;
        }
        Camera.setViewCenter(centerX, this.cameraCenterY);
        // pendingCameraMode is used once unless it carries one of the lock bits, which keep it active
        // on later calls.
        if ((camFlags & 0x2000000) == 0 && (camFlags & 0x4000000) == 0 && (camFlags & 0x8000000) == 0 && (camFlags & 0x10000000) == 0 && (camFlags & 0x40000000) == 0 && (camFlags & 0x20000000) == 0)
        {
            pendingCameraMode = 0;
        }
    }
    
    /**
     * Keeps the body inside a 320-pixel window centred on Camera.viewCenterX; only motion toward
     * an edge is stopped, with velocity and acceleration zeroed. With viewCenterX 500 and a
     * half-width of 12 the left limit is 352.
     */
    private void clampToCameraX()
    {
        // The half-width is taken from the box's left offset when facing right and its right
        // offset when facing left.
        final short half = (this.facing() == 1) ? this.sprite.coords[0] : this.sprite.coords[2];
        if (this.posX <= (Camera.viewCenterX - 160 + Math.abs(half)) << 8 && this.velX <= 0)
        {
            this.posX = (Camera.viewCenterX - 160 + Math.abs(half)) << 8;
            this.accelX = 0;
            this.velX = 0;
        }
        else if (this.posX >= (Camera.viewCenterX + 160 - Math.abs(half)) << 8 && this.velX >= 0)
        {
            this.posX = (Camera.viewCenterX + 160 - Math.abs(half)) << 8;
            this.accelX = 0;
            this.velX = 0;
        }
    }
    
    /**
     * Same clamp as clampToCameraX, but against bounds[0] and bounds[2] in pixels instead of the
     * camera window.
     */
    public final void clampToBounds(final short[] bounds) 
    {
        final short half = (this.facing() == 1) ? this.sprite.coords[0] : this.sprite.coords[2];
        if (this.posX <= (bounds[0] + Math.abs(half)) << 8 && this.velX <= 0)
        {
            this.posX = (bounds[0] + Math.abs(half)) << 8;
            this.accelX = 0;
            this.velX = 0;
        }
        else if (this.posX >= (bounds[2] - Math.abs(half)) << 8 && this.velX >= 0)
        {
            this.posX = (bounds[2] - Math.abs(half)) << 8;
            this.accelX = 0;
            this.velX = 0;
        }
    }
    
    public final void decayStun()
    {
        --this.hitStun;
        if (this.hitStun <= 0)
        {
            this.hitStun = 0;
        }
    }
    
    /**
     * Clears collision settings and pushes and disables the optional edge clamp.
     */
    public final void resetPhysics()
    {
        this.moveFlags = 0;
        this.pushVelX = 0;
        this.pushAccumulator = 0;
        this.collisionFlags = 0;
        this.resetBounds(null);
    }
    
    /**
     * The widest limits mean the clamp could not cut any edge even if it were enabled.
     */
    private void resetBounds(final short[] array)
    {
        this.clampBounds[0] = Short.MIN_VALUE + 1;
        this.clampBounds[1] = Short.MIN_VALUE + 1;
        this.clampBounds[2] = Short.MAX_VALUE;
        this.clampBounds[3] = Short.MAX_VALUE;
        this.hasClampBounds = false;
    }

    /**
     * Moves the actor one tick. With moveFlags 0x1000000 the leading edges are swept across tiles,
     * the result is shortened or snapped onto ground, and the tiles around the moved box are
     * probed into the contact booleans; without it the scaled velocity is applied directly.
     * onUpdate runs last, before the push is cleared.
     */
    public final void moveStep()
    {
        if ((this.moveFlags & 0x1000000) != 0)
        {
            this.collisionFlags = 0;
            this.fillBounds(1, this.bounds);
            // A box with zero width or height skips sweeping and snapping; pendingMoveX and
            // pendingMoveY then keep whatever value they already had.
            if (this.bounds[0] != this.bounds[2] && this.bounds[1] != this.bounds[3])
            {
                int dx = this.velX + this.pushVelX;
                int dy = this.velY;
                // When standing still vertically with moveFlags 0x1, the box is swept 20 pixels
                // (5120) down to find ground, and collisionFlags 0x1 marks that this is a probe.
                if (this.velY == 0 && (this.moveFlags & 1) != 0)
                {
                    this.collisionFlags |= 1;
                    dy = 5120;
                }
                // Only the edges facing the motion are moved: right (2) and bottom (3) for zero or
                // positive motion, left (0) and top (1) for negative.
                int idxX = dx >= 0 ? 2 : 0;
                int idxY = dy >= 0 ? 3 : 1;
                System.arraycopy(this.bounds, 0, this.newBounds, 0, 4);
                this.newBounds[idxX] += dx >> 8;
                this.newBounds[idxY] += dy >> 8;
                short[] newBox = this.newBounds;
                short[] oldBox = this.bounds;
                int hitFlags = 0;
                int sweepFlags;
                // Motion smaller than a pixel leaves the edges on the same pixel, so no sweep runs
                // and no block is reported.
                if (newBox[idxX] != oldBox[idxX] || newBox[idxY] != oldBox[idxY])
                {
                    if (this.hasClampBounds)
                    {
                        // An edge outside the clamp limits is set to the clamp value at the same
                        // index, and the clamp is switched off after this one use.
                        if (newBox[idxX] < this.clampBounds[0] || newBox[idxX] > this.clampBounds[2])
                        {
                            newBox[idxX] = this.clampBounds[idxX];
                            hitFlags = 4;
                        }
                        if (newBox[idxY] < this.clampBounds[1] || newBox[idxY] > this.clampBounds[3])
                        {
                            newBox[idxY] = this.clampBounds[idxY];
                            hitFlags |= 8;
                        }
                        this.resetBounds(null);
                    }
                    // sweep the tiles between the old and the new leading edges
                    int rowBias = idxY >> 1;
                    // rowBias is 1 when moving down, so the starting lead row is taken one pixel
                    // below the bottom edge.
                    short oldLeadX = oldBox[idxX];
                    int oldLeadY = oldBox[idxY] + rowBias;
                    short oldTrailX = oldBox[2 - idxX];
                    short oldTrailY = oldBox[4 - idxY];
                    short newLeadX = newBox[idxX];
                    short newLeadY = newBox[idxY];
                    int leadCol = oldLeadX >> 4;
                    int trailCol = oldTrailX >> 4;
                    int endCol = newLeadX >> 4;
                    int leadRow = oldLeadY >> 4;
                    int trailRow = oldTrailY >> 4;
                    int endRow = newLeadY >> 4;
                    // stepX and stepY are +1 or -1 toward the motion, derived from the edge
                    // indices (2 - 1, 0 - 1, 3 - 2, 1 - 2).
                    int stepX = idxX - 1;
                    int stepY = idxY - 2;
                    // With no new row entered vertically, every column from the lead column on is
                    // scanned over the whole body height. Otherwise the scan starts at the
                    // trailing column; columns already covered only check newly entered rows, and
                    // side blocking is checked only from the lead column on.
                    boolean fullColumn = leadRow == endRow;
                    int col = fullColumn ? leadCol : trailCol;
                    int colLimit = endCol + stepX;
                    int rowLimit = endRow + stepY;
                    this.movingDown = stepY == 1;
                    sweep:
                    while (col != colLimit)
                    {
                        if (!fullColumn)
                        {
                            fullColumn = col == leadCol;
                        }
                        // In a full column, rows above the lead row only test side blocking;
                        // vertical blocking is tested from the lead row onward.
                        boolean rowHits = !fullColumn;
                        int row = fullColumn ? trailRow : leadRow;
                        while (row != rowLimit)
                        {
                            if (!rowHits)
                            {
                                rowHits = row == leadRow;
                            }
                            int tileBit = 1 << GameState.map.tileset.tileAt(col, row);
                            int tileFlags = 0;
                            if ((tileBit & moveMaskSide) != 0)
                            {
                                tileFlags = 4;
                            }
                            if ((tileBit & moveMaskDown) != 0)
                            {
                                tileFlags |= 8;
                            }
                            if ((tileBit & moveMaskUp) != 0)
                            {
                                tileFlags |= 0x200;
                            }
                            // Tiles in the side or down masks stop vertical motion; tile 17 stops
                            // it only while moving down. Moving down into row 12 sets the bottom
                            // edge to 12 * 16 - 1 = 191.
                            if (rowHits && ((tileFlags & 8) != 0 || (tileFlags & 0x200) != 0 && stepY == 1))
                            {
                                hitFlags |= 8;
                                newBox[idxY] = (short)((row + edgeTileOffset[idxY] << 4) + edgePixelOffset[idxY]);
                                // Later columns only scan up to the blocking row, so a lower tile
                                // in another column cannot push the edge past it.
                                rowLimit = row + stepY;
                                break;
                            }
                            // A horizontal block ends the whole sweep, so any vertical block found
                            // later in the scan is not applied.
                            if (fullColumn && (tileFlags & 4) != 0)
                            {
                                hitFlags |= 4;
                                newBox[idxX] = (short)((col + edgeTileOffset[idxX] << 4) + edgePixelOffset[idxX]);
                                break sweep;
                            }
                            row += stepY;
                        }
                        col += stepX;
                    }
                    sweepFlags = hitFlags;
                }
                else
                {
                    sweepFlags = 0;
                }
                this.collisionFlags |= sweepFlags;
                this.movedBounds[0] = this.newBounds[0];
                this.movedBounds[1] = this.newBounds[1];
                this.movedBounds[2] = this.newBounds[2];
                this.movedBounds[3] = this.newBounds[3];
                if ((this.moveFlags & 0x4) != 0)
                {
                    this.collisionFlags |= sweepFlags;
                }
                this.oldBounds[0] = this.bounds[0];
                this.oldBounds[1] = this.bounds[1];
                this.oldBounds[2] = this.bounds[2];
                this.oldBounds[3] = this.bounds[3];
                this.movedBounds[0] = this.newBounds[0];
                this.movedBounds[1] = this.newBounds[1];
                this.movedBounds[2] = this.newBounds[2];
                this.movedBounds[3] = this.newBounds[3];
                // Shift of each leading edge in whole pixels after blocking; a requested 5-pixel
                // move stopped by a wall 2 pixels away gives 2.
                int moveX = this.movedBounds[idxX] - this.oldBounds[idxX];
                int moveY = this.movedBounds[idxY] - this.oldBounds[idxY];
                // On a block with moveFlags 0x10 the path keeps its direction: a fully blocked
                // axis zeroes the other, and otherwise the less-shortened axis is cut to match.
                // With dx 2048 and moveX 4 (ratio 512) and dy 3072 and moveY 4 (ratio 768), moveX
                // becomes 2048 / 768 = 2. If either ratio is 256 or less, both axes stop.
                if ((this.moveFlags & 0x10) != 0 && (this.collisionFlags & 0xC) != 0)
                {
                    if (moveX == 0)
                    {
                        moveY = 0;
                    }
                    else if (moveY == 0)
                    {
                        moveX = 0;
                    }
                    else
                    {
                        int ratioX = dx / moveX;
                        int ratioY = dy / moveY;
                        if (ratioX > 256 && ratioY > 256)
                        {
                            if (ratioX < ratioY)
                            {
                                moveX = dx / ratioY;
                            }
                            else if (ratioX > ratioY)
                            {
                                moveY = dy / ratioX;
                            }
                        }
                        else
                        {
                            moveX = 0;
                            moveY = 0;
                        }
                    }
                }
                // If the 20-pixel probe travelled its full length no ground was found: with
                // moveFlags 0x8 the step is cancelled and 0x2 replaces 0x1; if it stopped short,
                // 0x1 is dropped.
                if ((this.collisionFlags & 0x1) != 0)
                {
                    if (moveY == dy >> 8)
                    {
                        if ((this.moveFlags & 0x8) != 0)
                        {
                            moveX = 0;
                            moveY = 0;
                            this.collisionFlags &= ~1;
                            this.collisionFlags |= 0x2;
                        }
                    }
                    else
                    {
                        this.collisionFlags &= ~1;
                    }
                }
                // Ground snapping runs only when not rising; it checks the tile at the foot point
                // after this step's motion.
                if (this.velY >= 0)
                {
                    // snap onto the ground surface below the feet
                    int footX = (this.posX >> 8) + moveX;
                    int footY = (this.posY >> 8) + moveY;
                    int tileCol = footX >> 4;
                    int tileRow = footY >> 4;
                    int tile = GameState.map.tileset.tileAt(tileCol, tileRow);
                    int groundY;
                    ground:
                    {
                        int tileBit;
                        // Ground tiles are 4 to 9 and 12 (mask 0x13F0). If the foot tile is not
                        // one, the row one pixel lower is tried; if that also fails there is no
                        // ground (-1). On tile 7 the row above is used when it holds a ground
                        // tile.
                        if (((tileBit = 1 << tile) & 0x13F0) == 0)
                        {
                            tileRow = footY + 1 >> 4;
                            tile = GameState.map.tileset.tileAt(tileCol, tileRow);
                            if (((tileBit = 1 << tile) & 0x13F0) == 0)
                            {
                                groundY = -1;
                                break ground;
                            }
                        }
                        else if ((tileBit & 0x80) != 0)
                        {
                            tile = GameState.map.tileset.tileAt(tileCol, --tileRow);
                            if (((tileBit = 1 << tile) & 0x13F0) == 0)
                            {
                                tileRow++;
                                tile = GameState.map.tileset.tileAt(tileCol, tileRow);
                                tileBit = 1 << tile;
                            }
                        }
                        // Tiles 4, 5, 6, 8, 9 and 12 are slopes; offsetX is the foot's position in
                        // the tile, mirrored unless MapReader.mirrorBits has 0x80, and 0x40 or
                        // 0x80 records which.
                        if ((tileBit & 0x1370) != 0)
                        {
                            int offsetX = footX & 0xF;
                            if ((MapReader.mirrorBits & 0x80) == 0)
                            {
                                offsetX = 16 - offsetX;
                                this.collisionFlags |= 0x40;
                            }
                            else
                            {
                                this.collisionFlags |= 0x80;
                            }
                            // Tiles 4 to 6 form a three-tile slope rising 16 pixels over 48: tile
                            // 5 with offsetX 8 gives a surface (16 + 8) / 3 = 8 pixels above the
                            // tile's bottom. Tiles 8 and 9 form a two-tile slope and set 0x100;
                            // tile 12 rises one pixel per pixel.
                            if ((tileBit & 0x70) != 0)
                            {
                                groundY = (tileRow + 1 << 4) - ((6 - tile << 4) + offsetX) / 3;
                            }
                            else if ((tileBit & 0x300) != 0)
                            {
                                groundY = (tileRow + 1 << 4) - ((9 - tile << 4) + offsetX) / 2;
                                this.collisionFlags |= 0x100;
                            }
                            else
                            {
                                groundY = (tileRow + 1 << 4) - offsetX;
                            }
                        }
                        else
                        {
                            // Tile 7, in the ground set but not the slope set, has a flat surface
                            // at the top of its row.
                            groundY = tileRow << 4;
                        }
                    }
                    // The foot is placed one pixel above the surface, which can move it up or down
                    // by any amount within the tiles checked.
                    if (groundY >= 0)
                    {
                        moveY += groundY - footY - 1;
                        this.collisionFlags |= 0x8;
                    }
                }
                // When blocking did not change the whole-pixel amount, the full 8.8 value is kept
                // so fractional motion is not lost; otherwise the whole pixels are converted back
                // to 8.8.
                if (dx >> 8 == moveX)
                {
                    this.pendingMoveX = dx;
                }
                else
                {
                    this.pendingMoveX = moveX << 8;
                }
                if (dy >> 8 == moveY)
                {
                    this.pendingMoveY = dy;
                }
                else
                {
                    this.pendingMoveY = moveY << 8;
                }
            }
            // The probe uses the body box moved by this step's scaled motion, so contacts describe
            // where the actor will be.
            this.fillBounds(1, rectA);
            if (this.pendingMoveX != 0)
            {
                rectA[0] += scaleSpeed(this.pendingMoveX) >> 8;
                rectA[2] += scaleSpeed(this.pendingMoveX) >> 8;
            }
            if (this.pendingMoveY != 0)
            {
                rectA[1] += scaleSpeed(this.pendingMoveY) >> 8;
                rectA[3] += scaleSpeed(this.pendingMoveY) >> 8;
            }
            final short[] box = rectA;
            final int dir = this.facing();
            this.clearCollisionFlags();
            // The probe runs only while the box's bottom lies strictly inside the map's pixel
            // height; otherwise blockedByObject is set.
            if (box[3] < GameState.map.tileset.pixelHeight - 1 && box[3] > 0)
            {
                if (box[1] <= 0)
                {
                    // The top is kept at least 1 so the row index above the head is never
                    // negative.
                    box[1] = 1;
                }
                // The map's left and right borders act as walls. Which flag set they raise depends
                // on facing: front border gives blockedInFront/onLedge, rear border gives
                // touchesWall/touchesWallTop.
                if (box[0] <= 1)
                {
                    if (dir > 0)
                    {
                        this.touchesWall = true;
                        this.touchesWallTop = true;
                    }
                    else 
                    {
                        this.blockedInFront = true;
                        this.onLedge = true;
                    }
                }
                if (box[2] >= GameState.map.tileset.pixelWidth - 1)
                {
                    if (dir < 0)
                    {
                        this.touchesWall = true;
                        this.touchesWallTop = true;
                    }
                    else 
                    {
                        this.blockedInFront = true;
                        this.onLedge = true;
                    }
                }
                // Tile coordinates of the box edges and centre; the outer values are one pixel
                // beyond each edge and may be the next tile.
                int left = box[0] / 16;
                int right = box[2] / 16;
                int top = box[1] / 16;
                int bottom = box[3] / 16;
                int midCol = (box[0] + box[2]) / 32;
                int midRow = (box[1] + box[3]) / 32;
                int outerLeft = (box[0] - 1) / 16;
                int outerRight = (box[2] + 1) / 16;
                int outerTop = (box[1] - 1) / 16;
                int outerBottom = (box[3] + 1) / 16;
                int frontCol;
                int backCol;
                int frontOuter;
                int backOuter;
                if (dir > 0)
                {
                    frontCol = right;
                    backCol = left;
                    frontOuter = outerRight;
                    backOuter = outerLeft;
                }
                else 
                {
                    frontCol = left;
                    backCol = right;
                    frontOuter = outerLeft;
                    backOuter = outerRight;
                }
                // Tileset data is row-major with columns entries per row.
                int topIndex = top * GameState.map.tileset.columns;
                int bottomIndex = bottom * GameState.map.tileset.columns;
                int centerIndex = bottomIndex + midCol;
                byte centerTile = 0;
                // An index outside the data is printed and treated as tile 0.
                try
                {
                    centerTile = GameState.map.tileset.data[centerIndex];
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Tile 14 under the centre of the feet sets blockedByObject and skips all other
                // probes.
                if ((centerTile & 0x3F) == 14)
                {
                    this.blockedByObject = true;
                }
                else
                {
                    // column in front
                    int index = topIndex + frontOuter;
                    // Scans the column just beyond the front edge from the top row to the bottom
                    // row: any tile of 10 or more blocks, and tile 10 also sets onLedge.
                    int row = top - 1;
                    while (row != bottom)
                    {
                        row++;
                        byte tile;
                        if (((tile = GameState.map.tileset.data[index]) & 0x7F) >= 10)
                        {
                            this.blockedInFront = true;
                            if ((tile & 0x7F) == 10)
                            {
                                this.onLedge = true;
                            }
                        }
                        index += GameState.map.tileset.columns;
                    }
                    // Down to the middle row, a tile 11 in front whose tile above is below 10 sets
                    // touchesBottom; the index check keeps the tile above inside the data.
                    index = topIndex + frontOuter;
                    row = top - 1;
                    while (row != midRow)
                    {
                        row++;
                        if ((GameState.map.tileset.data[index] & 0x3F) == 11 && index >= GameState.map.tileset.columns
                                && (GameState.map.tileset.data[index - GameState.map.tileset.columns] & 0x7F) < 10)
                        {
                            this.touchesBottom = true;
                        }
                        index += GameState.map.tileset.columns;
                    }
                    // row below the feet
                    index = bottomIndex + frontCol;
                    // Scans the row under the feet from the front column to the back column; if
                    // one pixel below the bottom is already the next row, that row is used.
                    if (outerBottom > bottom)
                    {
                        index += GameState.map.tileset.columns;
                    }
                    int col = frontCol + dir;
                    while (col != backCol)
                    {
                        col -= dir;
                        byte tile = GameState.map.tileset.data[index];
                        if ((tile & 0x3F) == 11)
                        {
                            // wallDirection points away from the front neighbour when that
                            // neighbour is below 10, and toward it otherwise.
                            this.wallDirection = (GameState.map.tileset.data[index + dir] & 0x3F) < 10 ? -dir : dir;
                        }
                        // Tile 17 is passable except while moving down in this step.
                        if ((tile & 0x7F) >= 10 && (tile & 0x7F) != 17 || isSolidTile(tile) || this.movingDown && (tile & 0x7F) == 17)
                        {
                            // Ground found in the front and back columns is reported separately;
                            // tile 10 sets touchesSpike and tile 14 sets blockedByObject.
                            this.touchesTile = true;
                            if ((tile & 0x7F) == 10)
                            {
                                this.touchesSpike = true;
                            }
                            if (col == frontCol)
                            {
                                this.groundInFront = true;
                            }
                            if (col == backCol)
                            {
                                this.groundBehind = true;
                            }
                            if ((tile & 0x3F) == 14)
                            {
                                this.blockedByObject = true;
                            }
                        }
                        index -= dir;
                    }
                    // column behind
                    index = topIndex + backOuter;
                    // Scans the column just beyond the back edge: tiles of 10 or more set
                    // touchesWall and tile 10 sets touchesWallTop.
                    row = top - 1;
                    while (row != bottom)
                    {
                        row++;
                        byte tile;
                        if (((tile = GameState.map.tileset.data[index]) & 0x7F) >= 10)
                        {
                            this.touchesWall = true;
                        }
                        if ((tile & 0x7F) == 10)
                        {
                            this.touchesWallTop = true;
                        }
                        index += GameState.map.tileset.columns;
                    }
                    // row above the head
                    index = topIndex + frontCol;
                    // Scans the row above the head from front to back: a tile 11 with a solid
                    // front neighbour sets touchesBottom (except at the back column), and tiles of
                    // 10 or more other than 17 set touchesCeiling.
                    if (outerTop < top)
                    {
                        index -= GameState.map.tileset.columns;
                    }
                    col = frontCol + dir;
                    while (col != backCol)
                    {
                        col -= dir;
                        byte tile;
                        if (((tile = GameState.map.tileset.data[index]) & 0x3F) == 11 && (GameState.map.tileset.data[index + dir] & 0x3F) >= 10
                                && col != backCol)
                        {
                            this.touchesBottom = true;
                        }
                        if ((tile & 0x7F) >= 10 && (tile & 0x7F) != 17)
                        {
                            this.touchesCeiling = true;
                        }
                        index -= dir;
                    }
                    // After the scan, index + dir is the back column's tile above the head; when
                    // it is solid and a ceiling was found, touchesBottom is dropped.
                    if (this.touchesCeiling && this.touchesBottom && (GameState.map.tileset.data[index + dir] & 0x7F) >= 10)
                    {
                        this.touchesBottom = false;
                    }
                }
            }
            else
            {
                this.blockedByObject = true;
            }
        }
        else
        {
            // Without tile collision all result flags clear and the full scaled velocity becomes
            // this step's motion.
            this.collisionFlags = 0;
            this.pendingMoveX = scaleSpeed(this.velX);
            this.pendingMoveY = scaleSpeed(this.velY);
        }
        // Records the player's Y at the top of a jump (velocity about to turn downward) in jumpStartY.
        if (this == GameState.player && this.velY <= 0 && this.velY + scaleSpeed(this.accelY) > 0)
        {
            // Compares velocity before and after this tick's acceleration, so it fires once per
            // jump.
            GameState.player.jumpStartY = this.posY;
        }
        final int oldPosY = this.posY;
        // moveFlags 0x20 holds position and velocity, but the pending motion is still discarded
        // below.
        if ((this.moveFlags & 0x20) == 0)
        {
            this.posX += scaleSpeed(this.pendingMoveX);
            this.posY += scaleSpeed(this.pendingMoveY);
            this.velX += scaleSpeed(this.accelX);
            this.velY += scaleSpeed(this.accelY);
        }
        this.pendingMoveY = 0;
        this.pendingMoveX = 0;
        if (this == GameState.player && this.posY != oldPosY)
        {
            GameState.player.tag = 5;
        }
        // onUpdate sees the final position and the push of this step; pushVelX and pushAccumulator
        // are cleared only afterwards.
        this.onUpdate();
        this.pushVelX = 0;
        this.pushAccumulator = 0;
    }
    
    /**
     * Moves by the current velocity and then accelerates, with no collision checks.
     */
    public final void applyVelocity() 
    {
        this.posX += scaleSpeed(this.velX);
        this.posY += scaleSpeed(this.velY);
        this.velX += scaleSpeed(this.accelX);
        this.velY += scaleSpeed(this.accelY);
    }
    
    /**
     * A one-step velY of 100 pixels (25600) lets the sweep and ground snap place the actor on the
     * first surface within that distance; velY is zeroed afterwards. GameState flag 8 disables it.
     */
    public final void dropToGround()
    {
        if (GameState.hasFlag((byte)8))
        {
            return;
        }
        this.velY = 25600;
        this.moveStep();
        this.velY = 0;
    }
    
    /**
     * Turns the actor round while keeping its body in the same world place: the box is mirrored
     * about the origin and posX moves by left + right. With left -10 and right 20, posX moves 10
     * pixels and the box becomes -20 to 10, so the world left edge stays at x - 10.
     */
    public final void bounce()
    {
        final short left = this.sprite.coords[0];
        final short right = this.sprite.coords[2];
        this.posX += (left + right << 8);
        this.sprite.setCoord(0, -right);
        this.sprite.setCoord(2, -left);
        // Coordinates 8 and 9, and 4 and 6, are negated in place without swapping.
        final short rightCopy = this.sprite.coords[8];
        final short leftCopy = this.sprite.coords[9];
        this.sprite.setCoord(8, -rightCopy);
        this.sprite.setCoord(9, -leftCopy);
        final short attackLeft = this.sprite.coords[4];
        final short attackRight = this.sprite.coords[6];
        this.sprite.setCoord(4, -attackLeft);
        this.sprite.setCoord(6, -attackRight);
        // The flags and sprite direction flip, then horizontal velocity and acceleration are
        // reversed.
        this.faceDirection(-this.facing());
        this.sprite.setDirection(this.facing());
        this.velX = -this.velX;
        this.accelX = -this.accelX;
    }
    
    /**
     * Resets all twelve contact booleans; wallDirection keeps its last value.
     */
    public final void clearCollisionFlags()
    {
        this.blockedByObject = false;
        this.blockedInFront = false;
        this.touchesWall = false;
        this.touchesCeiling = false;
        this.touchesTile = false;
        this.touchesSpike = false;
        this.groundInFront = false;
        this.groundBehind = false;
        this.touchesBottom = false;
        this.parentInFront = false;
        this.touchesWallTop = false;
        this.onLedge = false;
    }
    
    /**
     * Only the low six bits count, so tiles 4 to 9 are solid whatever their upper bits.
     */
    static boolean isSolidTile(int tile) 
    {
        if ((tile & 0x3F) >= 4 && (tile & 0x3F) <= 9)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Tests this actor's attack box against the other's body box; null gives false.
     */
    public final boolean canHit(Actor other)
    {
        if (other != null)
        {
            this.fillBounds(2, rectA);
            other.fillBounds(1, rectB);
            return GameUtil.rectsIntersect(rectA, rectB);
        }
        return false;
    }
    
    /**
     * Fills this actor's hitData from attacker other. For the player, action 13 takes damage from
     * a quick item's stats[4], chosen by which action animation is playing; otherwise a roll at or
     * below stats[6] doubles the stats[4] part, so slot D 5 with stats[4] 20 gives 45. Returns
     * whether that doubling happened.
     */
    public final boolean fillHitData(final Actor other)
    {
        int value;
        boolean crit = false;
        for (int i = 0; i < hitData.length; i++)
        {
            hitData[i] = 255;
        }
        // Fills hitData with the attacker's hit data for this actor: reaction animation,
        // hit pause, signed push distance, damage, and direction. update() uses it when flag
        // 0x800000 is set.
        hitData[0] = other.sprite.getSlotA(other.animId, other.sprite.frameIndex);
        // Pause and push come from the attacker's current frame; the push is signed by the
        // attacker's facing.
        hitData[1] = other.getHitPause();
        hitData[2] = other.getPushDistance() * other.facing();
        if (other == GameState.player)
        {
            if (other.action == 13)
            {
                short[] ss;
                if (other.animId == ActionTable.actions[12][0])
                {
                    ss = GameState.player.quickItems[0].getStatsArray();
                }
                else if (other.animId == ActionTable.actions[13][1])
                {
                    ss = GameState.player.quickItems[1].getStatsArray();
                }
                else
                {
                    ss = GameState.player.quickItems[2].getStatsArray();
                }
                value = ss[4];
            }
            else
            {
                crit = (GameUtil.randomInt(0, 100) <= other.stats[6]);
                value = other.getFrameSlotD() + other.stats[4] * (crit ?2 : 1);
            }
        }
        else
        {
            // Non-player attackers never get the doubled part.
            value = other.getFrameSlotD() + other.stats[4];
        }
        hitData[3] = value;
        hitData[4] = other.facing();
        return crit;
    }
    
    private int getHitPause() 
    {
        return this.sprite.getSlotB(this.animId, this.sprite.frameIndex);
    }
    
    private int getPushDistance()  
    {
        return this.sprite.getSlotC(this.animId, this.sprite.frameIndex);
    }
    
    final int getFrameSlotD() 
    {
        return this.sprite.getSlotD(this.animId, this.sprite.frameIndex);
    }
    
    /**
     * Copies the current frame's pause value into the sprite's timer carry.
     */
    public final void syncSpriteSpeed() 
    {
        this.sprite.timerCarry = getHitPause();
    }
    
    /**
     * True only when the current frame has a collision box and the sprite's frame timer is 0;
     * false without a sprite.
     */
    public final boolean hasFrame() 
    {
        if (this.sprite == null)
        {
            return false;
        }
        if (this.sprite.hasCollision(this.animId, this.sprite.frameIndex) && this.sprite.frameTimer == 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Base actors report nothing in range.
     */
    public boolean isInRange(Actor other)
    {
        return false;
    }
    
    public void onUpdate()
    {
    }
    
    /**
     * Tests the other actor's body against this actor's stored bounds in stats 10 to 13.
     */
    public final boolean checkCollisionWith(Actor other) 
    {
        other.fillBounds(1, rectA);
        readBounds(this.actorId, rectB);
        return GameUtil.rectsIntersect(rectA, rectB);
    }
    
    /**
     * Returns bits for the sides where other touches or is about to touch this actor: 0x4 the side
     * this faces, 0x8 the opposite side, 0x1 above and 0x2 below. Unless mask 0x10 forces a plain
     * overlap test, a side is tested only when the two are closing, with the facing edges extended
     * by one tick of velocity. A mask with none of its low three bits set returns 0 at once.
     */
    public final int checkCollision(final Actor other, final int mask)
    {
        int result = 0;
        if ((mask & 0x7) == 0x0)
        {
            return 0;
        }
        other.fillBounds(1, rectA);
        this.fillBounds(1, rectB);
        final boolean force = (mask & 0x10) != 0x0;
        boolean closing;
        int sideA;
        int sideB;
        if ((mask & 0x4) == 0x4)
        {
            if (!this.hasFlag(0x80000001))
            {
                // Facing right, the front side is closing when other moves left or this moves
                // right while other is at or to the right.
                closing = ((other.velX < 0 || this.velX > 0) && other.posX >= this.posX);
                sideA = 0;
                sideB = 2;
            }
            else
            {
                closing = ((other.velX > 0 || this.velX < 0) && other.posX <= this.posX);
                sideA = 2;
                sideB = 0;
            }
            if (force || closing)
            {
                if (closing)
                {
                    rectA[sideA] += other.velX >> 8;
                    rectB[sideB] += this.velX >> 8;
                }
                if (GameUtil.rectsIntersect(rectA, rectB))
                {
                    result = 0x4;
                }
                // The extension is undone so later side tests start from the real boxes.
                if (closing)
                {
                    rectA[sideA] -= other.velX >> 8;
                    rectB[sideB] -= this.velX >> 8;
                }
            }
        }
        if ((mask & 0x8) == 0x8)
        {
            if (!this.hasFlag(0x80000001))
            {
                closing = ((other.velX > 0 || this.velX < 0) && other.posX <= this.posX);
                sideA = 2;
                sideB = 0;
            }
            else
            {
                closing = ((other.velX < 0 || this.velX > 0) && other.posX >= this.posX);
                sideA = 0;
                sideB = 2;
            }
            if (force || closing)
            {
                if (closing)
                {
                    rectA[sideA] += other.velX >> 8;
                    rectB[sideB] += this.velX >> 8;
                }
                if (GameUtil.rectsIntersect(rectA, rectB))
                {
                    result |= 0x8;
                }
                if (closing)
                {
                    rectA[sideA] -= other.velX >> 8;
                    rectB[sideB] -= this.velX >> 8;
                }
            }
        }
        if ((mask & 0x1) == 0x1)
        {
            // Above is closing when other falls or this rises, and this actor's vertical middle is
            // at or below other's feet; other's bottom and this actor's top extend by their
            // velocities.
            closing = ((other.velY > 0 || this.velY < 0) && (this.posY >> 8) + (this.sprite.coords[1] + this.sprite.coords[3]) / 2 >= (other.posY >> 8) + other.sprite.coords[3]);
            if (force || closing)
            {
                if (closing)
                {
                    rectA[3] += other.velY >> 8;
                    rectB[1] += this.velY >> 8;
                }
                if (GameUtil.rectsIntersect(rectA, rectB))
                {
                    result |= 0x1;
                }
                if (closing)
                {
                    rectA[3] -= other.velY >> 8;
                    rectB[1] -= this.velY >> 8;
                }
            }
        }
        if ((mask & 0x2) == 0x2)
        {
            // Below mirrors the above test: other rising or this falling, with this actor's middle
            // at or above other's top.
            closing = ((other.velY < 0 || this.velY > 0) && (this.posY >> 8) + (this.sprite.coords[3] + this.sprite.coords[1]) / 2 <= (other.posY >> 8) + other.sprite.coords[1]);
            if (force || closing)
            {
                if (closing)
                {
                    rectA[1] += other.velY >> 8;
                    rectB[3] += this.velY >> 8;
                }
                if (GameUtil.rectsIntersect(rectA, rectB))
                {
                    result |= 0x2;
                }
                if (closing)
                {
                    rectA[1] -= other.velY >> 8;
                    rectB[3] -= this.velY >> 8;
                }
            }
        }
        return result;
    }
    
    /**
     * Places this actor against its parent according to collisionMask and vertical motion, then
     * turns the contact into touchesCeiling, touchesTile or parentInFront. The parent's box is
     * read relative to its origin, not in world pixels.
     */
    public final void updateAttachment()
    {
        if (this.parent == null)
        {
            return;
        }
        final Actor parent = this.parent;
        boolean attached = false;
        if (parent != null)
        {
            attached = true;
            this.contactLeft = -1;
            this.contactRight = -1;
            this.contactTop = -1;
            this.contactBottom = -1;
            final int dy = this.posY - parent.posY >> 8;
            System.arraycopy(parent.sprite.coords, 0, rectA, 0, 4);
            final short[] parentBox = rectA;
            contact:
            {
                // Falling with mask 0x2 puts this origin on the parent's top edge and stops all
                // motion, including gravity.
                if (this.velY > 0)
                {
                    if ((this.collisionMask & 0x2) != 0x0)
                    {
                        this.posY = parent.posY + (parentBox[1] << 8);
                        this.contactBottom = 10;
                        this.pendingMoveX = 0;
                        this.velX = 0;
                        this.pendingMoveY = 0;
                        this.velY = 0;
                        this.accelY = 0;
                        break contact;
                    }
                }
                else if (this.velY < 0)
                {
                    // Rising with mask 0x1 puts this origin on the parent's bottom edge and
                    // reverses vertical velocity so the actor bounces down.
                    if ((this.collisionMask & 0x1) != 0x0)
                    {
                        this.posY = parent.posY + (parentBox[3] << 8);
                        this.velY = this.pendingMoveY = -this.velY;
                        this.contactTop = 10;
                        break contact;
                    }
                }
                else
                {
                    // At rest, contact counts only when the feet or head line up exactly with the
                    // parent's top or bottom.
                    if (dy + this.sprite.coords[3] == parentBox[1])
                    {
                        this.contactBottom = 10;
                        break contact;
                    }
                    if (dy + this.sprite.coords[1] == parentBox[3])
                    {
                        this.contactTop = 10;
                        break contact;
                    }
                }
                // Mask 0x4 puts the parent on the facing side and 0x8 on the other; the actor is
                // placed just beyond the parent's far edge with a one-pixel gap.
                if ((this.collisionMask & 0x4) != 0x0)
                {
                    if (this.hasFlag(0x80000001))
                    {
                        this.contactLeft = 10;
                    }
                    else
                    {
                        this.contactRight = 10;
                    }
                    if (this.contactLeft == 10)
                    {
                        this.posX = parent.posX + (parent.sprite.coords[2] - this.sprite.coords[0] << 8);
                        this.posX += 256;
                    }
                    else if (this.contactRight == 10)
                    {
                        this.posX = parent.posX + (parent.sprite.coords[0] - this.sprite.coords[2] << 8);
                        this.posX -= 256;
                    }
                }
                else if ((this.collisionMask & 0x8) != 0x0)
                {
                    if (!this.hasFlag(0x80000001))
                    {
                        this.contactLeft = 10;
                    }
                    else
                    {
                        this.contactRight = 10;
                    }
                    if (this.contactLeft == 10)
                    {
                        this.posX = parent.posX + (parent.sprite.coords[2] - this.sprite.coords[0] << 8);
                        this.posX += 256;
                    }
                    else if (this.contactRight == 10)
                    {
                        this.posX = parent.posX + (parent.sprite.coords[0] - this.sprite.coords[2] << 8);
                        this.posX -= 256;
                    }
                }
            }
        }
        if (!attached)
        {
            return;
        }
        if (this.contactTop == 10)
        {
            this.touchesCeiling = true;
        }
        if (this.contactBottom == 10)
        {
            this.touchesTile = true;
        }
        // The parent counts as in front when the contact is on the side the actor faces.
        if (this.contactLeft == 10 && this.facing() == -1 || this.contactRight == 10 && this.facing() == 1)
        {
            this.parentInFront = true;
        }
    }
    
    /**
     * When the actor at index is not live, GameState.getActor brings it in, its stored bounds
     * become the union of its own and this actor's bounds, and its visibility mask is rebuilt from
     * that union. It returns the actor in index's slot.
     */
    public final Actor getActorByIndex(final int index)
    {
        if (GameState.actorStates[index] < 0)
        {
            final Actor instance = GameState.getActor(index);
            readBounds(index, rectA);
            readBounds(this.actorId, rectB);
            GameUtil.unionRect(rectA, rectB);
            final short[] union = rectA;
            instance.writeStat((short)10, union[0]);
            instance.writeStat((short)11, union[1]);
            instance.writeStat((short)12, union[2]);
            instance.writeStat((short)13, union[3]);
            GameState.actorMasks[instance.actorId] = GameState.buildVisibilityMask(rectA);
        }
        return GameState.actors[GameState.actorStates[index]];
    }
    
    /**
     * Returns the live actor for index, first spawning and resetting it when its slot is empty;
     * null when spawning fails.
     */
    public static Actor findOrCreate(final int index, final boolean force)
    {
        if (GameState.actorStates[index] < 0)
        {
            final Actor instance;
            if ((instance = GameState.spawnActor(index, force)) == null)
            {
                return null;
            }
            instance.reset();
        }
        return GameState.actors[GameState.actorStates[index]];
    }
    
    /**
     * Runs one tick of logic and returns true when the actor may act this tick. It returns false
     * in game state 2, when flag 0x20 is set, or while flag 0x1000000 or 0x2000000 is set.
     */
    public boolean update()
    {
        if (GameState.state == 2)
        {
            return false;
        }
        // Outside the listed states and with nothing paused or frozen, grouped actors register
        // each tick and their action history in stats 25 and 26 is cleared.
        if (GameState.state != 16 && GameState.state != 19 && GameState.state != 15 && GameState.state != 17 && GameState.state != 18 && ActorRegistry.pauseCount == 0 && ActorRegistry.freezeCount == 0)
        {
            boolean blocked;
            if (this.groupId >= 0 && !this.isProtected && !ActorRegistry.disabled)
            {
                ActorRegistry.register(this);
                this.stats[25] = -1;
                this.stats[26] = -1;
                blocked = this.isProtected;
            }
            else
            {
                blocked = false;
            }
            if (blocked)
            {
                return false;
            }
        }
        if (this.hasFlag(0x80000020))
        {
            return false;
        }
        // An actor at or below zero in stats[0] loses every status at once.
        if (this.stats[0] <= 0)
        {
            this.stopAllStatus();
        }
        else
        {
            for (byte slot = 0; slot < this.hasStatus.length; slot++)
            {
                if (this.hasStatus[slot])
                {
                    // When a slot's timer runs out, a start animation (13 or 11) switches to its
                    // end animation (14 or 12); the status stops once that animation sets sprite
                    // flag 4.
                    if (--this.statusTimer[slot] <= 0)
                    {
                        if (slot == 1)
                        {
                            if (this.statusSprite.sequence == 13)
                            {
                                this.statusSprite.play(14);
                            }
                            else if (this.statusSprite.hasFlags(4))
                            {
                                this.stopStatus(slot);
                            }
                        }
                        else if (slot == 0)
                        {
                            if (this.statusSprite.sequence == 11)
                            {
                                this.statusSprite.play(12);
                            }
                            else if (this.statusSprite.hasFlags(4))
                            {
                                this.stopStatus(slot);
                            }
                        }
                    }
                    // A status that stopped this tick ends the whole loop, so the other slot is
                    // skipped until the next tick.
                    if (!this.hasStatus[slot])
                    {
                        break;
                    }
                    switch (slot)
                    {
                        case 1:
                            // Slot 1 damages whenever its timer is a multiple of 14; a 5000-unit
                            // duration gives 71 ticks, hitting at 70, 56, 42, 28 and 14.
                            if (this.statusTimer[slot] % 14 == 0)
                            {
                                this.takeDamage(-this.statusValue[slot]);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Pending-hit flag 0x800000 is consumed here: slot 0 stops, and if tryHit lands on an
        // actor that is not frozen, the reaction animation, direction, pause and push from hitData
        // are applied.
        if (this.hasFlag(0x40800000))
        {
            this.removeFlags(0x40800000);
            this.stopStatus(0);
            if (this.tryHit(this.hitData[3]) && !this.hasFlag(0x41000000))
            {
                this.setAnim(this.hitData[0]);
                this.hitDirection = this.hitData[4];
                this.sprite.timerCarry = this.hitData[1];
                // With attribute 8 the push becomes pushVelX and goes through moveStep's
                // collision; otherwise posX jumps directly and may pass through tiles.
                if (this.hasAttribute(0x8))
                {
                    this.pushVelX = this.hitData[2] << 8;
                }
                else
                {
                    this.posX += this.hitData[2] << 8;
                }
                this.wasHit = true;
            }
        }
        if (!this.hasFlag(0x41000000) && !this.hasFlag(0x42000000))
        {
            try
            {
                // On a frame with a collision box and a push value, slot D 11 pushes against the
                // facing direction; any other value pushes along hitDirection, or along facing
                // when hitDirection is 0.
                if (this.hasFrame())
                {
                    if (this.getPushDistance() != 0)
                    {
                        if (this.getFrameSlotD() == 11)
                        {
                            if (this.hasAttribute(0x8))
                            {
                                this.pushVelX = (this.getPushDistance() << 8) * -this.facing();
                            }
                            else
                            {
                                this.posX += (this.getPushDistance() << 8) * -this.facing();
                            }
                        }
                        else
                        {
                            final int dir = (this.hitDirection == 0) ? this.facing() : this.hitDirection;
                            if (this.hasAttribute(0x8))
                            {
                                this.pushVelX = (this.getPushDistance() << 8) * dir;
                            }
                            else
                            {
                                this.posX += (this.getPushDistance() << 8) * dir;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
    
    /**
     * On an active frame whose attack box overlaps the player, this actor hands the player a
     * pending hit with its hit data, turns the player round if he faces away and is not stunned,
     * and spawns the effect named by stat 16 at the player's body centre.
     */
    public final void interact()
    {
        this.fillBounds(2, rectA);
        if (rectA[0] != rectA[2] && rectA[1] != rectA[3])
        {
            if (!this.hasFrame())
            {
                return;
            }
            if (this.canHit(GameState.player))
            {
                final Actor player = GameState.player;
                this.syncSpriteSpeed();
                player.addFlags(0x40800000);
                player.fillHitData(this);
                if (!player.isFacing(this) && player.hitStun <= 0)
                {
                    player.bounce();
                }
                player.fillBounds(1, rectA);
                Actor effect = null;
                if (this.getStat(16400) >= 0)
                {
                    // (a + b) << 7 equals their average in 8.8: left 100 and right 120 give 28160,
                    // which is 110 pixels.
                    effect = spawn(this.getStat(16400), (rectA[0] + rectA[2] << 7), (rectA[3] + rectA[1] << 7), this.facing() == -1);
                }
                if (effect != null)
                {
                    effect.extraParam = 100;
                    effect.setAnim(GameUtil.randomInt(0, 6));
                }
            }
        }
    }
    
    /**
     * Draws the sprite at its pixel position, then floating texts relative to the camera and the
     * speech bubble. The status sprite is drawn under the body's bottom edge, less 10 pixels, for
     * the highest active slot only. Type 38 is drawn only in game state 4.
     */
    public void draw(final Graphics graphics)
    {
        if (this.sprite == null)
        {
            return;
        }
        if (this.typeId == 38 && GameState.state != 4)
        {
            return;
        }
        this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
        this.sprite.draw(graphics, null);
        this.drawMessages(graphics, (this.posX >> 8) - Camera.cameraX, (this.posY >> 8) - Camera.cameraY);
        this.drawSpeech(graphics);
        if (this.statusSprite != null)
        {
            for (byte slot = 1; slot >= 0; --slot)
            {
                if (this.hasStatus[slot])
                {
                    if (this.statusSprite != null)
                    {
                        this.statusSprite.setX(this.posX >> 8);
                        this.fillBounds(1, rectA);
                        this.statusSprite.setY(rectA[3] - 10);
                        this.statusSprite.draw(graphics, null);
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Each call builds a new outer array, but the first element is the shared emptyData array.
     */
    public static byte[][] getEmptyData()
    {
        return new byte[][] { emptyData, new byte[0] };
    }
    
    /**
     * A null text shows the number instead; every entry starts with age 0.
     */
    public final void addMessage(final int value, String text, final byte style)
    {
        if (text == null)
        {
            text = String.valueOf(value);
        }
        this.messages.addElement(new String[] { text, String.valueOf(0), String.valueOf(style) });
    }
    
    /**
     * Each call ages every message by one and draws it rising from 55 pixels above y: text
     * starting with "-" uses digit images (image 0 for style 0, image 1 otherwise) and rises 2
     * pixels per age; other text is outlined and rises 3. A message is removed when its age
     * reaches 20.
     */
    public final void drawMessages(final Graphics graphics, final int x, final int y)
    {
        if (this.messages.size() == 0)
        {
            return;
        }
        int w = 0;
        int h = 0;
        int h2 = 0;
        int w2 = 0;
        if (GameState.numImages[0] != null)
        {
            // Glyph size is one tenth of the image width and height; a missing image leaves it 0.
            w = GameState.numImages[0].getWidth() / 10;
            h = GameState.numImages[0].getHeight() / 10;
        }
        if (GameState.numImages[1] != null)
        {
            w2 = GameState.numImages[1].getWidth() / 10;
            h2 = GameState.numImages[1].getHeight() / 10;
        }
        for (int m = 0; m < this.messages.size(); ++m)
        {
            final String[] message;
            int age = Integer.parseInt((message = (String[])this.messages.elementAt(m))[1]);
            final int style = Integer.parseInt(message[2]);
            if (message[0].startsWith("-"))
            {
                age++;
                if (style == 0)
                {
                    final int halfWidth = String.valueOf(message[0]).length() * w >> 1;
                    GameUtil.drawDigits(graphics, GameState.numImages[0], String.valueOf(message[0]), new int[] { 0, x - halfWidth, y - 55 - age * 2 - h, halfWidth << 1, h });
                }
                else
                {
                    final int halfWidth = String.valueOf(message[0]).length() * w2 >> 1;
                    GameUtil.drawDigits(graphics, GameState.numImages[1], String.valueOf(message[0]), new int[] { 0, x - halfWidth, y - 55 - age * 2 - h2, halfWidth << 1, 10 });
                }
            }
            else if (++age > 0)
            {
                GameUtil.drawOutlinedString(graphics, message[0], x, y - 55 - age * 3, 33, 16764672, 9262607);
            }
            // The message is removed and reinserted at the same index to keep order; when it
            // expires, m steps back so the next message is not skipped.
            this.messages.removeElementAt(m);
            if (age < 20)
            {
                message[1] = String.valueOf(age);
                message[2] = String.valueOf(style);
                this.messages.insertElementAt(message, m);
            }
            else
            {
                --m;
            }
        }
    }
    
    /**
     * Keeps stats[2] within 0 to stats[3] and stats[0] within 0 to stats[1].
     */
    public final void clampStats()
    {
        if (this.stats[2] < 0)
        {
            this.stats[2] = 0;
        }
        else if (this.stats[2] > this.stats[3])
        {
            this.stats[2] = this.stats[3];
        }
        if (this.stats[0] < 0)
        {
            this.stats[0] = 0;
        }
        else if (this.stats[0] > this.stats[1])
        {
            this.stats[0] = this.stats[1];
        }
    }
    
    /**
     * Acts only on a change of id. A bubble sprite is created above the body's top centre only if
     * none exists, so an existing bubble keeps running with its old content, and -1 only clears
     * the id.
     */
    public final void setSpeech(final int speechId)
    {
        if (this.speechId != speechId)
        {
            this.speechId = speechId;
            if (this.speechId != -1)
            {
                final short speechIndex = GameData.speechIndex;
                if (this.speechSprite == null)
                {
                    final int x = (this.posX >> 8) + (this.sprite.coords[0] + this.sprite.coords[2]) / 2;
                    final int y = (this.posY >> 8) + this.sprite.coords[1] - 20;
                    this.speechSprite = new Animation(GameData.animTable[speechIndex], x, y, this.speechId);
                }
            }
        }
    }
    
    /**
     * When GameState.drawAnimation reports the bubble finished, it is dropped and the id reset.
     */
    public final void drawSpeech(final Graphics graphics)
    {
        if (this.speechSprite == null)
        {
            return;
        }
        if (GameState.drawAnimation(graphics, this.speechSprite))
        {
            this.speechSprite = null;
            this.speechId = -1;
        }
    }
    
    /**
     * Counts down the remaining knockback by the absolute velocity on each axis; a zero velocity
     * on an axis zeroes that axis at once. When both are spent, knockedBack clears and
     * ActorRegistry.freezeCount drops by one. While still knocked back, the followed actor's
     * camera updates and the actor moves one step.
     */
    public final void updateKnockback()
    {
        if (this.velX == 0)
        {
            this.knockbackX = 0;
        }
        else
        {
            this.knockbackX -= Math.abs(this.velX);
        }
        if (this.knockbackX <= 0)
        {
            this.knockbackX = 0;
        }
        if (this.velY == 0)
        {
            this.knockbackY = 0;
        }
        else
        {
            this.knockbackY -= Math.abs(this.velY);
        }
        if (this.knockbackY <= 0)
        {
            this.knockbackY = 0;
        }
        if (this.knockbackX <= 0 && this.knockbackY <= 0)
        {
            this.knockedBack = false;
            --ActorRegistry.freezeCount;
        }
        if (!this.knockedBack)
        {
            return;
        }
        if (Camera.followTarget != null)
        {
            Camera.followTarget.updateCamera();
        }
        else
        {
            GameState.player.updateCamera();
        }
        this.moveStep();
    }
    
    /**
     * Runs a timed animation while isActive: after delayCounter ticks it starts pendingAnim, waits
     * for repeatCount completions, then ends, lowering ActorRegistry.pauseCount. It then plays
     * nextAnim when loopAnim is set, or holds the last frame. The followed actor's camera updates
     * each tick after the delay.
     */
    public final void updateDeath()
    {
        if (!this.isActive)
        {
            return;
        }
        if (this.delayCounter > 0)
        {
            --this.delayCounter;
            return;
        }
        if (this.pendingAnim > 0 && this.delayCounter == 0)
        {
            this.delayCounter = -1;
            this.sprite.clearFlags(15);
            this.setAnim(this.pendingAnim);
        }
        this.updateAnim();
        if (this.repeatCount > 0 && this.sprite.hasFlags(4))
        {
            --this.repeatCount;
            if (this.repeatCount > 0)
            {
                this.sprite.clearFlags(4);
            }
        }
        if (this.repeatCount == 0)
        {
            this.isActive = false;
            --ActorRegistry.pauseCount;
            if (this.loopAnim)
            {
                this.setAnim(this.nextAnim);
            }
            else
            {
                final int lastFrame = this.sprite.getFrameCount(this.animId) - 1;
                this.sprite.start(this.animId, lastFrame, 1);
            }
        }
        if (Camera.followTarget != null)
        {
            Camera.followTarget.updateCamera();
            return;
        }
        GameState.player.updateCamera();
    }
    
    /**
     * Returns 1 for aiType 0 or in touch mode, otherwise 3.
     */
    public final int getMoveSpeed()
    {
        if (this.aiType == 0)
        {
            return 1;
        }
        if (Controller.touchMode)
        {
            return 1;
        }
        return 3;
    }
    
    /**
     * Creates a copy of template templateId at x, y in 8.8 units. The template must already be
     * live; otherwise the new slot is released and null returned. The copy has no group, so update
     * never registers it, and it reads stats through sourceId.
     */
    public static Actor spawn(final int templateId, final int x, final int y, final boolean faceLeft)
    {
        GameState.setSpawnTemplate(templateId);
        final Actor instance;
        if ((instance = GameState.spawnActor(-1, true)) == null)
        {
            return null;
        }
        if (GameState.actorStates[templateId] != -1)
        {
            final Actor template = GameState.actors[GameState.actorStates[templateId]];
            instance.posX = x;
            instance.posY = y;
            instance.aiType = template.aiType;
            instance.animId = template.animId;
            instance.groupId = -1;
            instance.typeId = ((instance.aiType < 0) ? -1 : GameData.typeIds[instance.aiType]);
            instance.faceDirection(faceLeft ? -1 : 1);
            instance.sourceId = templateId;
            instance.reset();
            if (instance.animId != -1)
            {
                instance.setAnim(instance.animId);
            }
            // The constants are 0x80000008 and 0x80000004, so flags 8 and 4 are set.
            instance.addFlags(-2147483640);
            instance.addFlags(-2147483644);
            instance.extraParam = instance.getStat(4);
            return instance;
        }
        instance.exitState(false);
        return null;
    }
    
    /**
     * Applies damage when the actor is alive and not stunned, then sets flag 0x100000; true even
     * when the hit was dodged.
     */
    public boolean tryHit(final int damage)
    {
        if (this.hitStun <= 0 && this.stats[0] > 0)
        {
            this.takeDamage(-damage);
            this.addFlags(1074790400);
            return true;
        }
        return false;
    }
    
    /**
     * Negative amounts damage and positive ones heal; 0 changes nothing and returns true.
     */
    private boolean takeDamage(int amount)
    {
        if (amount < 0)
        {
            if (this.stats[0] > 0 && this.hitStun <= 0)
            {
                // A roll at or below dodgeChance sets dodged and skips the damage.
                if (GameUtil.randomInt(0, 100) <= this.dodgeChance)
                {
                    this.dodged = true;
                    return true;
                }
                if (this.stats[5] > 0)
                {
                    // With defence, damage is 10 percent of the hit plus whatever of the other 90
                    // percent exceeds the defence. A hit of 100 against defence 30 does 10 + 60 =
                    // 70; against defence 100 it does 10; a hit of 5 against defence 10 rounds to
                    // 0 and is raised to 1.
                    int reduced = Math.abs(amount) * 90 / 100 - this.stats[5];
                    if (reduced < 0)
                    {
                        reduced = 0;
                    }
                    amount = amount * 10 / 100 - reduced;
                    if (amount == 0)
                    {
                        amount = -1;
                    }
                }
                // Hits of 50 or more use style 1, smaller non-zero hits style 0.
                if (Math.abs(amount) >= 50)
                {
                    this.addMessage(amount, null, (byte)1);
                }
                else if (amount != 0)
                {
                    this.addMessage(amount, null, (byte)0);
                }
                this.stats[0] += amount;
                // Reaching zero ends every status and sets flag 0x100000.
                if (this.stats[0] <= 0)
                {
                    this.stopAllStatus();
                    this.addFlags(1074790400);
                }
                this.clampHp();
                return true;
            }
            return false;
        }
        if (amount > 0)
        {
            // A healing message is the amount with a fixed prefix; it does not start with "-", so
            // it is drawn as outlined text.
            this.addMessage(amount, new StringBuffer().append("生命+").append(amount).toString(), (byte)1);
            this.stats[0] += amount;
            this.clampHp();
            return true;
        }
        return true;
    }
    
    private void clampHp()
    {
        if (this.stats[0] < 0)
        {
            this.stats[0] = 0;
        }
        else if (this.stats[0] > this.stats[1])
        {
            this.stats[0] = this.stats[1];
        }
    }
    
    /**
     * Experience is ignored once the level is 99 or more.
     */
    public final void addExp(final int amount)
    {
        if (this.stats[19] >= 99)
        {
            return;
        }
        this.stats[35] += amount;
    }
    
    /**
     * True when stats[35] is positive and at least stats[11], and the level is below 99.
     */
    public final boolean canLevelUp()
    {
        if (this.stats[19] >= 99)
        {
            return false;
        }
        if (this.stats[35] >= this.stats[11] && this.stats[35] > 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Moves from the current level to level by adding the difference between the two table rows,
     * so bonuses added elsewhere remain; stats[0] and stats[2] are refilled to the new maximums
     * and experience restarts at 0.
     */
    public final void levelUp(final int level)
    {
        final short[] target = this.getLevelStats(level);
        final short[] current = this.getLevelStats(this.stats[19]);
        this.stats[0] = this.stats[1] += target[0] - current[0];
        this.stats[2] = this.stats[3] += target[2] - current[2];
        this.stats[4] += target[4] - current[4];
        this.stats[5] += target[5] - current[5];
        this.stats[11] = target[11];
        this.stats[6] += target[6] - current[6];
        this.stats[35] = 0;
        this.stats[19] = (short)level;
        // For the player one of two fixed texts is shown, depending on whether the level reached
        // 99, which also caps it.
        if (this == GameState.player)
        {
            if (this.stats[19] >= 99)
            {
                this.stats[19] = 99;
                this.addMessage(0, "已升至最高等级", (byte)0);
            }
            else
            {
                this.addMessage(0, "升级", (byte)0);
            }
        }
        this.statsChanged = true;
        new StringBuffer().append(this.stats[19]).append("").toString();
    }
    
    /**
     * Evaluates the growth table row stats[37] at level - 1 for 12 values: a^3*L/100 + b^2*L/100 +
     * c*L/100 + d/100, each term divided separately. With a 2, b 3, c 50, d 1000 and level 11 this
     * is 0 + 0 + 5 + 10 = 15. Level 0 or below, or a negative row, gives all zeros.
     */
    private short[] getLevelStats(int level)
    {
        final short[] levelStats = new short[12];
        if (--level >= 0 && this.stats[37] >= 0)
        {
            for (int i = 0; i < levelStats.length; ++i)
            {
                final short cubic = StatTable.table[this.stats[37]][i][0];
                final short quadratic = StatTable.table[this.stats[37]][i][1];
                final short linear = StatTable.table[this.stats[37]][i][2];
                final short constant = StatTable.table[this.stats[37]][i][3];
                int value;
                if ((value = cubic * cubic * cubic * level / 100 + quadratic * quadratic * level / 100 + linear * level / 100 + constant / 100) > 32767)
                {
                    // A value over 32767 is reported, and the cast to short keeps only its low 16
                    // bits.
                    System.out.println(new StringBuffer()
                            .append("\u5c5e\u6027\u503c\u5927\u4e8eshort\u578b\u8303\u56f4\uff0croleId = ")
                            .append(this.stats[37]).append(" ,propertyId = ").append(i).append(" , level = ").append(level)
                            .toString());
                }
                levelStats[i] = (short)value;
            }
            return levelStats;
        }
        return levelStats;
    }
    
    /**
     * True when the pixel position lies outside Camera.viewBounds widened by marginX and marginY
     * on each side.
     */
    public final boolean isOutsideBounds(final int marginX, final int marginY)
    {
        final int x = this.posX >> 8;
        final int y = this.posY >> 8;
        if (x >= Camera.viewBounds[0] - marginX && x <= Camera.viewBounds[2] + marginX && y >= Camera.viewBounds[1] - marginY && y <= Camera.viewBounds[3] + marginY)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Starts status slot when the actor is alive, not stunned and has no status in either slot.
     * duration is divided by 70 into ticks, so 10000 gives 142. Slot 0 plays animation 19 and sets
     * flag 0x2000000, which stops frame-driven pushes in update; the status sprite is built from
     * GameData.animTable[7] when missing.
     */
    private boolean tryStartStatus(final int slot, final int duration, final int value)
    {
        if (this.stats[0] > 0 && this.hitStun <= 0)
        {
            boolean noStatus = true;
            for (int i = this.hasStatus.length - 1; i >= 0; --i)
            {
                if (this.hasStatus[i])
                {
                    noStatus = false;
                    break;
                }
            }
            if (!noStatus)
            {
                return false;
            }
            this.hasStatus[slot] = true;
            this.statusTimer[slot] = duration / 70;
            this.statusValue[slot] = value;
            int anim = 0;
            if (slot == 0)
            {
                anim = 11;
                this.setAnim(19);
                this.addFlags(1107296256);
            }
            else if (slot == 1)
            {
                anim = 13;
            }
            if (this.statusSprite == null || this.statusSprite.level == null)
            {
                this.statusSprite = new Animation(GameData.animTable[7], this.posX >> 8, this.posY >> 8);
            }
            this.statusSprite.play(anim);
            return true;
        }
        return false;
    }
    
    /**
     * Stopping slot 0 clears its lock flag and push, then returns the actor to action 0 and
     * animation 4; any stopped slot has its timer and value zeroed.
     */
    public final void stopStatus(final int slot)
    {
        if (!this.hasStatus[slot])
        {
            return;
        }
        switch (slot)
        {
            case 0:
            {
                this.removeFlags(1107296256);
                this.pushAccumulator = 0;
                this.pushVelX = 0;
                this.setAction(0);
                this.setAnim(4);
                break;
            }
            default:
                break;
        }
        this.hasStatus[slot] = false;
        this.statusTimer[slot] = 0;
        this.statusValue[slot] = 0;
    }
    
    public final void stopAllStatus()
    {
        for (int i = 0; i < this.hasStatus.length; ++i)
        {
            if (this.hasStatus[i])
            {
                this.stopStatus(i);
            }
        }
    }
    
    /**
     * Fires only once: when stats[0] is at or below deathThreshold it spawns lowHpSpawns[0] and
     * sets that entry to -1.
     */
    public final void spawnAtLowHp(final int slot)
    {
        if (this.lowHpSpawns[0] < 0)
        {
            return;
        }
        if (this.stats[0] <= deathThreshold)
        {
            spawn(this.lowHpSpawns[0], -1, -1, false);
            this.lowHpSpawns[0] = -1;
        }
    }
    
    /**
     * True when the player is within range pixels horizontally, less than 63 pixels from the eye
     * vertically, and a clear path runs from the eye to either of two points offset from the
     * player's origin by his stats 3 and 1. With checkFacing, a player behind the actor is never
     * seen.
     */
    public final boolean canSee(final int range, final boolean checkFacing)
    {
        final Actor player = GameState.player;
        final int x = this.posX >> 8;
        final int y = this.posY >> 8;
        final int playerX = player.posX >> 8;
        final int playerY = player.posY >> 8;
        final int eyeY = y + this.sprite.coords[1];
        if (checkFacing && x > playerX != this.hasFlag(0x80000001))
        {
            return false;
        }
        // The player is out of sight 63 px or more above or below the eye.
        if (Math.abs(playerY - eyeY) >= 63)
        {
            return false;
        }
        if (!GameUtil.isPathClear(x, eyeY, playerX, playerY + player.getStat(3)) && !GameUtil.isPathClear(x, eyeY, playerX, playerY + player.getStat(1)))
        {
            return false;
        }
        if (Math.abs(x - playerX) <= range)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Tries to start a status on actor from the player's second quick item: kind 0 uses its
     * stats[7] as the percent chance for slot 0 over 142 ticks, and kind 1 uses stats[8] for slot
     * 1 over 71 ticks, dealing stats[4] per hit. Types 11, 61 and 17 and any other kind always
     * fail.
     */
    static boolean tryUseItem(final Actor actor, final int kind)
    {
        if (actor.typeId != 11 && actor.typeId != 61 && actor.typeId != 17)
        {
            final Hero player = GameState.player;
            short chance;
            short value;
            int slot;
            int duration;
            if (kind == 0)
            {
                chance = player.quickItems[1].stats[7];
                value = 0;
                slot = 0;
                duration = 10000;
            }
            else
            {
                if (kind != 1)
                {
                    return false;
                }
                chance = player.quickItems[1].stats[8];
                value = player.quickItems[1].stats[4];
                slot = 1;
                duration = 5000;
            }
            if (GameUtil.randomInt(1, 100) > chance)
            {
                return false;
            }
            if (!actor.tryStartStatus(slot, duration, value))
            {
                return false;
            }
            return true;
        }
        return false;
    }
}
