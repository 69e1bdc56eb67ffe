package unnamed;

import game.GameState;
import game.GameUtil;
import game.Item;
import javax.microedition.lcdui.Graphics;

public final class PuzzleActor extends Actor {
  private int moveTimer;
  private int waitTimer;
  private static int SLOT_ZERO = 0;

  private static int SLOT_ONE = 1;

  private static int SLOT_TWO = 2;

  private static int SLOT_THREE = 3;

  private static int SLOT_FOUR = 4;

  private static int SLOT_FIVE = 5;

  private static int INDEX_ZERO = 0;

  private static int INDEX_ONE = 1;

  public PuzzleActor() {
    this.moveTimer = -1;
    this.waitTimer = -1;
  }

  public final void reset() {
    if (this.hasAttribute(8)) {
      this.resetPhysics();
      // Actors with attribute 8 get their physics reset and these move flags set before the base
      // reset runs.
      this.moveFlags |= 0x1000001;
    }
    super.reset();
  }

  public final boolean update() {
    if (!super.update())
      return false;
    PuzzleActor self;
    Hero player;
    switch (GameData.actorTypes[this.aiType]) {
      case 4:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.removeFlags(0x40080000);
          break;
        }
        // The flag index is 38 plus a stat, so the stat must keep the index inside
        // GameData2.unlockFlags. The even or odd anim mirrors that flag being 0 or 1.
        if (GameData2.unlockFlags[38 + self.getStat(16401)] == 0) {
          if (self.animId % 2 == 0)
            self.setAnim(self.animId + 1);
        } else if (GameData2.unlockFlags[38 + self.getStat(16401)] == 1 && self.animId % 2 != 0)
          self.setAnim(self.animId - 1);
        break;

      case 301:
        self = this;
        GameState.player.isInRange(self);
        switch (self.animId) {
          case 0:
            if (self.hasFlag(0x40100000))
              self.setAnim(1);
            break;

          case 1:
            if (self.sprite.hasFlags(4))
              self.exitState(false);
            break;

          case 4:
            if (self.sprite.hasFlags(4))
              self.setAnim(5);
            break;

          case 5:
            if (self.sprite.hasFlags(4))
              self.exitState(false);
            break;
        }
        break;

      case 302:
        self = this;
        if (self.collidesWith(GameState.player)) {
          Actor door = Actor.findOrCreate(self.getStat(16399), false);
          if (door != null && door.animId == 3) {
            door.setAnim(4);
            self.setAnim(1);
          }
        }
        break;

      case 304:
        self = this;
        Actor partnerSwitch;
        Actor linkedDoor;
        if (self.hasFlag(0x40100000)) {
          self.removeFlags(0x40100000);
          if (self.animId % 2 == 0)
            self.setAnim(self.animId + 1);
          else
            self.setAnim(self.animId - 1);
          partnerSwitch = self.getActorByIndex(self.getStat(16400));
          linkedDoor = self.getActorByIndex(self.getStat(16399));
          if (partnerSwitch == null || linkedDoor == null)
            break;
          // The linked door opens only when both switches are on even anims. Any other combination
          // closes it. Anims 4 and up are a second set of door states, so the door stays within
          // that set.
          if (partnerSwitch.animId % 2 == 0 && self.animId % 2 == 0) {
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
        self = this;
        GameState.player.isInRange(self);
        if ((self.animId == 0 || self.animId == 4 || self.animId == 2 || self.animId == 6) && self.sprite.hasFlags(4))
          self.setAnim(self.animId + 1);
        break;

      default:
        break;

      case 303:
        self = this;
        if (self.animId == 0 && self.hasFlag(0x40100000)) {
          self.removeFlags(0x40100000);
          Actor door = null;
          if ((door = Actor.findOrCreate(self.getStat(16399), false)) != null && door.animId == 3) {
            door.setAnim(4);
            self.setAnim(1);
          }
        }
        break;

      case 306:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.stats[4] = self.getStat(16402);
          self.tempStats[SLOT_ONE] = self.getStat(16401);
          self.tempStats[SLOT_TWO] = self.getStat(16400);
          self.tempStats[0] = self.getStat(16399);
          self.tempStats[SLOT_FOUR] = self.getStat(16404);
          self.setAction(0);
          self.removeFlags(0x40080000);
        }
        if (self.hasFlag(0x40100000)) {
          if (self.animId != 16) {
            // Picks the idle anim that follows the current one: (animId / 2 + 1) % 8 doubled, so
            // anim 6 gives 8 and anim 14 wraps to 0. The result is always even, so it is a waiting
            // pose.
            self.tempStats[SLOT_FIVE] = (self.animId / 2 + 1) % 8 << 1;
            self.setAction(9);
            self.setAnim(16);
          }
          self.removeFlags(0x40100000);
        }
        self.resetCounter++;
        switch (self.action) {
          case 0:
            if (self.resetCounter >= self.tempStats[SLOT_ONE]) {
              self.setAction(3);
              self.setAnim(self.animId + 1);
              self.resetCounter = 0;
            }
            break;

          case 3:
            if (self.animId % 2 == 0) {
              // In action 3, even anims wait tempStats[0] ticks before switching to the odd firing
              // anim. An odd anim fires on its frame and drops back to even when done.
              if (self.resetCounter >= self.tempStats[0])
                self.setAnim(self.animId + 1);
            } else {
              if (self.hasFrame()) {
                self.fillBounds(2, rectA);
                int angle = self.animId;
                // Odd firing anims map to angle steps of 32: anim 1 gives 0, anim 3 gives 32, anim
                // 5 gives 64. The result is the angle passed to scaledSin and scaledCos.
                angle = (angle - 1) / 2 << 5;
                Actor bullet;
                // Bounds are in pixels and actor positions are shifted left by 8, so they are
                // converted before spawning.
                if ((bullet = Actor.spawn(self.getStat(16403), rectA[0] << 8, rectA[1] << 8, false)) != null) {
                  bullet.stats[4] = self.stats[4];
                  bullet.velX = GameUtil.scaledSin(self.tempStats[SLOT_FOUR], angle) << 8;
                  bullet.velY = GameUtil.scaledCos(self.tempStats[SLOT_FOUR], angle) << 8;
                  bullet.tempStats[Monster.targetSlot] = self.stateId;
                }
                self.tempStats[SLOT_THREE]++;
              }
              if (self.sprite.hasFlags(4)) {
                self.setAnim(self.animId - 1);
                self.resetCounter = 0;
                // SLOT_THREE counts shots fired in this burst and SLOT_TWO is the burst size. Once
                // the count reaches the size, the shooter returns to waiting and the count
                // restarts.
                if (self.tempStats[SLOT_THREE] >= self.tempStats[SLOT_TWO]) {
                  self.setAction(0);
                  self.tempStats[SLOT_THREE] = 0;
                }
              }
            }
            break;

          case 9:
            if (self.sprite.hasFlags(4)) {
              self.setAction(0);
              self.setAnim(self.tempStats[SLOT_FIVE]);
            }
            break;
        }
        break;
      case 307:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.removeFlags(0x40080000);
          self.tempStats[0] = self.getStat(16403);
          self.tempStats[1] = self.getStat(16399);
          self.tempStats[2] = self.getStat(16400);
          self.tempStats[3] = self.getStat(16401);
          self.tempStats[4] = self.getStat(16402);
          self.tempStats[10] = self.getStat(16404);
          self.tempStats[9] = self.getStat(16405);
          // tempStats[3] is the travel axis and direction: 0 and 1 are vertical, 2 and 3 are
          // horizontal. tempStats[5] is always the bound reached while moving with tempStats[7] ==
          // 1, and tempStats[6] the bound for -1. The two bounds are tempStats[2] pixels apart,
          // with the start position at one end. Any other value leaves both bounds unset.
          if (self.tempStats[3] == 0) {
            self.tempStats[7] = -1;
            self.tempStats[5] = self.prevPosY >> 8;
            self.tempStats[6] = (self.prevPosY >> 8) + (self.tempStats[2] * self.tempStats[7]);
          } else if (self.tempStats[3] == 1) {
            self.tempStats[7] = 1;
            self.tempStats[6] = self.prevPosY >> 8;
            self.tempStats[5] = (self.prevPosY >> 8) + (self.tempStats[2] * self.tempStats[7]);
          } else if (self.tempStats[3] == 2) {
            self.tempStats[7] = -1;
            self.tempStats[5] = self.prevPosX >> 8;
            self.tempStats[6] = (self.prevPosX >> 8) + (self.tempStats[2] * self.tempStats[7]);
          } else if (self.tempStats[3] == 3) {
            self.tempStats[7] = 1;
            self.tempStats[6] = self.prevPosX >> 8;
            self.tempStats[5] = (self.prevPosX >> 8) + (self.tempStats[2] * self.tempStats[7]);
          }
          self.setAction(0);
          break;
        } else {
          GameState.player.isInRange(self);
          self.resetCounter += self.getMoveSpeed();
          switch (self.action) {
            case 0:
              if (self.tempStats[0] == 1) {
                // For a timed platform (tempStats[0] == 1), resetCounter grows by the move speed
                // each tick, so the wait lasts about tempStats[4] ticks whatever the speed.
                if (self.resetCounter > self.tempStats[4] * self.getMoveSpeed()) {
                  self.setAction(1);
                  if (self.tempStats[3] == 1 || self.tempStats[3] == 0)
                    self.velY = Math.abs(self.tempStats[1]) * self.tempStats[7] << 8;
                  else
                    self.velX = Math.abs(self.tempStats[1]) * self.tempStats[7] << 8;
                }
              } else if (self.tempStats[0] == 0 && (GameState.player.parent == self || self.prevPosY != self.posY || self.prevPosX != self.posX)) {
                self.setAction(1);
                if (self.tempStats[3] == 1 || self.tempStats[3] == 0)
                  self.velY = Math.abs(self.tempStats[1]) * self.tempStats[7] << 8;
                else
                  self.velX = Math.abs(self.tempStats[1]) * self.tempStats[7] << 8;
              }
              break;

            case 1:
              self.applyVelocity();
              // On reaching a bound, the position is clamped to it and the direction is flipped.
              // The platform then waits in action 0 before moving again.
              if (self.tempStats[7] == 1) {
                if (self.tempStats[3] == 1 || self.tempStats[3] == 0) {
                  if (self.posY >= self.tempStats[5] << 8) {
                    self.posY = self.tempStats[5] << 8;
                    self.tempStats[7] = -self.tempStats[7];
                    self.setAction(0);
                  }
                } else if (self.posX >= self.tempStats[5] << 8) {
                  self.posX = self.tempStats[5] << 8;
                  self.tempStats[7] = -self.tempStats[7];
                  self.setAction(0);
                }
              } else if (self.tempStats[3] == 1 || self.tempStats[3] == 0) {
                if (self.posY <= self.tempStats[6] << 8) {
                  self.posY = self.tempStats[6] << 8;
                  self.tempStats[7] = -self.tempStats[7];
                  self.setAction(0);
                }
              } else if (self.posX <= self.tempStats[6] << 8) {
                self.posX = self.tempStats[6] << 8;
                self.tempStats[7] = -self.tempStats[7];
                self.setAction(0);
              }
              // With tempStats[9] == -1, the platform gives way after tempStats[10] * 1000 / 70
              // ticks of travel. For example, 7 gives 100 ticks.
              if (self.tempStats[9] == -1 && ++self.moveTimer >= self.tempStats[10] * 1000 / 70) {
                self.moveTimer = 0;
                self.setAnim(1);
                self.setAction(2);
              }
              break;

            case 2:
              if (self.sprite.hasFlags(4))
                self.setAnim(2);
              // The collapsed platform stays gone for twice the travel time, then snaps back to
              // its start position. The player collision is resolved again so the player is not
              // left inside it.
              if (self.animId == 2 && ++self.waitTimer >= (self.tempStats[10] * 1000 << 1) / 70) {
                self.waitTimer = 0;
                self.setAnim(0);
                self.setAction(0);
                self.posX = self.prevPosX;
                self.posY = self.prevPosY;
                GameState.player.isInRange(self);
                self.resetCounter = 0;
              }
              break;
          }
        }
        // Carry the player along while standing on this platform
        if (GameState.player.parent != null && GameState.player.parent == self) {
          // Keeps the player glued to the platform's top edge. Horizontal carry only applies to
          // the horizontal modes 2 and 3, and is cleared while the platform rests.
          GameState.player.posY = self.posY + (self.sprite.coords[1] << 8);
          if (self.tempStats[3] == 2 || self.tempStats[3] == 3)
            GameState.player.pushVelX = self.velX;
          if (self.action == 0)
            GameState.player.pushVelX = 0;
        }
        break;

      case 308:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.removeFlags(0x40080000);
          return true;
        }
        self.resetCounter++;
        if (self.animId != 5) {
          switch (self.animId) {
            case 0:
              if (self.resetCounter >= self.tempStats[0])
                self.setAnim(1);
              break;

            case 1:
              if (self.touchesTile) {
                self.setAnim(2);
                // A positive tempStats[1] is the marker spawned with this actor by case 408. The
                // marker is removed on landing. Zero is not treated as a marker slot.
                if (self.tempStats[INDEX_ONE] > 0)
                  GameState.actors[self.tempStats[INDEX_ONE]].exitState(false);
                Controller.shake(3, 200);
              }
              break;

            case 2:
              if (self.sprite.hasFlags(4))
                self.setAnim(3);
              break;

            case 3:
              if (self.sprite.hasFlags(4))
                self.setAnim(4);
              break;

            case 4:
              if (self.sprite.hasFlags(4)) {
                self.exitState(false);
                return true;
              }
              break;
          }
          // The falling object only hurts the player and moves after leaving its waiting anim 0.
          if (self.animId != 0) {
            if (self.collidesWith(GameState.player) && GameState.player.tryHit(self.stats[4]))
              GameState.player.setAnim(0);
            self.moveStep();
          }
        }
        break;

