/*
 * Runs the per-frame behaviour of several scripted level objects from one update, choosing the
 * behaviour by the GameData.actorTypes entry at aiType. The objects include switches and doors, a
 * burst turret, a back-and-forth platform, falling hazards and their spawner, a camera zone and
 * pickups. Several kinds copy settings from getStat codes 16399 and up into tempStats when flag
 * 0x40080000 is set, then clear the flag so later frames read tempStats. Kinds link through ids
 * held in stats: switches change a door's anim, the spawner stores a marker's stateId in the
 * faller, and the camera zone writes static Actor and Camera fields. Anim sequences advance by
 * polling sprite flag 4.
 */
package unnamed;

import game.GameState;
import game.GameUtil;
import game.Item;
import javax.microedition.lcdui.Graphics;

public final class PuzzleActor extends Actor {
  /**
   * Counts frames while the case 307 platform moves in action 1. It starts at -1, so the first
   * count reaches 0, and it is zeroed each time it triggers action 2.
   */
  private int moveTimer;
  /**
   * Counts frames while the case 307 platform holds anim 2 in action 2. It starts at -1 like
   * moveTimer and is zeroed when the platform returns home.
   */
  private int waitTimer;
  private static int SLOT_ZERO = 0;

  /**
   * tempStats slot for the case 306 turret: the number of frames it waits in action 0 before a
   * burst starts.
   */
  private static int BURST_DELAY_SLOT = 1;

  /**
   * tempStats slot holding how many shots the case 306 turret fires in one burst.
   */
  private static int BURST_SIZE_SLOT = 2;

  private static int SHOT_COUNT_SLOT = 3;

  /**
   * tempStats slot holding the magnitude passed to GameUtil.scaledSin and scaledCos for bullet
   * velocity.
   */
  private static int SHOT_SPEED_SLOT = 4;

  /**
   * tempStats slot holding the facing anim that the turret restores once rotate anim 16 finishes.
   */
  private static int NEXT_ANIM_SLOT = 5;

  private static int INDEX_ZERO = 0;

  /**
   * Slot in a faller's tempStats that holds its marker's stateId; case 408 writes it and case 308
   * reads it.
   */
  private static int MARKER_SLOT = 1;

  public PuzzleActor() {
    this.moveTimer = -1;
    this.waitTimer = -1;
  }

  /**
   * For actors with attribute 8, physics is reset and moveFlags gains 0x1000001 before the base
   * reset runs.
   */
  public final void reset() {
    if (this.hasAttribute(8)) {
      this.resetPhysics();
      this.moveFlags |= 0x1000001;
    }
    super.reset();
  }

