/*
 * Drives the player character each update: update reads Input, then tries falling, skills,
 * attacks, walking, jumping and crouching in a fixed order for the current action code, plays
 * animations taken from ActionTable, and finally moves the hero and clamps it to the camera
 * bounds. Attacks go through a small combo state kept in static fields (startCombo, updateCombo,
 * playComboStep) and through hitActors, which scans the shared actor list and flags the actors it
 * strikes. Equipment and inventory live in two Hashtables keyed by item instance id strings, and
 * equip and unequip add or subtract an item's stat array into the stats array. In that array,
 * slots 20 to 24 hold equipped ids and slot 37 holds the active hero index. switchHero swaps
 * weapon and quick items with SaveState, and while GameState flag 8 is set, update only moves the
 * hero between linked PuzzleActor targets.
 */
package unnamed;

import game.CMIDlet;
import game.GameState;
import game.GameUtil;
import game.Item;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor implements ActionTable
{
	/**
	 * The screen object captured at construction; handleTouch forwards each translated touch to
	 * its onKeyDown.
	 */
	private GameState gameState;
	/**
	 * Static, so it is shared by every Hero. It is set when the first hero spends its one double
	 * jump or air dash in the air, and it is cleared only by tryLand.
	 */
	private static boolean airMoveUsed;
	/**
	 * Fixed-point height with 8 fractional bits, compared with posY when the landing action starts
	 * to choose between the two landing animations.
	 */
	public int jumpStartY;
	/**
	 * Fall distance, in 16-pixel tiles, beyond which landing uses the second landing animation.
	 */
	private static byte fallTiles;
	/**
	 * Updates left in the combo input window. It is 12 after startCombo or a played step, and -1
	 * once a chain is chosen, so updateCombo stops polling until playComboStep reopens the window.
	 */
	private int comboTimer;
	// One row per combo chain: the key to press and the animation played at each step.
	private static int[][] comboKeys;
	/**
	 * Animation ids matching comboKeys cell for cell; chain 0 plays 18, 19 and 20.
	 */
	private static int[][] comboAnims;
	private static int comboCount;
	/**
	 * One bit per chain that may still be chosen; -1 allows every chain.
	 */
	private static int comboMask;
	/**
	 * Index of the next step in the chosen chain, shared by all chains.
	 */
	private static byte comboStep;
	/**
	 * Chain picked by updateCombo for playComboStep, or -1 when none is picked.
	 */
	private static int comboChoice;
	/**
	 * Set by update when the hero is blocked or the death animation ends; cleared at the start of
	 * each update.
	 */
	public static boolean stopped;
	private Animation skillEffect;
	/**
	 * Set when a skill is released; draw plays skillEffect and clears this flag when that
	 * animation finishes.
	 */
	private boolean showSkillEffect;
	/**
	 * Owned equipment keyed by the decimal string of each piece's instance id (attributes[3]);
	 * addEquip makes each piece a separate entry.
	 */
	public Hashtable equipment = new Hashtable();
	/**
	 * Consumables keyed by instance id string, with the count held in attributes[2].
	 */
	public Hashtable items = new Hashtable();
	/**
	 * Counter for equipment instance ids. addEquip wraps it at 32767, and it is reset to 0 when
	 * the death animation ends.
	 */
	public static int nextEquipId;
	/**
	 * The two skill items fired by keys 1024 and 2048; switchHero swaps them with SaveState when
	 * the hero changes.
	 */
	public Item[] quickItems = new Item[2];
	/**
	 * Per-frame flag array from the sprite's level. It is loaded in switchHero or
	 * refreshFrameFlags, or lazily in clearFrameFlag.
	 */
	private short[] frameFlags;
	public int tag;
	/**
	 * The PuzzleActor the hero is bound to in companion mode; update clears it when that mode
	 * ends.
	 */
	private PuzzleActor companion;

	static {fallTiles = 7; comboKeys = new int[][]{{16384, 16384, 16384}, {16384, 16384, 16384}, {16384, 16384, 16384}}; comboAnims = new int[][]{{18, 19, 20}, {21, 22, 23}, {24, 25, 26}}; comboCount = comboKeys.length; comboMask = 0; comboStep = 0; comboChoice = 0; stopped = false; nextEquipId = 0;}

	public Hero()
	{
		this.gameState = CMIDlet.screen;
	}

	public final void reset()
	{
		super.reset();
		// In companion mode (GameState flag 8) only the base reset runs, so the hero keeps its
		// current action and effects.
		if (GameState.hasFlag((byte) 8))
		{
			return;
		}
		// Sets bits 0 and 24 (0x01000001) of moveFlags before restarting in idle.
		this.moveFlags |= 16777217;
		this.clearCollisionFlags();
		startAction(0, -1, true);
		// Both effect sprites are dropped here; draw recreates them from animTable[7] when needed.
		this.effectSprite = null;
		this.skillEffect = null;
	}

	public final void initialize()
	{
		this.equipment.clear();
		this.items.clear();
		this.quickItems = new Item[2];
		for (int i = 0; i < this.stats.length; ++i)
		{
			this.stats[i] = 0;
		}
		// Slots 20, 21, 22, 24 and 27 use -1 to mean nothing is equipped. equip only unequips a
		// slot that is not -1, so these slots must hold -1 before the first equip.
		this.stats[21] = -1;
		this.stats[22] = -1;
		this.stats[20] = -1;
		this.stats[24] = -1;
		this.stats[27] = -1;
		this.stats[31] = 1;
		this.stats[33] = 1;
		this.stats[34] = 0;
		// levelUp runs after the stats are zeroed, so the level 1 values are built on a clean
		// array. statsChanged is then cleared so draw does not play the stat effect at start.
		this.levelUp(1);
		this.statsChanged = false;
		this.messages.removeAllElements();
		this.stats[37] = 0;
		this.typeId = 0;
		// A negative start table entry means the hero begins with no weapon.
		if (ItemData.startTable[0][0] >= 0)
		{
			Item item = Item.create((short) 0, ItemData.startTable[0][0]);
			this.addEquip(item);
			this.equip(item);
		}
		// Both starting quick items are skill items (kind 2) with ids from columns 3 and 5 of the
		// first character row. tryCastSkill uses attributes[1] of each as its row in skillInfo.
		Item firstQuickItem = Item.create((short) 2, ItemData.characterTable[0][3]);
		this.quickItems[0] = firstQuickItem;
		Item secondQuickItem = Item.create((short) 2, ItemData.characterTable[0][5]);
		this.quickItems[1] = secondQuickItem;
	}

	public final void switchHero(int heroIndex, boolean animate)
	{
		int oldWeapon;
		// Any index other than 0 selects the second character sprite set.
		if (heroIndex == 0)
		{
			this.typeId = 0;
		}
		else
		{
			this.typeId = 1;
		}
		// The sprite is rebuilt at the pixel position (fixed point >> 8), and the frame flags are
		// reloaded from it, because unequip writes into that array.
		this.sprite = new Animation(GameData.animTable[this.typeId], this.posX >> 8, this.posY >> 8);
		this.frameFlags = this.sprite.level.getFrameFlags();
		// With animate set, the hero stays in switch action 14 and update's case 14 carries it on:
		// [9][0] then [9][1] for index 0, or [15][0] for index 1, then idle.
		if (animate)
		{
			this.startAction(14, -1, false);
			if (heroIndex == 0)
			{
				setAnim(ActionTable.actions[9][0]);
			}
			else
			{
				setAnim(ActionTable.actions[15][0]);
			}
		}
		else
		{
			this.startAction(0, -1, true);
		}
		// Gear is swapped only on an actual change. The current weapon id goes to
		// SaveState.otherWeapon, and the other hero's weapon and quick items come back, so each
		// character keeps its own.
		if (this.stats[37] != heroIndex)
		{
			this.stats[37] = (short)heroIndex;
			oldWeapon = this.stats[20];
			Item item = (Item) this.equipment.get("" + oldWeapon);
			if (item != null)
			{
				this.unequip(item.attributes[3]);
			}
			item = (Item) this.equipment.get("" + SaveState.otherWeapon);
			this.equip(item);
			this.stats[20] = SaveState.otherWeapon;
			SaveState.otherWeapon = (short) oldWeapon;
			Item[] itemTmp = this.quickItems;
			this.quickItems = SaveState.otherQuickItems;
			SaveState.otherQuickItems = itemTmp;
			// Moves the hero 20 pixels (5120 in 8.8): away from the facing direction when on a
			// ledge, and toward it when touching a wall top.
			if (this.onLedge)
			{
				if (this.facing() != -1)
				{
					this.posX -= 5120;
				}
				else
				{
					this.posX += 5120;
				}
			}
			else
			{
				if (this.touchesWallTop)
				{
					if (this.facing() == -1)
					{
						this.posX -= 5120;
					}
					else
					{
						this.posX += 5120;
					}
				}
			}
		}
		// Re-applies the weapon now in slot 20. equip first unequips whatever id the slot holds,
		// so a weapon applied above is subtracted and added again rather than counted twice.
		this.equip((Item) this.equipment.get("" + this.stats[20]));
	}

	public final void copyFrom(Hero base)
	{
		// Share equipment, inventory, quick items and stats with the given hero.
		this.equipment = base.equipment;
		this.items = base.items;
		this.quickItems = base.quickItems;
		// These are the same objects, not copies, so later equips, item use or stat changes on
		// either hero show on both.
		this.stats = base.stats;
	}

	public final boolean setAction(int newAction)
	{
		super.setAction(newAction);
		// Bit 0 of moveFlags is set only for actions 0, 1 and 2 while the hero has no parent
		// actor. Any other action, or riding a parent, clears it.
		if (newAction != 1 && newAction != 0 && newAction != 2)
		{
			this.moveFlags &= -2;
		}
		else
		{
			if (this.parent == null)
			{
				this.moveFlags |= 1;
			}
			else
			{
				this.moveFlags &= -2;
			}
		}
		// Every action change resets the camera mode to 1293, the same value the companion-mode
		// exit in update restores.
		this.defaultCameraMode = 1293;
		return true;
	}

	public final boolean startAction(int newAction, int j, boolean withAnim)
	{
		setAction(newAction);
		// moving is cleared on each start; checkFall and the air code set it again when the hero
		// leaves the ground.
		this.moving = false;
		if (withAnim)
		{
			switch (newAction)
			{
				case 0:
					setAnim(ActionTable.actions[0][0]);
					break;
				case 2:
					setAnim(ActionTable.actions[2][0]);
					break;
				case 5:
					setAnim(ActionTable.actions[5][0]);
					break;
				case 6:
					// A plain jump uses [6][1], which the air code in update treats as the rising
					// jump.
					setAnim(ActionTable.actions[6][1]);
					break;
				case 10:
					// Chooses the landing animation by fall height. 16 * 7 << 8 is 28672, so a
					// landing 120 pixels below jumpStartY (30720) uses [10][1], and one 100 pixels
					// below (25600) uses [10][0].
					if (this.posY - this.jumpStartY > 16 * fallTiles << 8)
					{
						setAnim(ActionTable.actions[10][1]);
					}
					else
					{
						setAnim(ActionTable.actions[10][0]);
					}
					break;
				case 13:
					setAnim(ActionTable.actions[13][0]);
					break;
				case 12:
					setAnim(ActionTable.actions[12][0]);
					break;
				case 9:
					setAnim(ActionTable.actions[9][2]);
					break;
				case 14:
					setAnim(ActionTable.actions[14][0]);
					break;
				case 11:
					setAnim(ActionTable.actions[11][0]);
					break;
				default:
					break;
			}
		}
		return true;
	}

	private int forwardKey(boolean forward)
	{
		// Returns 8 as forward and 4 as backward while flag 0x80000001 is clear; setting that flag
		// swaps the two.
		if (forward ^ this.hasFlag(-2147483647))
		{
			return 8;
		}
		return 4;
	}

	private int sideKey(boolean forward)
	{
		// Same rule for the side keys: 64 as forward and 32 as backward while flag 0x80000001 is
		// clear.
		if (forward != this.hasFlag(-2147483647))
		{
			return 64;
		}
		return 32;
	}

	public final boolean tryHit(int atk)
	{
		if (super.tryHit(atk))
		{
			// A successful hit sets hitStun to 12; draw skips the sprite on odd positive values,
			// which makes it flicker.
			hitStun = 12;
			return true;
		}
		return false;
	}

	private boolean tryWalk()
	{
		if (Input.isHeld(forwardKey(true)) || Input.isPressed(forwardKey(true)))
		{
			this.startAction(2, -1, true);
			return true;
		}
		return false;
	}

	private boolean tryTurn()
	{
		// A backward press calls bounce and returns true, which keeps the idle code from also
		// trying to crouch, jump or walk in that update.
		if (Input.isHeld(forwardKey(false)) || Input.isPressed(forwardKey(false)))
		{
			this.bounce();
			return true;
		}
		return false;
	}

	private void tryJump()
	{
		// Key 1 starts a straight jump with the default jump animation. The forward side key
		// starts the side jump [6][3], and the backward side key calls bounce first and then
		// starts the same side jump.
		if (Input.isPressed(1) || Input.isHeld(1))
		{
			this.startAction(6, -1, true);
		}
		else if (Input.isPressed(sideKey(true)) || Input.isHeld(sideKey(true)))
		{
			this.startAction(6, -1, false);
			this.setAnim(ActionTable.actions[6][3]);
		}
		else if (Input.isPressed(sideKey(false)) || Input.isHeld(sideKey(false)))
		{
			this.bounce();
			this.startAction(6, -1, false);
			this.setAnim(ActionTable.actions[6][3]);
		}
	}

	private boolean tryCrouch()
	{
		// Key 2 enters action 9 with the crouch-down animation [9][2]; update turns it into the
		// held crouch [9][0] when it ends.
		if (Input.isPressed(2) || Input.isHeld(2))
		{
			this.startAction(9, -1, true);
			return true;
		}
		return false;
	}

	private boolean checkFall()
	{
		// Leaving the ground switches to the fall animation of action 6 without calling
		// startAction, so moving stays true and the air code runs at once.
		if (!this.touchesTile)
		{
			this.moving = true;
			this.setAction(6);
			this.setAnim(ActionTable.actions[6][2]);
			return true;
		}
		else
		{
			// Tile 17 under the feet lets a crouching hero drop through when key 2 is pressed; the hero
			// is moved down 16 pixels (4096) to clear it.
			int tileX = (this.posX >> 8) / 16;
			// Takes the tile holding the pixel just below posY. Example: posX 200 << 8 and posY
			// 159 << 8 give tile (12, 10).
			int tileY = ((this.posY >> 8) + 1) / 16;
			if (this.action == 9 && GameState.map.tileset.tileAt(tileX, tileY) == 17 && Input.isPressed(2))
			{
				this.movingDown = false;
				this.posY += 4096;
				this.moving = true;
				this.setAction(6);
				this.setAnim(ActionTable.actions[6][2]);
				return true;
			}
		}
		return false;
	}

	private boolean tryCastSkill()
	{
		if (Input.isPressed(2048) || Input.isPressed(1024))
		{
			short amount = 0;
			if (Input.isPressed(1024))
			{
				Item quickItem = this.quickItems[0];
				// Quick item 0 goes with key 1024 and item 1 with key 2048; each costs the value
				// at column 9 of its skill row, checked against stats[2].
				amount = ItemData.skillInfo[quickItem.attributes[1]][9];
			}
			else if (Input.isPressed(2048))
			{
				Item quickItem = this.quickItems[1];
				amount = ItemData.skillInfo[quickItem.attributes[1]][9];
			}
			// Once the cost is met, the method returns true even if nothing is released, for
			// example key 2048 before unlockFlags[47] is 1. No magic is spent in that case.
			if (this.stats[2] >= amount)
			{
				boolean releaseSkill = false;
				if (Input.isPressed(1024))
				{
					this.setAnim(ActionTable.actions[12][0]);
					releaseSkill = true;
				}
				else
				{
					if (Input.isPressed(2048) && (QuestData.unlockFlags[47] == 1))
					{
						this.setAnim(ActionTable.actions[13][1]);
						releaseSkill = true;
					}
				}
				if (releaseSkill)
				{
					// Magic in stats[2] is spent only when a skill is released; action 13 then
					// runs the skill, and draw plays its effect.
					this.stats[2] -= amount;
					this.startAction(13, -1, false);
					this.showSkillEffect = true;
				}
				return true;
			}
			// With too little magic, a message is shown and the method returns false, so the
			// caller goes on to try an attack.
			this.addMessage(0, "魔法不足", (byte) 1);
		}
		return false;
	}

	private boolean tryAttack()
	{
		// A held key counts as well as a press, so keeping attack down re-enters action 3 whenever
		// the hero is back in a state that calls this method.
		if (Input.isPressed(16384) || Input.isHeld(16384))
		{
			this.setAction(3);
			Item weapon = (Item) this.equipment.get("" + this.stats[20]);
			// Weapons whose name starts with the first prefix use the bow animation [3][4], which
			// case 3 turns into arrows for the first hero. The second prefix limits the combo to
			// chain 1 (animations 21 to 23), and every other weapon uses chain 0 (18 to 20).
			if ((weapon != null) && weapon.getName().startsWith("寒冰弓"))
			{
				this.setAnim(ActionTable.actions[3][4]);
			}
			else if ((weapon != null) && weapon.getName().startsWith("火焰棍"))
			{
				this.startCombo(2);
				this.updateCombo();
				// updateCombo runs right after startCombo, so a fresh press picks the chain and
				// playComboStep starts step 0 in the same update. With the key only held, no chain
				// is chosen and case 3 waits for the current animation to end.
				this.playComboStep();
			}
			else
			{
				this.startCombo(1);
				this.updateCombo();
				this.playComboStep();
			}
			return true;
		}
		else
		{
			// The second hero also attacks when the forward key is released, using [16][0], which
			// hitActors checks for type-301 actors.
			if (this.stats[37] == 1)
			{
				if (Input.isReleased(forwardKey(true)))
				{
					this.setAction(3);
					this.setAnim(ActionTable.actions[16][0]);
					return true;
				}
			}
		}
		return false;
	}

	private void shootArrow()
	{
		if (this.hasFrame())
		{
			// The projectile starts at the top-left of attack box 2, converted to fixed point, and
			// faces the hero's way. Case 3 calls this on each update of the bow animation, but it
			// spawns only when hasFrame is true.
			this.fillBounds(2, Actor.rectA);
			Actor actor = Actor.spawn(this.getStat(16399), Actor.rectA[0] << 8, Actor.rectA[1] << 8, this.facing() == -1);
			if (actor != null)
			{
				// The hero's whole stats array is copied into the projectile, so it carries the
				// hero's values at the moment it fires.
				System.arraycopy(this.stats, 0, actor.stats, 0, this.stats.length);
				actor.setAnim(9);
				actor.tempStats[0] = 1;
			}
		}
	}

	private boolean isFirstHero()
	{
		if (this.stats[37] == 0)
		{
			return true;
		}
		return false;
	}

	private boolean tryLand()
	{
		// On ground contact, clears the air-move lock and starts landing; startAction picks the
		// landing animation by the height fallen since jumpStartY.
		if (this.touchesTile)
		{
			airMoveUsed = false;
			this.moving = false;
			this.startAction(10, -1, true);
			return true;
		}
		return false;
	}

	/**
	 * Starts a combo window of 12 updates, limited to the chains whose bits are set in chainMask; -1
	 * allows every chain.
	 */
	private void startCombo(int chainMask)
	{
		this.comboTimer = 12;
		comboChoice = -1;
		comboMask = 0;
		if (chainMask == -1)
		{
			comboMask = -1;
		}
		else
		{
			// Example: startCombo(2) gives mask 0b10, so only chain 1 can be picked, while
			// startCombo(-1) leaves every bit set.
			comboMask |= chainMask;
		}
		comboStep = 0;
	}

	private void updateCombo()
	{
		// Once the timer is 0 or -1 the window is closed, and playComboStep finds no choice.
		if (this.comboTimer <= 0)
		{
			return;
		}
		this.comboTimer--;
		for (int i = 0; i < comboCount; i++)
		{
			// The first enabled chain whose key for the current step is pressed becomes
			// comboChoice. Other enabled chains stay only if their own key is also pressed and
			// they have a step after this one.
			if ((comboMask & (1 << i)) != 0)
			{
				if (Input.isPressed(comboKeys[i][comboStep]))
				{
					comboChoice = i;
					for (int j = 0; j < comboCount; j++)
					{
						if ((i != j) && ((comboMask & (1 << j)) != 0))
						{
							if ((!Input.isPressed(comboKeys[j][comboStep])) || (comboStep >= comboKeys[j].length - 1))
							{
								comboMask &= -1 ^ (1 << j);
							}
						}
					}
					// Setting the timer to -1 stops polling until playComboStep sets it back to
					// 12.
					this.comboTimer = -1;
					break;
				}
			}
		}
	}

	private boolean playComboStep()
	{
		if (comboChoice < 0)
		{
			return false;
		}
		// Step 0 always plays. Later steps need flag 0x40010000, which hitActors sets when the
		// previous step struck an actor, so a combo continues only after a hit.
		if (!this.hasFlag(1073807360))
		{
			if (comboStep != 0)
			{
				return false;
			}
		}
		// Trace for chain 0: step 0 plays 18, then after a hit and a new press it plays 19, then
		// 20. comboStep is then 3, so bit 0 of the mask is cleared.
		this.setAnim(comboAnims[comboChoice][comboStep]);
		this.comboTimer = 12;
		comboStep++;
		// A chain whose last step has been played is removed from the mask, so it cannot start
		// again until startCombo resets the mask.
		if (comboStep >= comboAnims[comboChoice].length)
		{
			comboMask &= -1 ^ (1 << comboChoice);
		}
		comboChoice = -1;
		return true;
	}

	private void hitActors()
	{
		this.fillBounds(2, Actor.rectA);
		// A zero-width or zero-height attack box means the current frame has no hit area.
		if (Actor.rectA[0] == Actor.rectA[2] || Actor.rectA[1] == Actor.rectA[3])
		{
			return;
		}
		if (!this.hasFrame())
		{
			return;
		}
		// Walks the shared actor list: firstActor is the head, actorLinks[i] gives the next index,
		// and -1 ends the list.
		for (int i = GameState.firstActor; i != -1; i = GameState.actorLinks[i])
		{
			Actor actor = GameState.actors[i];
			// Some actor types get the hit flag 0x40100000 under their own rules. Type 301 is
			// flagged only by the second hero's [16][0] while its animId is 0; 303 only by a
			// weapon with the second name prefix; 406 while its animId is 0; and 306 whenever
			// canHit allows.
			if (GameData.actorTypes[actor.aiType] == 301)
			{
				if ((actor.animId == 0) && this.canHit(actor))
				{
					if (this.stats[37] == 1 && this.animId == ActionTable.actions[16][0])
					{
						actor.addFlags(1074790400);
					}
				}
			}
			else if (GameData.actorTypes[actor.aiType] == 303)
			{
				Item item = (Item) this.equipment.get("" + this.stats[20]);
				if ((item != null) && item.getName().startsWith("火焰棍") && this.canHit(actor))
				{
					actor.addFlags(1074790400);
				}
			}
			else if (GameData.actorTypes[actor.aiType] == 406)
			{
				if ((actor.animId == 0) && this.canHit(actor))
				{
					actor.addFlags(1074790400);
				}
			}
			else if (GameData.actorTypes[actor.aiType] == 306)
			{
				if (this.canHit(actor))
				{
					actor.addFlags(1074790400);
				}
			}
			int typeFlags = GameData.actorFlags[actor.aiType];
			// A regular target needs the lowest bit of its type flags, positive stats[0], no hit
			// stun and flag 0x80000008. The hero then gains 0x40010000, which lets playComboStep
			// continue the combo, and the target gets 0x40800000.
			if ((typeFlags & 1) != 0 && actor.stats[0] > 0 && actor.hitStun <= 0 && actor.hasFlag(-2147483640) && this.canHit(actor))
			{
				this.addFlags(1073807360);
				this.syncSpriteSpeed();
				actor.addFlags(1082130432);
				if ((this.stats[37] == 1) && (this.animId == ActionTable.actions[13][1]))
				{
					// During the second hero's skill animation [13][1], Actor.tryUseItem is also
					// called on the struck actor with 1.
					Actor.tryUseItem(actor, 1);
				}
				boolean crit = actor.fillHitData(this);
				actor.fillBounds(1, Actor.rectA);
				Actor effect = null;
				if (this.getStat(16400) >= 0)
				{
					// The hit effect spawns at the centre of the target's body box. With left 100
					// and right 140, x is (100 + 140) << 7 = 30720, which is 120 in 8.8.
					effect = Actor.spawn(this.getStat(16400), Actor.rectA[0] + Actor.rectA[2] << 7, Actor.rectA[3] + Actor.rectA[1] << 7, this.facing() == -1);
				}
				if (effect != null)
				{
					effect.extraParam = 100;
					// The result of fillHitData picks the effect animation: randomInt(0, 6) for a
					// normal hit and randomInt(8, 9) for a critical one.
					if (!crit)
					{
						effect.setAnim(GameUtil.randomInt(0, 6));
					}
					else
					{
						effect.setAnim(GameUtil.randomInt(8, 9));
					}
				}
			}
		}
	}

	public final void onUpdate()
	{
		for (int i = GameState.firstActor; i != -1; i = GameState.actorLinks[i])
		{
			Actor actor = GameState.actors[i];
			// For each actor with attribute 32, pushVelX is added to velX. It is taken back out
			// only after updateAttachment runs, when isInRange reports contact with another actor.
			// isInRange itself may attach the hero to that actor or detach it.
			if (actor.hasAttribute(32))
			{
				if (this.pushVelX != 0)
				{
					this.velX += this.pushVelX;
				}
				if (actor != this && this.isInRange(actor))
				{
					this.updateAttachment();
					if (this.pushVelX != 0)
					{
						this.velX -= this.pushVelX;
					}
				}
			}
		}
	}

	public final boolean isInRange(Actor actor)
	{
		// Handles riding three groups of actor types. While attached, the hero is detached (parent
		// null, collisionMask 0, return false) once the two body boxes stop intersecting;
		// otherwise it attaches when checkCollision reports a side in the type's mask.
		switch (GameData.actorTypes[actor.aiType])
		{
			case 305:
			{
				if (this.parent == actor && this.parent != null)
				{
					this.parent.fillBounds(1, Actor.rectA);
					this.fillBounds(1, Actor.rectB);
					if (this.parent == actor && !GameUtil.rectsIntersect(Actor.rectA, Actor.rectB))
					{
						this.collisionMask = 0;
						this.parent = null;
						return false;
					}
				}
				else
				{
					// Type 305 accepts side 2 when its animId is 1, and sides 4 or 8 (mask 12)
					// otherwise.
					int sideMask = actor.animId == 1 ? 2 : 12;
					int hit = this.checkCollision(actor, sideMask);
					if ((hit & sideMask) != 0)
					{
						this.collisionMask = hit;
						this.parent = actor;
						return true;
					}
				}
				break;
			}
			case 307:
			{
				if (this.parent == actor && this.parent != null)
				{
					this.parent.fillBounds(1, Actor.rectA);
					this.fillBounds(1, Actor.rectB);
					if (this.parent == actor && !GameUtil.rectsIntersect(Actor.rectA, Actor.rectB))
					{
						this.collisionMask = 0;
						this.parent = null;
						return false;
					}
				}
				else
				{
					int hit = this.checkCollision(actor, 2);
					if ((hit & 2) != 0)
					{
						this.collisionMask = hit;
						this.parent = actor;
						return true;
					}
				}
				break;
			}
			case 301:
			case 601:
			{
				if (this.parent == actor && this.parent != null)
				{
					this.parent.fillBounds(1, Actor.rectA);
					this.fillBounds(1, Actor.rectB);
					if (this.parent == actor && !GameUtil.rectsIntersect(Actor.rectA, Actor.rectB))
					{
						this.collisionMask = 0;
						this.parent = null;
						return false;
					}
				}
				else
				{
					// Types 301 and 601 test all four sides (15) but attach only on 4 or 8.
					int hit = this.checkCollision(actor, 15);
					if ((hit & 12) != 0)
					{
						this.collisionMask = hit;
						this.parent = actor;
						return true;
					}
				}
				break;
			}
		}
		// Every other path returns true, including unrelated actor types and actors that are still
		// ridden or not touched.
		return true;
	}

	public final boolean update()
	{
		// These globals are reset at the start of each update; case 14 and draw set them again
		// while a switch or skill effect is running.
		stopped = false;
		MapRenderer.drawEnabled = true;
		Monster.paused = false;
		if (GameState.hasFlag((byte) 8))
		{
			// In companion mode, flag 0x40080000 ends the mode and restores the camera mode. Keys
			// 5 and 10 move the hero to findLinkedTarget(false) and findLinkedTarget(true), and
			// update returns without calling super.update.
			if (this.hasFlag(1074266112))
			{
				this.defaultCameraMode = 1293;
				this.companion = null;
				this.removeFlags(1074266112);
			}
			else if (Input.isPressed(5))
			{
				if (this.companion != null)
				{
					this.bindCompanion(this.companion.findLinkedTarget(false));
				}
			}
			else if (Input.isPressed(10) && this.companion != null)
			{
				this.bindCompanion(this.companion.findLinkedTarget(true));
			}
			return true;
		}
		if (super.update())
		{
			// A blocked hero stops here with stopped set, skipping the action code and movement.
			if (this.blockedByObject)
			{
				stopped = true;
				return false;
			}
			if (this.canLevelUp())
			{
				// stats[19] is the level; equip also reads it for level requirements.
				this.levelUp(this.stats[19] + 1);
			}
			// Flag 0x40080000 marks a hit taken this update: the hero dies at zero HP, keeps a
			// midair or crouching hit animation, or otherwise staggers.
			if (this.hasFlag(1074790400))
			{
				if (this.stats[0] <= 0)
				{
					this.setAction(4);
					this.setAnim(ActionTable.actions[4][0]);
				}
				else
				{
					if (this.action == 6)
					{
						this.setAnim(ActionTable.actions[6][9]);
					}
					else if (this.action == 9)
					{
						this.setAnim(ActionTable.actions[9][4]);
					}
					else
					{
						this.setAction(5);
						// When wasHit is set, the current animation is kept instead of starting
						// the stagger animation again.
						if (!this.wasHit)
						{
							this.setAnim(ActionTable.actions[5][0]);
						}
					}
				}
				this.removeFlags(1074790400);
				this.wasHit = false;
			}
			// The combo window is polled once per update before the action code, so case 3 sees a
			// press made during the current attack.
			this.updateCombo();
			switch (this.action)
			{
				case 0:
					int idleAnim = ActionTable.actions[0][0];
					// Falling comes first, then a skill, then an attack. Movement keys are read
					// only while the idle animation plays, so any other animation in action 0
					// plays out first.
					if (this.checkFall() || this.tryCastSkill() || this.tryAttack())
					{
						break;
					}
					if (this.animId == idleAnim && !this.tryTurn() && !this.tryCrouch())
					{
						// tryJump and tryWalk both run, so when the jump and forward keys are both
						// down, the walk action started last is the one kept.
						this.tryJump();
						this.tryWalk();
					}
					// Switching heroes needs unlockFlags[22] and GameState flag 1; it starts
					// action 14, and case 14 plays out the switch.
					if (QuestData.unlockFlags[22] == 1 && (Input.isPressed(256) || Input.isPressed(256)))
					{
						if (GameState.hasFlag((byte) 1))
						{
							this.startAction(14, -1, true);
						}
						else
						{
							this.addMessage(0, "不能在此切换主角", (byte) 1);
						}
					}
					break;
				case 2:
					// resetCounter counts walking updates. Releasing forward after more than 8
					// plays the stop animation [2][1] and resets the counter, while an earlier
					// release goes straight to idle: 10 updates of walking give the stop
					// animation, 5 do not.
					this.resetCounter++;
					int walkAnim = ActionTable.actions[2][0];
					int walkStopAnim = ActionTable.actions[2][1];
					if (this.checkFall() || this.tryCastSkill() || this.tryAttack() || this.tryCrouch())
					{
						break;
					}
					if (this.animId == walkAnim)
					{
						if (!Input.isHeld(this.forwardKey(true)))
						{
							if (this.resetCounter > 8)
							{
								this.resetCounter = 0;
								this.setAnim(walkStopAnim);
							}
							else
							{
								this.startAction(0, -1, true);
							}
						}
						else
						{
							this.tryJump();
						}
					}
					else if (this.animId == walkStopAnim)
					{
						if (!this.tryTurn())
						{
							// Every action here treats sprite flag 4 as the end of the current
							// animation.
							if (this.sprite.hasFlags(4))
							{
								this.startAction(0, -1, true);
							}
						}
						else
						{
							this.startAction(0, -1, true);
						}
					}
					break;
				case 3:
				{
					if (this.checkFall())
					{
						break;
					}
					// With the bow animation, the first hero fires on any update a frame allows
					// and returns to idle at the end, without using the combo or melee hits.
					if (this.stats[37] == 0 && this.animId == ActionTable.actions[3][4])
					{
						this.shootArrow();
						if (this.sprite.hasFlags(4))
						{
							this.startAction(0, -1, true);
						}
						break;
					}
					if (this.sprite.hasFlags(4))
					{
						// At the end of an attack animation, the next combo step plays if one was
						// chosen and the last step hit; otherwise the hero goes idle. The hit flag
						// is cleared after that check, so each step needs its own hit.
						if (!this.playComboStep())
						{
							this.startAction(0, -1, true);
						}
						this.removeFlags(1073807360);
					}
					this.hitActors();
					break;
				}
				case 5:
					if (this.sprite.hasFlags(4))
					{
						this.startAction(0, -1, true);
					}
					break;
				case 4:
					if (this.animId == ActionTable.actions[4][0])
					{
						// When the death animation ends, stopped is set and the equipment id
						// counter starts again from 0.
						if (this.sprite.hasFlags(4))
						{
							stopped = true;
							nextEquipId = 0;
						}
					}
					break;
				case 6:
					// resetCounter grows by the animation step size on each air update, which
					// limits how long holding a key can lengthen the rise to four steps.
					this.resetCounter += SpriteAnimator.getStepSize();
					int jumpAnim = ActionTable.actions[6][1];
					int fallAnim = ActionTable.actions[6][2];
					int airAttackAnim = ActionTable.actions[3][3];
					int sideJumpAnim = ActionTable.actions[6][3];
					int doubleJumpAnim = ActionTable.actions[6][6];
					int airMoveFallAnim = ActionTable.actions[6][4];
					int airDashAnim = ActionTable.actions[6][5];
					int airHitAnim = ActionTable.actions[6][9];
					if (this.moving)
					{
						if (this.tryLand())
						{
							break;
						}
						int airWeaponAttackAnim = ActionTable.actions[3][7];
						int thirdAirAttackAnim = ActionTable.actions[3][11];
						// An air attack starts only when the hero is not already in one of the
						// three air attack animations. Flag 0x40400000 is cleared first; the two
						// named weapons use [3][7], and all others use [3][3].
						if (this.animId != airAttackAnim && this.animId != airWeaponAttackAnim && this.animId != thirdAirAttackAnim && Input.isPressed(16384))
						{
							this.removeFlags(1077936128);
							Item weapon = (Item) this.equipment.get("" + this.stats[20]);
							if ((weapon != null) && (weapon.getName().startsWith("寒冰弓") || weapon.getName().startsWith("火焰棍")))
							{
								this.setAnim(airWeaponAttackAnim);
							}
							else
							{
								this.setAnim(airAttackAnim);
							}
						}
						else
						{
							// Only the first hero gets one double jump (key 1) or air dash (a side
							// key) per airtime; airMoveUsed blocks a second one until tryLand.
							if (Input.isPressed(1) && this.isFirstHero())
							{
								if (!airMoveUsed)
								{
									airMoveUsed = true;
									this.startAction(6, -1, false);
									this.setAnim(ActionTable.actions[6][6]);
								}
							}
							else if (!airMoveUsed && this.moving)
							{
								if (Input.isPressed(this.sideKey(true)) && this.isFirstHero())
								{
									airMoveUsed = true;
									this.startAction(6, -1, false);
									this.setAnim(ActionTable.actions[6][5]);
								}
								else if (Input.isPressed(this.sideKey(false)) && this.isFirstHero())
								{
									airMoveUsed = true;
									this.startAction(6, -1, false);
									this.setAnim(ActionTable.actions[6][5]);
									this.bounce();
								}
							}
							if (Input.isPressed(this.forwardKey(false)) && this.animId != ActionTable.actions[3][3])
							{
								this.bounce();
							}
							if (Input.isPressed(this.forwardKey(true)) || Input.isHeld(this.forwardKey(true)))
							{
								// Holding forward sets horizontal speed to facing << 11, which is
								// 2048 for a facing of 1 and -2048 for -1, eight pixels in 8.8.
								this.velX = this.facing() << 11;
							}
							if (this.velY > 0)
							{
								// While falling, accelY gains 256 per update until it equals 768:
								// starting from 256 it goes to 512, then 768, and stays there.
								this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
							}
							// Variable jump height: during the first four steps of rising, holding
							// key 1 takes 256 from velY. For a side jump, the forward side key or
							// forward with key 1 does the same; without them, half of accelY is
							// added, which cuts the rise short.
							if (this.velY <= 0 && this.resetCounter < 4 * SpriteAnimator.getStepSize())
							{
								if (this.animId == ActionTable.actions[6][1])
								{
									if (Input.isHeld(1))
									{
										this.velY -= 256;
									}
									else
										this.velY += this.accelY >> 1;
								}
								else if (this.animId == ActionTable.actions[6][3])
								{
									if (Input.isHeld(this.sideKey(true)) || (Input.isHeld(this.forwardKey(true)) && Input.isHeld(1)))
									{
										this.velY -= 256;
									}
									else
										this.velY += this.accelY >> 1;
								}
							}
						}
						// Hitting a ceiling while rising stops the upward speed.
						if (this.velY <= 0 && this.touchesCeiling)
						{
							this.velY = 0;
						}
					}
					if (this.animId == jumpAnim)
					{
						if (this.animId != ActionTable.actions[6][0])
						{
							this.moving = true;
						}
						// Once velY is no longer negative, the rising animation switches to the
						// fall animation and flag 0x40400000 is cleared; side, double and dash
						// jumps also clear sprite flag 8.
						if (this.velY >= 0)
						{
							this.removeFlags(1077936128);
							this.setAnim(fallAnim);
						}
					}
					else if (this.animId == sideJumpAnim || this.animId == doubleJumpAnim || this.animId == airDashAnim)
					{
						if (this.animId != ActionTable.actions[6][0])
						{
							this.moving = true;
						}
						if (this.velY >= 0)
						{
							this.removeFlags(1077936128);
							this.sprite.clearFlags(8);
							this.setAnim(airMoveFallAnim);
						}
					}
					else if (this.animId == airAttackAnim || this.animId == airAttackAnim + 1 || this.animId == airAttackAnim + 2)
					{
						// The first hero's +1 air attack variant fires an arrow; every other air
						// attack checks melee hits, and the fall animation resumes when the attack
						// ends.
						if (this.stats[37] == 0 && this.animId == airAttackAnim + 1)
						{
							this.shootArrow();
						}
						else
						{
							this.hitActors();
						}
						if (this.sprite.hasFlags(4))
						{
							this.removeFlags(1077936128);
							this.setAnim(fallAnim);
						}
					}
					else if (this.animId == airHitAnim)
					{
						// After an air hit, the hero lands as soon as it touches ground.
						this.tryLand();
					}
					break;
				case 9:
					int crouchAnim = ActionTable.actions[9][0];
					int standUpAnim = ActionTable.actions[9][1];
					int crouchDownAnim = ActionTable.actions[9][2];
					int crouchForwardAnim = ActionTable.actions[9][3];
					int crouchHitAnim = ActionTable.actions[9][4];
					int crouchAttackAnim = ActionTable.actions[9][5];
					if (this.checkFall())
					{
						break;
					}
					// The crouch runs as a chain of animations. [9][2] settles into [9][0]; from
					// there, key 1 stands up through [9][1] and attack uses [9][5], or [9][5] + 1
					// for the two named weapons. Backward calls bounce, and forward plays the
					// hitting move [9][3], for the first hero only.
					if (this.animId == crouchDownAnim)
					{
						if (this.sprite.hasFlags(4))
						{
							this.setAnim(crouchAnim);
						}
					}
					else
					{
						if (this.animId == standUpAnim)
						{
							if (this.sprite.hasFlags(4))
							{
								this.startAction(0, -1, true);
							}
						}
						else
						{
							if (this.animId == crouchAnim)
							{
								if (Input.isPressed(1))
								{
									this.setAnim(ActionTable.actions[9][1]);
									Input.clear();
								}
								else if (Input.isPressed(16384))
								{
									Item weapon = (Item) this.equipment.get("" + this.stats[20]);
									if ((weapon != null) && (weapon.getName().startsWith("寒冰弓") || weapon.getName().startsWith("火焰棍")))
									{
										this.setAnim(crouchAttackAnim + 1);
									}
									else
									{
										this.setAnim(crouchAttackAnim);
									}
								}
								else if (Input.isPressed(this.forwardKey(false)))
								{
									this.bounce();
								}
								else if (this.isFirstHero() && (Input.isPressed(this.forwardKey(true)) || Input.isHeld(this.forwardKey(true))))
								{
									this.setAnim(crouchForwardAnim);
								}
							}
							else if (this.animId == crouchForwardAnim)
							{
								if (this.sprite.hasFlags(4))
								{
									this.setAnim(crouchAnim);
								}
								this.hitActors();
							}
							else if (this.animId == crouchHitAnim)
							{
								if (this.sprite.hasFlags(4))
								{
									this.setAnim(crouchAnim);
								}
							}
							else if (this.animId == crouchAttackAnim || this.animId == crouchAttackAnim + 1 || this.animId == crouchAttackAnim + 2)
							{
								if (this.sprite.hasFlags(4))
								{
									this.setAnim(crouchAnim);
								}
								// As in the air, the +1 crouch attack variant fires an arrow for
								// the first hero, while every other crouch attack checks melee
								// hits.
								if (this.stats[37] == 0 && this.animId == crouchAttackAnim + 1)
								{
									this.shootArrow();
								}
								else
								{
									this.hitActors();
								}
							}
						}
					}
					break;
				case 10:
					// An attack can cancel the landing. Otherwise, when landing ends, the hero may
					// turn, then walks if forward is down or goes idle.
					if (this.tryAttack())
					{
						break;
					}
					if (this.sprite.hasFlags(4))
					{
						this.tryTurn();
						if (!this.tryWalk())
						{
							this.startAction(0, -1, true);
						}
					}
					break;
				case 12:
					// Actions 12 and 13 keep hitStun at 2 on each update, and action 13 sets it to
					// 0 when its animation ends.
					this.hitStun = 2;
					if (this.sprite.hasFlags(4))
					{
						this.startAction(0, -1, true);
					}
					break;
				case 13:
					this.hitStun = 2;
					MapRenderer.drawEnabled = true;
					if (this.checkFall())
					{
						break;
					}
					if (this.stats[37] == 0)
					{
						if (this.hasFrame())
						{
							this.fillBounds(2, Actor.rectA);
							if (this.animId == ActionTable.actions[13][1] || this.animId == ActionTable.actions[13][0])
							{
								this.hitActors();
							}
							else
								this.hitActors();
						}
					}
					else
					{
						// In the second hero's skill animation [12][0], keys 4 and 8 set velX to
						// -1280 and 1280, five pixels in 8.8.
						if (this.animId == ActionTable.actions[12][0])
						{
							if (Input.isPressed(4) || Input.isHeld(4))
							{
								this.velX = -1280;
							}
							else if (Input.isPressed(8) || Input.isHeld(8))
							{
								this.velX = 1280;
							}
						}
						this.hitActors();
					}
					if (this.sprite.hasFlags(4))
					{
						this.startAction(0, -1, true);
						this.hitStun = 0;
					}
					break;
				case 14:
					// While switching, map drawing is off and monsters are paused. [14][0] ends in
					// switchHero to (stats[37] + 1) % 2, so 1 becomes 0 and 0 becomes 1, then
					// [15][0], or [9][0] and [9][1], lead back to idle.
					MapRenderer.drawEnabled = false;
					Monster.paused = true;
					boolean animDone = this.sprite.hasFlags(4);
					if (this.animId == ActionTable.actions[14][0])
					{
						if (animDone)
						{
							this.switchHero((this.stats[37] + 1) % 2, true);
						}
					}
					else if (this.animId == ActionTable.actions[15][0])
					{
						if (animDone)
						{
							this.startAction(0, -1, true);
						}
					}
					else if (this.animId == ActionTable.actions[9][0])
					{
						if (animDone)
						{
							this.setAnim(ActionTable.actions[9][1]);
						}
					}
					else if (this.animId == ActionTable.actions[9][1])
					{
						if (animDone)
						{
							this.startAction(0, -1, true);
						}
					}
					break;
			}
			// In game states 2 and 23, the hero is not moved this update and update returns false.
			if (GameState.state == 2 || GameState.state == 23)
			{
				return false;
			}
			this.moveStep();
			if (Camera.bounded)
			{
				// With a bounded camera, the hero is kept inside its view bounds after moving.
				this.clampToBounds(Camera.viewBounds);
			}
		}
		// Quest 15 tracks the count under items key 4097, which is 0x1000 | 1 in getItemCount's
		// scheme. Reaching 10 while progress is below 99 sets 99, and dropping under 10 at 99 sets
		// 98; for example, 12 held at progress 50 gives 99. This runs even when super.update
		// returned false.
		if (QuestData.questProgress[15] > 0 && QuestData.questProgress[15] < 100)
		{
			short numYellow = 0;
			Item item = (Item) this.items.get("4097");
			if (item != null)
			{
				numYellow = item.attributes[2];
			}
			if (numYellow >= 10 && QuestData.questProgress[15] < 99)
			{
				QuestData.questProgress[15] = 99;
			}
			else
			{
				if (numYellow < 10 && QuestData.questProgress[15] == 99)
				{
					QuestData.questProgress[15] = 98;
				}
			}
		}
		return true;
	}

	public final void draw(Graphics g)
	{
		if (this.sprite == null)
		{
			return;
		}
		// Messages and speech are drawn before the blink test, so they stay visible while the
		// sprite flickers.
		this.drawMessages(g, (this.posX >> 8) - Camera.cameraX, (this.posY >> 8) - Camera.cameraY);
		this.drawSpeech(g);
		// Blink during hit stun: odd positive values skip the sprite and both effects.
		if (this.hitStun <= 0 || this.hitStun % 2 == 0)
		{
			this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
			this.sprite.draw(g, null);
			if (this.showSkillEffect)
			{
				// Monsters stay paused on every frame the skill effect plays; update lifts the
				// pause at its next start.
				Monster.paused = true;
				if (this.skillEffect == null || this.skillEffect.level == null)
				{
					// Effect animations are created lazily from animTable[7] and rebuilt when
					// their level data is gone.
					this.skillEffect = new Animation(GameData.animTable[7], 0, 0, 15);
				}
				this.fillBounds(2, Actor.rectA);
				this.skillEffect.setPosition(Actor.rectA[0], Actor.rectA[1]);
				this.skillEffect.setSpeed(1);
				this.skillEffect.draw(g, null);
				this.skillEffect.advance();
				// Flag 4 marks the end of the effect; it is cleared on the animation before
				// showSkillEffect goes off.
				if (this.skillEffect.hasFlags(4))
				{
					this.skillEffect.clearFlags(4);
					this.showSkillEffect = false;
				}
			}
			if (this.statsChanged)
			{
				// The stat-change effect is drawn at the hero's x and at the top of body box 1,
				// until its animation ends and clears statsChanged.
				if (this.effectSprite == null || this.effectSprite.level == null)
				{
					this.effectSprite = new Animation(GameData.animTable[7], 0, 0, 10);
				}
				this.fillBounds(1, Actor.rectA);
				this.effectSprite.setPosition(this.posX >> 8, Actor.rectA[1]);
				this.effectSprite.setSpeed(1);
				this.effectSprite.draw(g, null);
				this.effectSprite.advance();
				if (this.effectSprite.hasFlags(4))
				{
					this.effectSprite.clearFlags(4);
					this.statsChanged = false;
				}
			}
		}
	}

	/**
	 * Adds amount to stats[14] but never lets it go below zero.
	 */
	public final boolean addMoney(int amount)
	{
		// Example: with 30 money, addMoney(-50) sets 0, while addMoney(20) gives 50.
		if (amount + this.stats[14] < 0)
		{
			this.stats[14] = 0;
		}
		else
		{
			this.stats[14] += amount;
		}
		return true;
	}

	public final boolean addEquip(Item item)
	{
		// A new instance is built from the definition id in attributes[1] rather than storing the
		// passed item. Its count is raised and it gets the next instance id; when nextEquipId is
		// 32767, the id is 32767 % 32767 = 0.
		Item copy = Item.create((short) 0, item.attributes[1]);
		copy.attributes[2]++;
		copy.assignId(nextEquipId++ % 32767);
		this.equipment.put(String.valueOf(copy.attributes[3]), copy);
		System.out.println("增加装备： " + copy.getName());
		return true;
	}

	public final boolean removeEquip(Item item, int count)
	{
		if (item == null)
		{
			return false;
		}
		// Lowers the stored piece's count by count and drops the entry when nothing is left: a
		// count of 3 less 1 leaves 2, less 3 removes it. A negative instance id or an unknown
		// piece returns false.
		short id = item.attributes[3];
		Item owned = null;
		if (id >= 0)
		{
			owned = (Item) this.equipment.get(String.valueOf(id));
			if (owned != null)
			{
				int left = owned.attributes[2] - count;
				if (left > 0)
				{
					owned.attributes[2] = (short) left;
				}
				else
				{
					this.equipment.remove(String.valueOf(id));
				}
				return true;
			}
		}
		return false;
	}

	public final boolean equip(Item item)
	{
		if (item == null)
		{
			return false;
		}
		short id = item.attributes[3];
		Item owned = (Item) this.equipment.get(String.valueOf(id));
		int level = this.stats[19];
		// levelReq comes from column 2 of the info table for the category in attributes[0]. An
		// unknown category sets -1, which any level passes; level 3 against a requirement of 5
		// returns false and changes nothing.
		int levelReq = 2;
		// owned is dereferenced without a null check, so the item passed in must already be in the
		// equipment table under its instance id.
		switch (owned.attributes[0])
		{
			case 0:
			{
				levelReq = ItemData.equipInfo[owned.attributes[1]][2];
				break;
			}
			case 1:
			{
				levelReq = ItemData.propInfo[owned.attributes[1]][2];
				break;
			}
			case 2:
			{
				levelReq = ItemData.skillInfo[owned.attributes[1]][2];
				break;
			}
			default:
				levelReq = -1;
				break;
		}
		if (level < levelReq)
		{
			return false;
		}
		int slot = -1;
		// getKind picks the stat slot. Kind 0 uses weapon slot 20 and also sets stats[34] from the
		// definition id (0 to 0, 1 to 2, 2 to 1); kinds 1 to 4 map to slots 21 to 24.
		switch (owned.getKind())
		{
			case 0:
			{
				slot = 20;
				if (owned.attributes[1] == 0)
				{
					this.stats[34] = 0;
				}
				else if (owned.attributes[1] == 1)
				{
					this.stats[34] = 2;
				}
				else if (owned.attributes[1] == 2)
				{
					this.stats[34] = 1;
				}
				break;
			}
			case 1:
				slot = 21;
				break;
			case 2:
				slot = 22;
				break;
			case 3:
				slot = 23;
				break;
			case 4:
				slot = 24;
				break;
			default:
				break;
		}
		// The slot's previous piece is unequipped first, so its bonuses come off before the new
		// ones are added.
		if (this.stats[slot] != -1)
		{
			this.unequip(this.stats[slot]);
		}
		this.stats[slot] = id;
		short[] itemStats = owned.getStatsArray();
		// Each nonzero entry of the item's stat array is added at the same index of stats, and
		// clampStats runs afterwards.
		for (int i = 0; i < itemStats.length; ++i)
		{
			if (itemStats[i] != 0)
			{
				this.stats[i] += itemStats[i];
			}
		}
		this.clampStats();
		return true;
	}

	public final boolean isUsableAt(Item item)
	{
		short type = item.attributes[1];
		// Column 0 of the active hero's character row selects a row of allowedTypes; the item is
		// usable only if its definition id appears in that row.
		short mask = ItemData.characterTable[this.stats[37]][0];
		for (int i = 0; i < ItemData.allowedTypes[mask].length; ++i)
		{
			if (type == ItemData.allowedTypes[mask][i])
			{
				return true;
			}
		}
		return false;
	}

	public final boolean isEquipped(Item item)
	{
		// Checks only slots 20, 21 and 24, the same slots getEquippedItems returns.
		if (item.attributes[3] != this.stats[20])
		{
			if (item.attributes[3] != this.stats[21])
			{
				if (item.attributes[3] != this.stats[24])
				{
					return false;
				}
			}
		}
		return true;
	}

	private boolean unequip(int id)
	{
		Item item = (Item) this.equipment.get(String.valueOf(id));
		// An unknown instance id returns false and leaves stats unchanged.
		if (item == null)
		{
			return false;
		}
		int slot = -1;
		switch (item.getKind())
		{
			case 0:
				slot = 20;
				break;
			case 1:
				slot = 21;
				break;
			case 2:
				slot = 22;
				break;
			case 3:
				slot = 23;
				break;
			case 4:
				slot = 24;
				break;
			default:
				break;
		}
		// The slot is cleared before the stats are subtracted; if the kind matches no case, slot
		// stays -1 and this index throws.
		this.stats[slot] = -1;
		short[] itemStats = item.getStatsArray();
		for (int i = 0; i < itemStats.length; ++i)
		{
			if (itemStats[i] != 0)
			{
				this.stats[i] -= itemStats[i];
			}
		}
		this.clampStats();
		// Removing a weapon also zeroes entries in frameFlags: 7, 3 and 0 for the first hero, and
		// 3 and 4 for the second.
		if (slot == 20)
		{
			if (this.stats[37] == 0)
			{
				this.clearFrameFlag(7, 0, 0);
				this.clearFrameFlag(3, 0, 0);
				this.clearFrameFlag(0, 0, 0);
			}
			else
			{
				this.clearFrameFlag(3, 0, 0);
				this.clearFrameFlag(4, 0, 0);
			}
		}
		return true;
	}

	public final int getItemCount(int id)
	{
		Item item;
		int count = 0;
		int kind = 0;
		// Ids below baseItemIds.length count equipment by matching the definition's name across
		// all owned pieces, because each piece is its own entry. Larger ids are shifted down and
		// read as a count from items; with 40 base ids, id 41 becomes 1 and key "4097".
		if (id >= ItemData.baseItemIds.length)
		{
			kind = 1;
			id -= ItemData.baseItemIds.length;
		}
		// Items past the equipment table are keyed with the 0x1000 bit set.
		short slot = (short)((kind << 12) | id);
		if (kind == 0)
		{
			item = Item.create((short) 0, (short) id);
			if (item == null)
			{
				return 0;
			}
			String name = item.getName();
			for (Enumeration e = this.equipment.keys(); e.hasMoreElements(); )
			{
				item = (Item) this.equipment.get(e.nextElement());
				if (item.getName().equals(name))
				{
					++count;
				}
			}
			return count;
		}
		item = (Item) this.items.get(slot + "");
		return (item == null) ? 0 : item.attributes[2];
	}

	public final Item[] getEquippedItems()
	{
		// Collects the weapon, slot 21 and slot 24 pieces in that order, skipping missing ones,
		// and returns null rather than an empty array when none is found.
		Vector vector = new Vector();
		Item item = (Item) this.equipment.get("" + this.stats[20]);
		if (item != null)
		{
			vector.addElement(item);
		}
		item = (Item) this.equipment.get("" + this.stats[21]);
		if (item != null)
		{
			vector.addElement(item);
		}
		item = (Item) this.equipment.get("" + this.stats[24]);
		if (item != null)
		{
			vector.addElement(item);
		}
		Item[] retVal = null;
		if (vector.size() > 0)
		{
			retVal = new Item[vector.size()];
			for (int i = 0; i < retVal.length; ++i)
			{
				retVal[i] = (Item) vector.elementAt(i);
			}
		}
		return retVal;
	}

	public final int getInventoryCount(Item item)
	{
		// Builds the items key from the gem index with the 0x1000 bit, as getItemCount does for
		// non-equipment ids, and returns 0 when there is no entry.
		int id = 0x1000 | item.getGemIndex();
		Item owned = (Item) this.items.get(id + "");
		return (owned == null) ? 0 : owned.attributes[2];
	}

	public final boolean addItem(Item item)
	{
		// Stacks by name: an entry with the same name gains one, and a count of 999 stays 999.
		// Otherwise, the given item object itself is stored under its instance id after its own
		// count is raised.
		for (Enumeration e = this.items.keys(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			Item owned = (Item) this.items.get(key);
			if (owned.getName().equals(item.getName()))
			{
				owned.attributes[2]++;
				if (owned.attributes[2] > 999)
				{
					owned.attributes[2] = 999;
				}
				return true;
			}
		}
		item.attributes[2]++;
		this.items.put(String.valueOf(item.attributes[3]), item);
		System.out.println("增加物品： " + item.getName());
		return true;
	}

	public final boolean useItem(Item item)
	{
		short id = item.attributes[3];
		Item owned = (Item) this.items.get(String.valueOf(id));
		// owned is used without a null check, so the item must be in the inventory under its
		// instance id.
		if (owned.attributes[2] > 0)
		{
			owned.attributes[2]--;
			short[] itemStats = owned.getStatsArray();
			for (int i = 0; i < itemStats.length; ++i)
			{
				if (itemStats[i] != 0)
				{
					this.stats[i] += itemStats[i];
				}
			}
			this.clampStats();
			if (owned.attributes[2] <= 0)
			{
				this.items.remove(String.valueOf(id));
			}
			return true;
		}
		return false;
	}

	public final boolean discardItem(int id, int count)
	{
		Item owned = (Item) this.items.get(String.valueOf(id));
		if (owned == null)
		{
			System.out.println("丢弃的物品不存在，id =  " + (id & 0xFFF));
			return false;
		}
		// Takes count units from the entry, and the entry is dropped at zero or below. In the
		// message, & 0xFFF strips the kind bit so the plain index is printed.
		int left = owned.attributes[2] - count;
		if (left > 0)
		{
			owned.attributes[2] = (short) left;
		}
		else
		{
			owned.attributes[2] = (short) left;
			this.items.remove(String.valueOf(id));
		}
		return true;
	}

	public final boolean removeItem(Item item, int count)
	{
		// Discards by the item's instance id.
		return this.discardItem(item.attributes[3], count);
	}

	public final void handleTouch(int x, int y)
	{
		// Touches are mapped to actions only in game state 4; in any other state except 18, a
		// touch sends key 5.
		if (GameState.state == 4)
		{
			// Fixed screen rectangles act as buttons sending keys 6, 7, 42, 35 and 55; one
			// rectangle takes the touch and sends nothing.
			if (GameUtil.containsPoint(x, y, new short[]{0, 290, 54, 320}))
			{
				this.gameState.onKeyDown(6);
			}
			else if (GameUtil.containsPoint(x, y, new short[]{182, 291, 241, 320}))
			{
				this.gameState.onKeyDown(7);
			}
			else if (GameUtil.containsPoint(x, y, new short[]{47, 48, 67, 65}))
			{
				this.gameState.onKeyDown(42);
			}
			else if (GameUtil.containsPoint(x, y, new short[]{98, 290, 120, 320}))
			{
				return;
			}
			else if (GameUtil.containsPoint(x, y, new short[]{70, 49, 85, 64}))
			{
				this.gameState.onKeyDown(35);
			}
			else if (GameUtil.containsPoint(x, y, new short[]{140, 290, 160, 320}))
			{
				this.gameState.onKeyDown(55);
			}
			else
			{
				// Other touches are scaled to world coordinates, x by 320/240 and y by 240/320,
				// with the camera added: a touch at (120, 160) with the camera at (0, 0) lands at
				// (160, 120).
				int worldX = x * 320 / 240 + Camera.cameraX;
				int worldY = y * 240 / 320 + Camera.cameraY;
				this.fillBounds(1, Actor.rectA);
				int centerX = (Actor.rectA[0] + Actor.rectA[2]) / 2;
				int centerY = (Actor.rectA[1] + Actor.rectA[3]) / 2;
				// The point is tested against the hero's body box. Inside sends 5; in its vertical
				// band it sends 4 or 3 by side of the centre; within 10 pixels of it horizontally,
				// 1 above the centre and 2 below; in the upper corners, 51 to the right and 49 to
				// the left. The side tests need world x above 20.
				if (GameUtil.pointInRect(Actor.rectA, worldX, worldY))
				{
					this.gameState.onKeyDown(5);
				}
				else if (worldY > Actor.rectA[1] && worldY < Actor.rectA[3] && worldX > 20)
				{
					this.gameState.onKeyDown(worldX > centerX ? 4 : 3);
				}
				else if (worldX > Actor.rectA[0] - 10 && worldX < Actor.rectA[2] + 10 && worldX > 20)
				{
					this.gameState.onKeyDown(worldY < centerY ? 1 : 2);
				}
				else if (worldX > centerX && worldX > 20 && worldY < centerY)
				{
					this.gameState.onKeyDown(51);
				}
				else if (worldX < centerX && worldX > 20 && worldY < centerY)
				{
					this.gameState.onKeyDown(49);
				}
			}
		}
		else if (GameState.state != 18)
		{
			this.gameState.onKeyDown(5);
		}
	}

	public final void refreshFrameFlags()
	{
		// Needs calling after the sprite's level changes, so that unequip clears flags in the
		// current array.
		this.frameFlags = this.sprite.level.getFrameFlags();
	}

	private void clearFrameFlag(int index, int skillId, int level)
	{
		// Loads the array from the sprite on first use when typeId is not -1, and does nothing if
		// no array is available.
		if (this.frameFlags == null && this.typeId != -1)
		{
			this.frameFlags = this.sprite.level.getFrameFlags();
		}
		if (this.frameFlags == null)
		{
			return;
		}
		this.frameFlags[index] = 0;
	}

	public final void pickCompanion()
	{
		// Binds to the first PuzzleActor whose unlock flag at 38 plus its stat 16401 is 1 and that
		// collides with the hero.
		for (int i = GameState.firstActor; i != -1; i = GameState.actorLinks[i])
		{
			Actor actor = GameState.actors[i];
			if (actor instanceof PuzzleActor)
			{
				if (QuestData.unlockFlags[38 + actor.getStat(16401)] == 1)
				{
					if (actor.checkCollisionWith(this))
					{
						this.bindCompanion((PuzzleActor)actor);
						break;
					}
				}
			}
		}
		// If no companion is set afterwards, falls back to the actor indexed by the hero's stat
		// 16399; bindCompanion ignores a null result.
		if (this.companion == null)
		{
			this.bindCompanion((PuzzleActor)this.getActorByIndex(this.getStat(16399)));
		}
	}

	private void bindCompanion(PuzzleActor actor)
	{
		if (actor == null)
		{
			return;
		}
		// Moves the hero onto the companion's position, then calls updateCamera and
		// Camera.updateCamera(true) so the view follows at once.
		this.companion = actor;
		this.posX = actor.posX;
		this.posY = actor.posY;
		this.updateCamera();
		Camera.updateCamera(true);
	}
}