      case 601:
        GameState.player.isInRange(this);
        break;

      case 402:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.tempStats[0] = self.getStat(16399);
          self.tempStats[1] = self.getStat(16400);
          self.tempStats[2] = self.getStat(16401);
          self.tempStats[3] = self.getStat(16402);
          self.tempStats[4] = self.getStat(16403);
          self.tempStats[5] = self.getStat(16404);
          self.tempStats[6] = self.getStat(16405);
          self.tempStats[7] = self.getStat(16406);
          self.tempStats[8] = self.getStat(16407);
          self.tempStats[9] = self.getStat(16408);
          self.removeFlags(0x40080000);
        }
        if (self.tempStats[5] != 0) {
          // The zone is released once none of its linked actors is alive any more
          boolean allCleared = true;
          // Slots 6 to 9 hold up to four linked actor ids, and a negative value means the slot is
          // empty. An actor counts as alive while stats[0] is above 0 or it holds flag
          // 0x40200000.
          for (int slot = 0; slot < 4; slot++) {
            Actor guard;
            if (self.tempStats[slot + 6] >= 0 && (guard = Actor.findOrCreate(self.tempStats[slot + 6], false)) != null
                && (guard.stats[0] > 0 || guard.hasFlag(0x40200000))) {
              allCleared = false;
              break;
            }
          }
          if (allCleared) {
            Camera.bounded = false;
            self.exitState(false);
            Actor.pendingInput = 0;
            self.tempStats[0] = 0;
            self.tempStats[1] = 0;
            return true;
          }
        }
        if (self.tempStats[4] != 0) {
          if (GameUtil.rectsIntersect(Camera.viewBounds, Actor.readBounds(self.actorId, rectA))) {
            if (!Camera.bounded) {
              // The camera limits are captured only on first entry, so later ticks do not
              // overwrite them. They are widened by 320 on each horizontal side.
              System.arraycopy(rectA, 0, Camera.scrollLimits, 0, 4);
              Camera.scrollLimits[0] -= 320;
              Camera.scrollLimits[2] += 320;
            }
            Camera.bounded = true;
            return true;
          }
        } else {
          Actor.readBounds(self.actorId, rectA);
          GameState.player.fillBounds(1, rectB);
          if (!GameUtil.rectsIntersect(rectA, rectB)) {
            if (self.tempStats[5] == 0 && (self.tempStats[0] != 0 || self.tempStats[1] != 0))
              Actor.pendingInput = 0;
            return true;
          } else if (self.tempStats[0] == 0 && self.tempStats[1] == 0)
            Actor.pendingInput = (Actor.pendingInput |= (self.tempStats[2] & 0xF) << 8) | self.tempStats[3] & 0xF;
          else if (self.tempStats[0] != 0 && self.tempStats[1] != 0) {
            Actor.restPosX = self.posX >> 8;
            Actor.restPosY = self.posY >> 8;
            Actor.pendingInput |= 0x8000000;
          } else if (self.tempStats[0] != 0) {
            Actor.pendingInput |= 0x2000000;
            Actor.restPosX = self.posX >> 8;
          } else if (self.tempStats[1] != 0) {
            Actor.pendingInput |= 0x4000000;
            Actor.restPosY = self.posY >> 8;
          }
        }
        // The current anim is merged into the top byte of pendingInput.
        Actor.pendingInput |= self.animId << 24;
        break;

      case 404:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.removeFlags(0x40080000);
          self.tempStats[0] = self.getStat(16399);
          self.tempStats[1] = self.getStat(16400);
          return true;
        }
        self.moveStep();
        if (self.touchesTile)
          self.velX = 0;
        if (self.collidesWith(GameState.player)) {
          Item item;
          if (self.tempStats[0] == 0) {
            item = Item.create((short) self.tempStats[0], (short) self.tempStats[1]);
            GameState.player.addEquip(item);
            GameState.player.addMessage(0, item.getName(), (byte) 0);
          } else if (self.tempStats[0] == 1) {
            item = Item.create((short) self.tempStats[0], (short) self.tempStats[1]);
            GameState.player.addItem(item);
            GameState.player.addMessage(0, item.getName(), (byte) 0);
          }
          self.exitState(false);
        }
        // Only actors with a negative actorId expire, after 230 ticks, unless flag 0x80000080 is
        // set. The money pickup below uses 130 ticks.
        if (self.actorId < 0 && self.resetCounter++ > 230 && !self.hasFlag(0x80000080))
          self.exitState(false);
        break;

      // Item actors
      case 405:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.removeFlags(0x40080000);
          self.setAction(0);
          self.tempStats[0] = self.getStat(16399);
          return true;
        }
        player = GameState.player;
        self.moveStep();
        if (self.touchesTile)
          self.accelY = self.velY = self.accelX = self.velX = 0;
        if (self.collidesWith(player)) {
          GameState.player.addMessage(self.tempStats[0], "\u91D1\u94B1+" + self.tempStats[0], (byte) 1);
          GameState.player.addMoney(self.tempStats[0]);
          self.exitState(false);
          self.addFlags(0x80000080);
          return true;
        }
        if (self.actorId < 0 && self.resetCounter++ > 130 && !self.hasFlag(0x80000080))
          self.exitState(false);
        break;

      case 406:
        self = this;
        if (self.hasFlag(0x40100000)) {
          self.setAction(4);
          self.setAnim(2);
          self.addFlags(0x80000100);
          self.removeFlags(0x40100000);
        } else if (self.animId == 2 && self.sprite.hasFlags(4))
          self.exitState(false);
        break;

      case 408:
        self = this;
        if (self.hasFlag(0x40080000)) {
          self.removeFlags(0x40080000);
          return true;
        }
        self.resetCounter++;
        if (self.resetCounter >= self.getStat(16400)) {
          self.resetCounter = 0;
          int playerX = GameState.player.posX;
          int spawnX;
          // 6400 is 25 pixels in position units. The spawn x is kept 25 pixels inside both map
          // edges. The spawn y is at least 10 pixels.
          if (playerX < 6400)
            spawnX = 6400;
          else if (playerX >= GameState.map.tileset.pixelWidth - 25 << 8)
            spawnX = GameState.map.tileset.pixelWidth - 25 << 8;
          else
            spawnX = playerX;
          int spawnY = Math.max(Camera.cameraY << 8, 2560);
          Actor monster;
          if ((monster = Actor.spawn(self.getStat(16399), spawnX, spawnY, false)) != null) {
            monster.setAnim(0);
            monster.stats[4] = self.getStat(16402);
            monster.tempStats[0] = self.getStat(16401);
            Actor marker;
            // A second actor of the same type is spawned as a marker, and its stateId is stored in
            // monster.tempStats[1]. Case 308 later removes it through that slot.
            if ((marker = Actor.spawn(self.getStat(16399), spawnX, spawnY, false)) != null) {
              marker.setAnim(5);
              marker.dash();
              marker.dash();
              marker.dash();
              marker.dash();
              monster.tempStats[INDEX_ONE] = marker.stateId;
            }
          }
        }
        break;

      case 501:
        self = this;
        if (self.sprite.hasFlags(4))
          self.exitState(false);
        break;
    }
    return true;
  }

  public final void draw(Graphics graphics) {
    super.draw(graphics);
  }

  public final PuzzleActor findLinkedTarget(boolean forward) {
    PuzzleActor next = this;
    // Follows the link chain forward through stat 16399 or backward through 16400, until it finds
    // an actor whose registry flag is 1. It returns null when the chain ends first. A cycle with
    // no flag set to 1 never ends.
    while ((next = (PuzzleActor) next.getActorByIndex(forward ? next.getStat(16399) : next.getStat(16400))) != null) {
      if (GameData2.unlockFlags[38 + next.getStat(16401)] == 1) {
        return next;
      }
    }
    return null;
  }

}