  public final boolean update() {
    // If the base update returns false, no type behaviour runs and false is passed on to the
    // caller.
    if (!super.update())
      return false;
    Hero player;
    // Cases key on the GameData.actorTypes value, not on aiType itself. Values with no case fall
    // to default and do nothing.
    switch (GameData.actorTypes[this.aiType]) {
      case 4:
        // On the frame flag 0x40080000 is seen, it is only cleared; syncing the anim with the
        // unlock flag starts on the next frame.
        if (this.hasFlag(0x40080000)) {
          this.removeFlags(0x40080000);
          break;
        }
        // The flag index is 38 plus a stat, so the stat must keep the index inside
        // QuestData.unlockFlags. The even or odd anim mirrors that flag being 0 or 1.
        if (QuestData.unlockFlags[38 + this.getStat(16401)] == 0) {
          if (this.animId % 2 == 0)
            this.setAnim(this.animId + 1);
        } else if (QuestData.unlockFlags[38 + this.getStat(16401)] == 1 && this.animId % 2 != 0)
          this.setAnim(this.animId - 1);
        break;

      case 301:
        GameState.player.isInRange(this);
        // Anim chain: 0 waits for flag 0x40100000 and moves to 1; 1 and 5 end the actor when the
        // sprite reports flag 4; 4 moves on to 5.
        switch (this.animId) {
          case 0:
            if (this.hasFlag(0x40100000))
              this.setAnim(1);
            break;

          case 1:
            if (this.sprite.hasFlags(4))
              this.exitState(false);
            break;

          case 4:
            if (this.sprite.hasFlags(4))
              this.setAnim(5);
            break;

          case 5:
            if (this.sprite.hasFlags(4))
              this.exitState(false);
            break;
        }
        break;

      case 302:
        // The door is the actor whose id is stat 16399. It opens only from anim 3, so touching the
        // player again after that changes nothing.
        if (this.collidesWith(GameState.player)) {
          Actor door = Actor.findOrCreate(this.getStat(16399), false);
          if (door != null && door.animId == 3) {
            door.setAnim(4);
            this.setAnim(1);
          }
        }
        break;

      case 304:
        Actor partnerSwitch;
        Actor linkedDoor;
        // A toggle: flag 0x40100000 flips the anim's parity (2 becomes 3, 3 becomes 2). The
        // partner switch (stat 16400) and the door (stat 16399) are then checked; if either is
        // missing, nothing more happens.
        if (this.hasFlag(0x40100000)) {
          this.removeFlags(0x40100000);
          if (this.animId % 2 == 0)
            this.setAnim(this.animId + 1);
          else
            this.setAnim(this.animId - 1);
          partnerSwitch = this.getActorByIndex(this.getStat(16400));
          linkedDoor = this.getActorByIndex(this.getStat(16399));
          if (partnerSwitch == null || linkedDoor == null)
            break;
          // When both switches are even, the door goes to 4 if it is at 4 or above, else to 0.
          // Otherwise a door at 4 or 5 goes to 6 and one at 0 or 1 goes to 2. Example: partner 0,
          // this 0, door 6 gives door 4; any other door anim is left as it is.
          if (partnerSwitch.animId % 2 == 0 && this.animId % 2 == 0) {
            if (linkedDoor.animId >= 4)
              linkedDoor.setAnim(4);
            else
              linkedDoor.setAnim(0);
          } else if (linkedDoor.animId == 4 || linkedDoor.animId == 5)
            linkedDoor.setAnim(6);
          else if (linkedDoor.animId == 0 || linkedDoor.animId == 1)
            linkedDoor.setAnim(2);
        }
        break;

      case 305:
        GameState.player.isInRange(this);
        // Even anims 0, 2, 4 and 6 step to the next odd anim once the sprite reports flag 4; odd
        // anims hold.
        if ((this.animId == 0 || this.animId == 4 || this.animId == 2 || this.animId == 6) && this.sprite.hasFlags(4))
          this.setAnim(this.animId + 1);
        break;

      default:
        break;

      case 303:
        // Works like case 302 but is triggered by flag 0x40100000 in anim 0. The flag is cleared
        // even when the door is not at anim 3.
        if (this.animId == 0 && this.hasFlag(0x40100000)) {
          this.removeFlags(0x40100000);
          Actor door = null;
          if ((door = Actor.findOrCreate(this.getStat(16399), false)) != null && door.animId == 3) {
            door.setAnim(4);
            this.setAnim(1);
          }
        }
        break;

      case 306:
        // Turret setup: stats[4] is later copied into each bullet, and tempStats[0] is the number
        // of frames an even facing anim waits between shots within a burst.
        if (this.hasFlag(0x40080000)) {
          this.stats[4] = this.getStat(16402);
          this.tempStats[BURST_DELAY_SLOT] = this.getStat(16401);
          this.tempStats[BURST_SIZE_SLOT] = this.getStat(16400);
          this.tempStats[0] = this.getStat(16399);
          this.tempStats[SHOT_SPEED_SLOT] = this.getStat(16404);
          this.setAction(0);
          this.removeFlags(0x40080000);
        }
        if (this.hasFlag(0x40100000)) {
          if (this.animId != 16) {
            // Steps through eight even facings and wraps. Example: anim 5 gives 5/2+1 = 3, 3%8 =
            // 3, 3<<1 = 6; anim 14 gives 8%8 = 0, so anim 0.
            this.tempStats[NEXT_ANIM_SLOT] = (this.animId / 2 + 1) % 8 << 1;
            // While anim 16 plays, further 0x40100000 flags are cleared without rotating again.
            this.setAction(9);
            this.setAnim(16);
          }
          this.removeFlags(0x40100000);
        }
        // resetCounter counts frames for every action and is zeroed when a phase changes.
        this.resetCounter++;
        switch (this.action) {
          case 0:
            // Moves from waiting to firing: an even facing anim becomes its odd firing anim.
            if (this.resetCounter >= this.tempStats[BURST_DELAY_SLOT]) {
              this.setAction(3);
              this.setAnim(this.animId + 1);
              this.resetCounter = 0;
            }
            break;

          case 3:
            if (this.animId % 2 == 0) {
              if (this.resetCounter >= this.tempStats[0])
                this.setAnim(this.animId + 1);
            } else {
              if (this.hasFrame()) {
                this.fillBounds(2, rectA);
                int angle = this.animId;
                // Odd firing anims map to eight angles 32 apart. Example: anim 1 gives 0, anim 3
                // gives 32, anim 15 gives 224, in the units GameUtil.scaledSin and scaledCos take.
                angle = (angle - 1) / 2 << 5;
                Actor bullet;
                // The bullet type is stat 16403. It spawns at the point fillBounds(2) wrote into
                // rectA, moved to fixed point with <<8.
                if ((bullet = Actor.spawn(this.getStat(16403), rectA[0] << 8, rectA[1] << 8, false)) != null) {
                  bullet.stats[4] = this.stats[4];
                  // Sine drives X and cosine drives Y. Both are shifted by 8 to match the
                  // fixed-point velocity scale.
                  bullet.velX = GameUtil.scaledSin(this.tempStats[SHOT_SPEED_SLOT], angle) << 8;
                  bullet.velY = GameUtil.scaledCos(this.tempStats[SHOT_SPEED_SLOT], angle) << 8;
                  // The bullet records the shooter's stateId in Monster.shooterSlot.
                  bullet.tempStats[Monster.shooterSlot] = this.stateId;
                }
                this.tempStats[SHOT_COUNT_SLOT]++;
              }
              if (this.sprite.hasFlags(4)) {
                // Back to the even facing, which waits tempStats[0] frames before firing again
                // unless the burst is complete.
                this.setAnim(this.animId - 1);
                this.resetCounter = 0;
                // SHOT_COUNT_SLOT counts shots fired in this burst and BURST_SIZE_SLOT is the burst size. Once
                // the count reaches the size, the shooter returns to waiting and the count
                // restarts.
                if (this.tempStats[SHOT_COUNT_SLOT] >= this.tempStats[BURST_SIZE_SLOT]) {
                  this.setAction(0);
                  this.tempStats[SHOT_COUNT_SLOT] = 0;
                }
              }
            }
            break;

          case 9:
            // Action 9 ends when rotate anim 16 finishes, then the facing chosen earlier is shown.
            if (this.sprite.hasFlags(4)) {
              this.setAction(0);
              this.setAnim(this.tempStats[NEXT_ANIM_SLOT]);
            }
            break;
        }
        break;
      case 307:
        // Platform setup: tempStats[0] is the start mode, [1] speed, [2] travel in pixels, [3]
        // direction, [4] wait, [10] timer base and [9] the timer switch.
        if (this.hasFlag(0x40080000)) {
          this.removeFlags(0x40080000);
          this.tempStats[0] = this.getStat(16403);
          this.tempStats[1] = this.getStat(16399);
          this.tempStats[2] = this.getStat(16400);
          this.tempStats[3] = this.getStat(16401);
          this.tempStats[4] = this.getStat(16402);
          this.tempStats[10] = this.getStat(16404);
          this.tempStats[9] = this.getStat(16405);
          // Directions 0 and 1 move on Y, 2 and 3 on X. In every branch, [5] ends up the upper
          // bound and [6] the lower, and [7] the starting sign. Example: direction 0, prevPosY
          // 100<<8, travel 40 gives [5]=100, [6]=60, [7]=-1. Other directions leave the bounds
          // unset.
          if (this.tempStats[3] == 0) {
            this.tempStats[7] = -1;
            this.tempStats[5] = this.prevPosY >> 8;
            this.tempStats[6] = (this.prevPosY >> 8) + (this.tempStats[2] * this.tempStats[7]);
          } else if (this.tempStats[3] == 1) {
            this.tempStats[7] = 1;
            this.tempStats[6] = this.prevPosY >> 8;
            this.tempStats[5] = (this.prevPosY >> 8) + (this.tempStats[2] * this.tempStats[7]);
          } else if (this.tempStats[3] == 2) {
            this.tempStats[7] = -1;
            this.tempStats[5] = this.prevPosX >> 8;
            this.tempStats[6] = (this.prevPosX >> 8) + (this.tempStats[2] * this.tempStats[7]);
          } else if (this.tempStats[3] == 3) {
            this.tempStats[7] = 1;
            this.tempStats[6] = this.prevPosX >> 8;
            this.tempStats[5] = (this.prevPosX >> 8) + (this.tempStats[2] * this.tempStats[7]);
          }
          this.setAction(0);
          break;
        } else {
          GameState.player.isInRange(this);
          // resetCounter grows by getMoveSpeed each frame, so the wait test against
          // [4]*getMoveSpeed lasts about [4] frames.
          this.resetCounter += this.getMoveSpeed();
          switch (this.action) {
            case 0:
              // Mode 1 leaves its rest after the timed wait. Mode 0 leaves when the player is
              // parented to it or when it is away from prevPos. Speed uses abs([1]) with the sign
              // from [7].
              if (this.tempStats[0] == 1) {
                if (this.resetCounter > this.tempStats[4] * this.getMoveSpeed()) {
                  this.setAction(1);
                  if (this.tempStats[3] == 1 || this.tempStats[3] == 0)
                    this.velY = Math.abs(this.tempStats[1]) * this.tempStats[7] << 8;
                  else
                    this.velX = Math.abs(this.tempStats[1]) * this.tempStats[7] << 8;
                }
              } else if (this.tempStats[0] == 0 && (GameState.player.parent == this || this.prevPosY != this.posY || this.prevPosX != this.posX)) {
                this.setAction(1);
                if (this.tempStats[3] == 1 || this.tempStats[3] == 0)
                  this.velY = Math.abs(this.tempStats[1]) * this.tempStats[7] << 8;
                else
                  this.velX = Math.abs(this.tempStats[1]) * this.tempStats[7] << 8;
              }
              break;

            case 1:
              this.applyVelocity();
              // After moving, the platform is clamped to the bound it is heading for: [5] when [7]
              // is 1, [6] otherwise. There [7] flips and it rests again in action 0.
              if (this.tempStats[7] == 1) {
                if (this.tempStats[3] == 1 || this.tempStats[3] == 0) {
                  if (this.posY >= this.tempStats[5] << 8) {
                    this.posY = this.tempStats[5] << 8;
                    this.tempStats[7] = -this.tempStats[7];
                    this.setAction(0);
                  }
                } else if (this.posX >= this.tempStats[5] << 8) {
                  this.posX = this.tempStats[5] << 8;
                  this.tempStats[7] = -this.tempStats[7];
                  this.setAction(0);
                }
              } else if (this.tempStats[3] == 1 || this.tempStats[3] == 0) {
                if (this.posY <= this.tempStats[6] << 8) {
                  this.posY = this.tempStats[6] << 8;
                  this.tempStats[7] = -this.tempStats[7];
                  this.setAction(0);
                }
              } else if (this.posX <= this.tempStats[6] << 8) {
                this.posX = this.tempStats[6] << 8;
                this.tempStats[7] = -this.tempStats[7];
                this.setAction(0);
              }
              // When [9] is -1, the platform leaves action 1 after [10]*1000/70 moving frames.
              // Example: [10]=7 gives 7000/70 = 100 frames.
              if (this.tempStats[9] == -1 && ++this.moveTimer >= this.tempStats[10] * 1000 / 70) {
                this.moveTimer = 0;
                this.setAnim(1);
                this.setAction(2);
              }
              break;

            case 2:
              if (this.sprite.hasFlags(4))
                this.setAnim(2);
              // Once anim 1 ends, anim 2 holds for ([10]*1000<<1)/70 frames, twice the move period
              // (7 gives 200). The platform then snaps back to prevPos and rests in anim 0.
              if (this.animId == 2 && ++this.waitTimer >= (this.tempStats[10] * 1000 << 1) / 70) {
                this.waitTimer = 0;
                this.setAnim(0);
                this.setAction(0);
                this.posX = this.prevPosX;
                this.posY = this.prevPosY;
                GameState.player.isInRange(this);
                this.resetCounter = 0;
              }
              break;
          }
        }
        // Carry the player along while standing on this platform
        if (GameState.player.parent != null && GameState.player.parent == this) {
          // The player's Y is pinned to the platform plus sprite.coords[1] in fixed point.
          // Horizontal platforms pass velX as pushVelX, which is zeroed while resting.
          GameState.player.posY = this.posY + (this.sprite.coords[1] << 8);
          if (this.tempStats[3] == 2 || this.tempStats[3] == 3)
            GameState.player.pushVelX = this.velX;
          if (this.action == 0)
            GameState.player.pushVelX = 0;
        }
        break;

      case 308:
        // The faller's tempStats[0] and [1] come from the spawner in case 408, so this setup frame
        // only clears the flag and returns.
        if (this.hasFlag(0x40080000)) {
          this.removeFlags(0x40080000);
          return true;
        }
        this.resetCounter++;
        // Anim 5 marks a ground marker, which does nothing here.
        if (this.animId != 5) {
          switch (this.animId) {
            case 0:
              // Waits tempStats[0] frames (stat 16401 of the spawner), then falls in anim 1.
              if (this.resetCounter >= this.tempStats[0])
                this.setAnim(1);
              break;

            case 1:
              // On touching a tile, the faller removes its marker through GameState.actors, but
              // only when the stored id is above 0, then shakes the screen and plays anims 2, 3
              // and 4.
              if (this.touchesTile) {
                this.setAnim(2);
                if (this.tempStats[MARKER_SLOT] > 0)
                  GameState.actors[this.tempStats[MARKER_SLOT]].exitState(false);
                Controller.shake(3, 200);
              }
              break;

            case 2:
              if (this.sprite.hasFlags(4))
                this.setAnim(3);
              break;

            case 3:
              if (this.sprite.hasFlags(4))
                this.setAnim(4);
              break;

            case 4:
              if (this.sprite.hasFlags(4)) {
                this.exitState(false);
                return true;
              }
              break;
          }
          // From anim 1 on, the faller moves and hurts the player with stats[4]; a hit that lands
          // sets the player's anim to 0.
          if (this.animId != 0) {
            if (this.collidesWith(GameState.player) && GameState.player.tryHit(this.stats[4]))
              GameState.player.setAnim(0);
            this.moveStep();
          }
        }
        break;

      case 601:
        GameState.player.isInRange(this);
        break;

      case 402:
        // Camera zone setup: [0] and [1] lock X and Y, [2] and [3] give mode nibbles, [4] picks
        // view-bounds mode, [5] turns on guard release, and [6] to [9] hold guard ids.
        if (this.hasFlag(0x40080000)) {
          this.tempStats[0] = this.getStat(16399);
          this.tempStats[1] = this.getStat(16400);
          this.tempStats[2] = this.getStat(16401);
          this.tempStats[3] = this.getStat(16402);
          this.tempStats[4] = this.getStat(16403);
          this.tempStats[5] = this.getStat(16404);
          this.tempStats[6] = this.getStat(16405);
          this.tempStats[7] = this.getStat(16406);
          this.tempStats[8] = this.getStat(16407);
          this.tempStats[9] = this.getStat(16408);
          this.removeFlags(0x40080000);
        }
        if (this.tempStats[5] != 0) {
          // The zone is released once none of its linked actors is alive any more
          boolean allCleared = true;
          // Slots 6 to 9 hold up to four linked actor ids, and a negative value means the slot is
          // empty. An actor counts as alive while stats[0] is above 0 or it holds flag
          // 0x40200000.
          for (int slot = 0; slot < 4; slot++) {
            Actor guard;
            if (this.tempStats[slot + 6] >= 0 && (guard = Actor.findOrCreate(this.tempStats[slot + 6], false)) != null
                && (guard.stats[0] > 0 || guard.hasFlag(0x40200000))) {
              allCleared = false;
              break;
            }
          }
          if (allCleared) {
            Camera.bounded = false;
            this.exitState(false);
            Actor.pendingCameraMode = 0;
            this.tempStats[0] = 0;
            this.tempStats[1] = 0;
            return true;
          }
        }
        if (this.tempStats[4] != 0) {
          // In view-bounds mode, scroll limits are copied from the zone rect only when the camera
          // is not yet bounded; entry 0 is lowered and entry 2 raised by 320. This path returns
          // before the anim is merged below.
          if (GameUtil.rectsIntersect(Camera.viewBounds, Actor.readBounds(this.actorId, rectA))) {
            if (!Camera.bounded) {
              System.arraycopy(rectA, 0, Camera.scrollLimits, 0, 4);
              Camera.scrollLimits[0] -= 320;
              Camera.scrollLimits[2] += 320;
            }
            Camera.bounded = true;
            return true;
          }
        } else {
          // The player-overlap mode uses the player's rect from fillBounds(1).
          Actor.readBounds(this.actorId, rectA);
          GameState.player.fillBounds(1, rectB);
          if (!GameUtil.rectsIntersect(rectA, rectB)) {
            // Outside the zone, pendingCameraMode is cleared only for a zone without guards that
            // locks an axis.
            if (this.tempStats[5] == 0 && (this.tempStats[0] != 0 || this.tempStats[1] != 0))
              Actor.pendingCameraMode = 0;
            return true;
          } else if (this.tempStats[0] == 0 && this.tempStats[1] == 0)
            Actor.pendingCameraMode = (Actor.pendingCameraMode |= (this.tempStats[2] & 0xF) << 8) | this.tempStats[3] & 0xF;
          else if (this.tempStats[0] != 0 && this.tempStats[1] != 0) {
            // Locking both axes rests the camera at the zone's pixel position, shown by bit
            // 0x8000000; one axis uses 0x2000000 or 0x4000000 with only that rest coordinate.
            Actor.restPosX = this.posX >> 8;
            Actor.restPosY = this.posY >> 8;
            Actor.pendingCameraMode |= 0x8000000;
          } else if (this.tempStats[0] != 0) {
            Actor.pendingCameraMode |= 0x2000000;
            Actor.restPosX = this.posX >> 8;
          } else if (this.tempStats[1] != 0) {
            Actor.pendingCameraMode |= 0x4000000;
            Actor.restPosY = this.posY >> 8;
          }
        }
        // The current anim is merged into the top byte of pendingCameraMode.
        Actor.pendingCameraMode |= this.animId << 24;
        break;

      case 404:
        if (this.hasFlag(0x40080000)) {
          this.removeFlags(0x40080000);
          // [0] is the item category and [1] the id. Category 0 goes to addEquip and 1 to addItem,
          // each with a message; any other category just disappears on touch.
          this.tempStats[0] = this.getStat(16399);
          this.tempStats[1] = this.getStat(16400);
          return true;
        }
        this.moveStep();
        if (this.touchesTile)
          this.velX = 0;
        if (this.collidesWith(GameState.player)) {
          Item item;
          if (this.tempStats[0] == 0) {
            item = Item.create((short) this.tempStats[0], (short) this.tempStats[1]);
            GameState.player.addEquip(item);
            GameState.player.addMessage(0, item.getName(), (byte) 0);
          } else if (this.tempStats[0] == 1) {
            item = Item.create((short) this.tempStats[0], (short) this.tempStats[1]);
            GameState.player.addItem(item);
            GameState.player.addMessage(0, item.getName(), (byte) 0);
          }
          this.exitState(false);
        }
        // Actors with a negative actorId expire once the counter passes 230, unless flag
        // 0x80000080 is set. The counter is tested before it is incremented.
        if (this.actorId < 0 && this.resetCounter++ > 230 && !this.hasFlag(0x80000080))
          this.exitState(false);
        break;

      // Item actors
      case 405:
        if (this.hasFlag(0x40080000)) {
          this.removeFlags(0x40080000);
          this.setAction(0);
          this.tempStats[0] = this.getStat(16399);
          return true;
        }
        // The amount is [0], taken from stat 16399. All motion stops on a tile, and touching the
        // player shows the amount, adds the money and removes the actor.
        player = GameState.player;
        this.moveStep();
        if (this.touchesTile)
          this.accelY = this.velY = this.accelX = this.velX = 0;
        if (this.collidesWith(player)) {
          GameState.player.addMessage(this.tempStats[0], "\u91D1\u94B1+" + this.tempStats[0], (byte) 1);
          GameState.player.addMoney(this.tempStats[0]);
          this.exitState(false);
          this.addFlags(0x80000080);
          return true;
        }
        // The same timeout as case 404, but after 130 frames.
        if (this.actorId < 0 && this.resetCounter++ > 130 && !this.hasFlag(0x80000080))
          this.exitState(false);
        break;

      case 406:
        // Flag 0x40100000 starts anim 2 under action 4 and adds flag 0x80000100; the actor exits
        // once anim 2 finishes.
        if (this.hasFlag(0x40100000)) {
          this.setAction(4);
          this.setAnim(2);
          this.addFlags(0x80000100);
          this.removeFlags(0x40100000);
        } else if (this.animId == 2 && this.sprite.hasFlags(4))
          this.exitState(false);
        break;

      case 408:
        if (this.hasFlag(0x40080000)) {
          this.removeFlags(0x40080000);
          return true;
        }
        this.resetCounter++;
        // Every stat 16400 frames, a faller spawns above the player. X is clamped to between 6400
        // (25 pixels) and (pixelWidth-25)<<8, and Y is at least 2560 (10 pixels) or the camera
        // top.
        if (this.resetCounter >= this.getStat(16400)) {
          this.resetCounter = 0;
          int playerX = GameState.player.posX;
          int spawnX;
          if (playerX < 6400)
            spawnX = 6400;
          else if (playerX >= GameState.map.tileset.pixelWidth - 25 << 8)
            spawnX = GameState.map.tileset.pixelWidth - 25 << 8;
          else
            spawnX = playerX;
          int spawnY = Math.max(Camera.cameraY << 8, 2560);
          Actor faller;
          if ((faller = Actor.spawn(this.getStat(16399), spawnX, spawnY, false)) != null) {
            faller.setAnim(0);
            // The faller gets damage from stat 16402 and a fall delay from stat 16401.
            faller.stats[4] = this.getStat(16402);
            faller.tempStats[0] = this.getStat(16401);
            Actor marker;
            // A second actor of the same type is spawned as a marker, and its stateId is stored in
            // faller.tempStats[1]. Case 308 later removes it through that slot.
            if ((marker = Actor.spawn(this.getStat(16399), spawnX, spawnY, false)) != null) {
              marker.setAnim(5);
              marker.dropToGround();
              marker.dropToGround();
              marker.dropToGround();
              marker.dropToGround();
              faller.tempStats[MARKER_SLOT] = marker.stateId;
            }
          }
        }
        break;

      case 501:
        // The actor is removed as soon as its animation ends.
        if (this.sprite.hasFlags(4))
          this.exitState(false);
        break;
    }
    return true;
  }

  public final void draw(Graphics graphics) {
    // Adds nothing to the base drawing.
    super.draw(graphics);
  }

  /**
   * Follows ids in stat 16399 (forward) or 16400 (backward) from this actor, returning the first
   * linked actor, never this one, whose unlock flag 38 plus stat 16401 is 1; null when the chain
   * ends. Each linked actor must be a PuzzleActor for the cast, and the chain must end in null or
   * reach a set flag for the loop to stop.
   */
  public final PuzzleActor findLinkedTarget(boolean forward) {
    PuzzleActor next = this;
    while ((next = (PuzzleActor) next.getActorByIndex(forward ? next.getStat(16399) : next.getStat(16400))) != null) {
      if (QuestData.unlockFlags[38 + next.getStat(16401)] == 1) {
        return next;
      }
    }
    return null;
  }

}
