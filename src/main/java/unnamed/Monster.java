package unnamed;

import game.GameState;
import game.GameUtil;

public final class Monster extends Actor {

   public static boolean paused;

   private short attackRange;
   private short chaseRange;
   private short fleeRange;
   private short patrolRange;
   private short wanderRange;
   private short sightRange;
   private short hideChance;
   private short rangedChance;

   private short chaseTime;
   private short healthThreshold;
   private short maxHealth = 40;

   private short retreatLimit;
   private short lootChance;

   private short idleTime;
   private short attackTime;
   private short recoverTime;

   private short deathTime;

   private short lastPattern;
   private short currentPattern;
   private short patternA;
   private short patternB;
   private short patternC;

   private short meleeRange;
   private short dashRange;

   /**
    * Rows are indexed by action number and hold that action's animation ids. Row 3 is indexed by
    * lastPattern, and row 5 holds the hit-reaction chain. Row 6 is empty, so setActionDelayed must
    * never read row 6.
    */
   private static int[][] animationTable = new int[][] {
      new int[] {4,5},{6},{7},{8,9,10},{21,23},{0,1,2,18,20},{},{14},{19},{6},{-1}
   };

   @Override
   public final void reset() {
      // Actors with attribute 8 get their physics and collision state cleared, plus move flags,
      // before the stats are zeroed and the base reset runs.
      if (hasAttribute(8))
      {
         resetPhysics();
         clearCollisionFlags();
         moveFlags |= 0x1000001;
      }
      for (int i = 0; i < stats.length; i++)
         stats[i] = 0;
      super.reset();
   }

   @Override
   public final boolean setAction(int action) {
      super.setAction(action);
      return false;
   }

   private boolean canRoll = true;

   public final boolean update()
   {
      // When the base update declines this frame, the type-specific behaviour is skipped entirely.
      if (!super.update()) return false;

      // The global pause stops every monster's logic while the base update still runs.
      if (Monster.paused)
         return false;

      // The label lets the nested actor loops and inner switches leave all per-type handling at
      // once.
      typeSwitch:
      switch (GameData.actorTypes[aiType])
      {
         case 100:
         {
            final Monster monster = this;
            // This block handles the spawn flag, once only. It loads every AI tuning value from
            // the actor's stat table, then picks a first action.
            if (monster.hasFlag(1074266112))
            {
               monster.removeFlags(1074266112);
               monster.dropToGround();
               int statValue;
               // When global flag 16 is set, the level follows the player's stat 19 instead of the
               // monster's own configured level.
               if (GameState.hasFlag((byte) 16)) {
                  statValue = GameState.player.stats[19];
               } else {
                  statValue = monster.getStat(16410);
               }
               monster.stats[37] = monster.getStat(16411);
               monster.levelUp(statValue);
               monster.attackRange = monster.getStat(16412);
               monster.chaseRange = monster.getStat(16413);
               monster.fleeRange = monster.getStat(16414);
               monster.patrolRange = monster.getStat(16415);
               monster.wanderRange = monster.getStat(16416);
               monster.sightRange = monster.getStat(16417);
               monster.hideChance = monster.getStat(16418);
               monster.rangedChance = monster.getStat(16419);
               monster.dodgeChance = monster.getStat(16420);
               monster.lootChance = monster.getStat(16421);
               monster.chaseTime = monster.getStat(16422);
               monster.healthThreshold = monster.getStat(16423);
               monster.maxHealth = monster.getStat(16424);
               monster.retreatLimit = monster.getStat(16425);
               monster.idleTime = monster.getStat(16426);
               monster.attackTime = monster.getStat(16427);
               monster.recoverTime = monster.getStat(16428);
               monster.deathTime = monster.getStat(16429);
               monster.meleeRange = monster.getStat(16430);
               monster.patternA = monster.getStat(16431);
               monster.patternB = monster.getStat(16432);
               monster.patternC = monster.getStat(16433);
               monster.dashRange = monster.getStat(16434);
               monster.lowHpSpawns[0] = monster.getStat(16436);
               // This is a static field, so the last monster spawned sets the value for all
               // actors.
               Actor.deathThreshold = monster.getStat(16435);

               monster.clampToCameraX();

               // These type ids use the boss health display. The same list is checked in three
               // places, so all three must stay in step.
               if ((monster.typeId == 12) || (monster.typeId == 13) || (monster.typeId == 15) || (monster.typeId == 16) || (monster.typeId == -1))
               {
                  Controller.showBossHealth(monster.stats[1]);
               }
               break;
            }
            // Hit flag: dead monsters go to action 4, and living ones go to action 7 or 5. The
            // dodged flag is consumed once.
            if (monster.hasFlag(1074790400))
            {
               if (monster.stats[0] <= 0)
               {
                  monster.setActionDelayed(4, true);
                  // A positive stat 16437 marks a death that triggers a red flash and freezes the
                  // clock. Case 4 releases the clock again.
                  if (monster.getStat(16437) > 0)
                  {
                     GameState.flashTime = 16;
                     GameState.flashType = 3;
                     GameState.flashColor = 16711680;
                     Clock.stopped = true;
                  }
               }
               else
               {
                  if (monster.dodged)
                  {
                     monster.dodged = false;
                     monster.setActionDelayed(7, true);
                  }
                  else
                     monster.superSetAction(5);
               }
               monster.removeFlags(1074790400);
               monster.sprite.clearFlags(4);
               monster.sprite.addFlags(8);

               // A hit from behind turns the monster to face the player.
               if (!monster.isFacing(GameState.player))
                  monster.bounce();
            }

            if ((monster.typeId == 12) || (monster.typeId == 13) || (monster.typeId == 15) || (monster.typeId == 16) || (monster.typeId == -1))
               Controller.updateBossHealth(monster.stats[0]);

            monster.spawnAtLowHp(0);

            switch (monster.action)
            {
               case 0:
               {
                  final Monster mctx = monster;
                  // Counters advance by move speed, and the limits are scaled by move speed too,
                  // so a duration is counted in frames regardless of speed. For example, idleTime
                  // 30 times speed 2 is 60, reached after 30 frames.
                  mctx.resetCounter += mctx.getMoveSpeed();
                  if (!mctx.isFacing(GameState.player) && mctx.canSee(mctx.meleeRange, false))
                     mctx.bounce();
                  if (mctx.resetCounter >= mctx.deathTime * mctx.getMoveSpeed())
                     mctx.clampToCameraX();
                  break;
               }
               case 1:
               {
                  final Monster mctx = monster;
                  mctx.resetCounter += mctx.getMoveSpeed();
                  if (mctx.getSpriteWidth())
                     mctx.bounce();
                  if (mctx.resetCounter >= mctx.idleTime * mctx.getMoveSpeed())
                     mctx.clampToCameraX();
                  break;
               }
               case 2:
               {
                  final Monster mctx = monster;
                  mctx.resetCounter += mctx.getMoveSpeed();
                  if (mctx.getSpriteWidth())
                     mctx.bounce();
                  if (mctx.resetCounter >= mctx.recoverTime * mctx.getMoveSpeed())
                     mctx.clampToCameraX();
                  break;
               }
               case 3:
               {
                  final Monster mctx = monster;
                  if (mctx.sprite.hasFlags(4))
                     mctx.clampToCameraX();
                  // A negative stat 16438 means no projectile; the attack then resolves through
                  // interact.
                  if (mctx.getStat(16438) >= 0)
                  {
                     if (!mctx.hasFrame())
                        break;
                     // The projectile spawns only on a frame whose slot D is 5, at the origin of hit
                     // box 2. Coordinates are shifted into 8-bit fixed point.
                     if (mctx.getFrameSlotD() == 5)
                     {
                        mctx.fillBounds(2, rectA);
                        Actor a = Actor.spawn(mctx.getStat(16438), rectA[0] << 8, rectA[1] << 8, (mctx.facing() == -1));
                        if (a != null)
                        {
                           // The spawned object inherits a copy of the attacker's stats for
                           // damage, with stats 0 and 6 zeroed.
                           System.arraycopy(mctx.stats, 0, a.stats, 0, mctx.stats.length);
                           a.stats[6] = a.stats[0] = 0;
                        }
                        break;
                     }
                  }
                  mctx.interact();
                  break;
               }
               case 4:
                  if (monster.sprite.hasFlags(4))
                  {
                     // The first death animation chains into the second. The second one ends the
                     // actor.
                     if (monster.animId == animationTable[4][0])
                     {
                        monster.setAnim(animationTable[4][1]);
                        monster.addFlags(1075838976);
                        if ((monster.typeId == 12) || (monster.typeId == 13) || (monster.typeId == 15) || (monster.typeId == 16) || (monster.typeId == -1))
                           Controller.signal(0, 14);
                        if (monster.getStat(16437) > 0)
                           Clock.stopped = false;
                     }
                     else
                     {
                        monster.exitState(false);
                     }
                  }
                  break;
               case 5:
               {
                  final Monster mctx = monster;
                  if (mctx.animId == animationTable[5][0] || mctx.animId == animationTable[5][1])
                  {
                     // Only one knockback roll is made per stagger animation; canRoll is reset
                     // when the animation ends.
                     int rolled = 0;
                     if (mctx.canRoll)
                     {
                        mctx.canRoll = false;
                        // The roll is inclusive, so a lootChance of 0 still succeeds about 1 time
                        // in 101.
                        if ((rolled = GameUtil.randomInt(0, 100)) <= mctx.lootChance)
                        {
                           mctx.hitStun = 10;
                           rolled = 1;
                        }
                        else
                        {
                           rolled = 0;
                        }
                     }
                     else
                        rolled = 0;
                     if (rolled != 0)
                     {
                        mctx.setActionDelayed(3, true);
                        break;
                     }
                  }

                  if (mctx.sprite.hasFlags(4))
                  {
                     mctx.canRoll = true;
                     if (mctx.animId != animationTable[5][0] && mctx.animId != animationTable[5][1])
                     {
                        if (mctx.animId == animationTable[5][2])
                        {
                           mctx.setAnim(animationTable[5][4]);
                           break;
                        }
                        else if (mctx.animId == animationTable[5][4])
                        {
                           mctx.setAnim(animationTable[5][3]);
                           break;
                        }
                        else if (mctx.animId == animationTable[5][3])
                        {
                           // The retreat needs both the roll and health at or below retreatLimit;
                           // otherwise chase is tried, then idle.
                           if (scaleSpeed(mctx.healthThreshold) && mctx.stats[0] <= mctx.retreatLimit)
                           {
                              mctx.setActionDelayed(11, true);
                              break;
                           }
                           else if (scaleSpeed(mctx.chaseTime))
                           {
                              mctx.setActionDelayed(8, true);
                              break;
                           }
                           mctx.setActionDelayed(0, true);
                           break;
                        }
                     }
                     else
                     {
                        mctx.setActionDelayed(0, true);
                        mctx.sprite.clearFlags(8);
                     }
                  }
                  break;
               }
               case 7:
               {
                  final Monster mctx = monster;
                  if (mctx.sprite.hasFlags(4))
                     mctx.clampToCameraX();
                  break;
               }
               case 8:
               {
                  final Monster mctx = monster;
                  mctx.resetCounter++;
                  // resetCounter is never reset here, so this action re-rolls as soon as the
                  // counter is non-negative.
                  if (mctx.resetCounter >= 0)
                     mctx.clampToCameraX();
                  break;
               }
               case 9:
               {
                  final Monster mctx = monster;
                  mctx.resetCounter += mctx.getMoveSpeed();
                  if (mctx.resetCounter < mctx.attackTime * mctx.getMoveSpeed())
                  {
                     // While the timer runs, the dash continues only when free of walls and at the
                     // right edge; otherwise it stops early.
                     if (!mctx.touchesWall && mctx.groundBehind)
                        break;
                  }
                  mctx.clampToCameraX();
                  break;
               }
               case 11:
               {
                  final Monster mctx = monster;
                  boolean contains;
                  // Action 11 ends once the monster leaves the camera view.
                  if (!(contains = GameUtil.rectsIntersect(Camera.viewBounds, Actor.readBounds(mctx.actorId, rectA))))
                     mctx.exitState(false);
                  break;
               }
               default:
                  break;
            }
            // Flag -2147483520 suppresses terrain movement and scroll clamping.
            if (!monster.hasFlag(-2147483520))
               monster.moveStep();
            if (Camera.bounded)
            {
               if (!monster.hasFlag(-2147483520))
               {
                  monster.clampToBounds(Camera.scrollLimits);
               }
            }
            break;
         }
         case 102:
         {
            final Monster proj = this;
            // Animation 6 is the fired shot: it moves in a straight line and dies on contact with
            // the player.
            if (proj.animId == 6)
            {
               // On the spawn frame, only the flag is cleared, so the shot does not move before it
               // is placed.
               if (proj.hasFlag(1074266112))
               {
                  proj.removeFlags(1074266112);
               }
               else
               {
                  proj.velX += proj.accelX;
                  proj.velY += proj.accelY;
                  proj.posX += proj.velX;
                  proj.posY += proj.velY;
                  if (proj.collidesWith(GameState.player))
                  {
                     if (GameState.player.tryHit(proj.stats[4]))
                     {
                        GameState.player.setAnim(0);
                     }
                     proj.exitState(false);
                  }
               }
               break;
            }

            if (proj.hasFlag(1074266112))
            {
               int statValue;
               if (GameState.hasFlag((byte) 16))
                  statValue = GameState.player.stats[19];
               else
                  statValue = proj.getStat(16410);
               proj.stats[37] = proj.getStat(16411);
               proj.levelUp(statValue);
               proj.removeFlags(1074266112);
               proj.superSetAction(0);
               proj.getSpriteHeight();
               break;
            }
            if (proj.hasFlag(1074790400))
            {
               if (proj.stats[0] <= 0)
               {
                  proj.superSetAction(4);
                  proj.setAnim(5);
               }
               proj.removeFlags(1074790400);
            }

            Actor c = GameState.player;
            c.fillBounds(1, rectA);
            // The target is beside the player's centre, on the side the flyer is on, and above the
            // player's bottom, at the offsets rolled in getSpriteHeight.
            int centerX = (rectA[0]+rectA[2])/2<<8;
            int centerY = (rectA[1]+rectA[3])/2<<8;
            int bottomY = rectA[3]<<8;
            int x = centerX + (((proj.posX <= centerX) ? -proj.tempStats[2] : proj.tempStats[2]) << 8);
            int y = bottomY - (proj.tempStats[3] << 8);
            proj.addFlags(-2147483392);
            if (proj.stats[0] > 0)
               proj.faceToward(c);
            proj.resetCounter++;
            // Logic and movement pause while the actor is beyond 80 units outside the bounds.
            if (!proj.isOutsideBounds(80, 80))
            {
               switch (proj.action)
               {
                  case 0:
                  {
                     int dist;
                     // The flyer homes at speed 4 until it is within one step of the target plus
                     // one pixel; then, after 20 frames and while the player lives, it starts
                     // action 9.
                     if ((dist = GameUtil.approxHypot(x - proj.posX, y - proj.posY)) > GameUtil.approxHypot(proj.velX, proj.velY) + 256)
                     {
                        // The flyer halts while the player is below it and rising, so it does not
                        // collide with a jump.
                        if (c.posY > proj.posY && c.velY < 0)
                        {
                           proj.accelX = proj.velX = proj.accelY = proj.velY = 0;
                        }
                        else
                        {
                           int angle = GameUtil.angleOf(x - proj.posX, y - proj.posY);
                           proj.velX = (GameUtil.scaledSin(4, angle)<<8);
                           proj.velY = (GameUtil.scaledCos(4, angle)<<8);
                        }
                        break;
                     }
                     else
                     if (c.stats[0] > 0 && proj.resetCounter >= 20)
                     {
                        proj.superSetAction(9);
                        proj.velY = proj.velX = proj.accelY = proj.accelX = 0;
                     }
                     break;
                  }
                  case 3:
                  {
                     proj.fillBounds(2, rectA);
                     // A degenerate hit box means the current frame has no spawn point.
                     if (rectA[0] != rectA[2] && rectA[1] != rectA[3])
                     {
                        // The aim vector runs from the hit box origin toward the player's centre.
                        int angle = GameUtil.angleOf(centerX - (rectA[0]<<8), centerY - (rectA[1]<<8));
                        Actor pObj = Actor.spawn(proj.getStat(16438), rectA[0] << 8, rectA[1] << 8, (proj.facing() == -1));
                        if (pObj != null)
                        {
                           pObj.velX = GameUtil.scaledSin(17, angle)<<8;
                           pObj.velY = GameUtil.scaledCos(17, angle)<<8;
                           pObj.extraParam = 100;
                           System.arraycopy(proj.stats, 0, pObj.stats, 0, proj.stats.length);
                           pObj.stats[6] = pObj.stats[0] = 0;
                        }
                     }
                     if (proj.sprite.hasFlags(4))
                     {
                        proj.superSetAction(0);
                        proj.setAnim(3);
                        proj.getSpriteHeight();
                     }
                     break;
                  }
                  case 4:
                  {
                     if (proj.sprite.hasFlags(4))
                     {
                        proj.exitState(false);
                     }
                     if (proj.isOutsideBounds(10, 10))
                     {
                        // The early exit skips the trailing movement so the actor does not move
                        // after it ends.
                        proj.exitState(false);
                        break typeSwitch;
                     }
                     break;
                  }
                  case 9:
                  {
                     // resetCounter is not cleared on entering action 9, so this delay counts from
                     // the last reset, not from entry.
                     if (proj.resetCounter >= 15)
                     {
                        proj.superSetAction(3);
                        proj.setAnim(4);
                     }
                     break;
                  }
                  default:
                     break;
               }
               proj.velX += proj.accelX;
               proj.velY += proj.accelY;
               proj.posX += proj.velX;
               proj.posY += proj.velY;
            }
            break;
         }
         case 105:
         {
            final Monster projB = this;
            final Hero c = GameState.player;
            // Animations 33 and 32 are this boss's projectiles: 33 dies on a tile, and 32 dies on
            // a tile or on a block above.
            if (projB.animId == 33)
            {
               if (projB.hasFlag(1074266112))
               {
                  projB.removeFlags(1074266112);
               }
               else
               {
                  if (projB.collidesWith(c) && (c.tryHit(projB.stats[4])))
                  {
                     c.setAnim(0);
                  }
                  projB.moveStep();
                  if (projB.touchesTile)
                  {
                     projB.exitState(false);
                  }
               }
               break;
            }

            if (projB.animId == 32)
            {
               if (projB.hasFlag(1074266112))
               {
                  projB.removeFlags(1074266112);
               }
               else
               {
                  if (projB.collidesWith(c) && (c.tryHit(projB.stats[4])))
                  {
                     c.setAnim(0);
                  }
                  projB.moveStep();
                  projB.fillBounds(1, rectA);
                  if (projB.touchesTile || projB.blockedInFront)
                  {
                     projB.exitState(false);
                  }
               }
               break;
            }

            if (projB.hasFlag(1074266112))
            {
               short statValue = projB.getStat(16410);
               projB.stats[37] = projB.getStat(16411);
               projB.levelUp(statValue);
               projB.removeFlags(1074266112);
               projB.superSetAction(0);
               // Clears the lowest move flag after spawning; this boss always shows its health
               // bar.
               projB.moveFlags &= ~1;
               projB.dropToGround();
               Controller.showBossHealth(projB.stats[1]);
               break;
            }
            if (projB.hasFlag(1074790400))
            {
               if (projB.stats[0] <= 0)
               {
                  projB.superSetAction(4);
                  projB.setAnim(21);
                  if (projB.getStat(16437) > 0)
                  {
                     GameState.flashTime = 16;
                     GameState.flashType = 3;
                     GameState.flashColor = 16711680;
                     Clock.stopped = true;
                  }
               }
               else
                  projB.superSetAction(5);
               projB.removeFlags(1074790400);
            }
            boolean done;
            done = projB.sprite.hasFlags(4);
            projB.resetCounter++;
            Controller.updateBossHealth(projB.stats[0]);
            switch (projB.action)
            {
               case 0:
                  if (done)
                  {
                     if (!projB.isFacing(c))
                        projB.bounce();

                     int choice;
                     // Rolls 0..34 charge (35%), 35..79 start the jump attack (45%), and the rest
                     // replays idle by clearing the done flag.
                     if ((choice = GameUtil.randomInt(0, 100)) < 35)
                     {
                        projB.superSetAction(1);
                        projB.setAnim(6);
                     }
                     else if (choice < 80)
                     {
                        projB.superSetAction(10);
                        projB.stopAllStatus();
                        projB.faceToward(c);
                        projB.setAnim(25);
                        projB.tempStats[slotC] = 0;
                        int direction;
                        // The coin picks tempStats[0]: 0 targets the player and resets the volley
                        // counter, and 1 targets the screen centre.
                        if ((direction = GameUtil.randomInt(0, 100)) > 50)
                        {
                           projB.tempStats[0] = 0;
                           projB.tempStats[slotB] = 0;
                        }
                        else
                           projB.tempStats[0] = 1;
                     }
                     else
                     {
                        projB.sprite.clearFlags(4);
                     }
                  }
                  break;
               case 1:
                  projB.hitStun = 1;
                  if (projB.collidesWith(c) && (c.tryHit(projB.stats[4])))
                  {
                     c.setAnim(0);
                  }
                  if (!projB.isFacing(c))
                  {
                     projB.superSetAction(9);
                     // Decelerates to a stop over about 15 frames in action 9.
                     projB.accelX = -projB.velX / 15;
                  }
                  break;
               case 4:
                  if (done)
                  {
                     if (projB.animId == 21)
                     {
                        projB.setAnim(34);
                        projB.addFlags(1075838976);
                        Controller.signal(0, 14);
                        if (projB.getStat(16437) > 0)
                           Clock.stopped = false;
                     }
                     else
                     {
                        projB.exitState(false);
                     }
                  }
                  break;
               case 5:
                  if (done)
                  {
                     if (projB.animId == 2)
                     {
                        projB.setAnim(20);
                     }
                     else
                     if (projB.animId != 20 && projB.tempStats[slotC] < 3)
                     {
                        projB.superSetAction(0);
                        projB.setAnim(4);
                        projB.tempStats[slotC]++;
                     }
                     else
                     {
                        projB.superSetAction(10);
                        projB.stopAllStatus();
                        projB.setAnim(25);
                        projB.tempStats[slotC] = 0;
                        int direction;
                        if ((direction = GameUtil.randomInt(0, 100)) > 50)
                        {
                           projB.tempStats[0] = 0;
                           projB.tempStats[slotB] = 0;
                        }
                        else
                           projB.tempStats[0] = 1;
                     }
                  }
                  break;
               case 9:
                  if (Math.abs(projB.velX) <= 300 || projB.onLedge)
                  {
                     projB.superSetAction(0);
                     projB.setAnim(4);
                  }
                  break;
               case 10:
                  projB.hitStun = 1;
                  if (projB.animId == 25)
                  {
                     if (done)
                     {
                        projB.setAnim(26);
                        projB.resetCounter = 0;
                     }
                  }
                  else if (projB.animId == 26)
                  {
                     if (projB.resetCounter >= 23)
                     {
                        projB.superSetAction(11);
                        projB.setAnim(27);
                        int positionOffset;
                        if (projB.tempStats[0] == 0)
                        {
                           // The comparison is against velX, not its absolute value, so with a
                           // leftward velocity only an exact alignment stops the move.
                           if (Math.abs(positionOffset = c.posX-projB.posX) <= projB.velX)
                           {
                              projB.setAnim(28);
                           }
                           else
                           {
                              // The horizontal speed is 7 pixels per frame in fixed point.
                              projB.velX = ((positionOffset > 0) ? 7 : -7)<<8;
                           }
                        }
                        else
                        {
                           if (Math.abs(positionOffset = Camera.viewCenterX-(projB.posX>>8)) < 15)
                           {
                              projB.setAnim(8);
                           }
                           else
                           {
                              projB.velX = ((positionOffset > 0) ? 7 : -7)<<8;
                           }
                        }
                     }
                  }
                  break;
               case 11:
                  projB.hitStun = 1;
                  if (projB.animId == 27)
                  {
                     int deltaX;
                     if (projB.tempStats[0] == 0)
                     {
                        if (Math.abs(deltaX = c.posX-projB.posX) <= Math.abs(projB.velX))
                        {
                           projB.setAnim(28);
                        }
                        else
                        {
                           projB.velX = ((deltaX > 0) ? 7 : -7)<<8;
                        }
                     }
                     else
                     {
                        // The move to the centre also ends after 60 frames, so it cannot run
                        // forever.
                        if (Math.abs(deltaX = Camera.viewCenterX-(projB.posX>>8)) < 20 || projB.resetCounter > 60)
                        {
                           projB.setAnim(8);
                        }
                     }
                  }
                  else if (projB.animId == 28)
                  {
                     if (projB.hasFrame())
                     {
                        projB.fillBounds(2, rectA);
                        Actor pObj = Actor.spawn(projB.getStat(16438), rectA[0] << 8, rectA[1] << 8, false);
                        if (pObj != null)
                        {
                           pObj.setAnim(33);
                           // The dropped shot falls at 17 pixels per frame (4352 >> 8).
                           pObj.velY = 4352;
                           System.arraycopy(projB.stats, 0, pObj.stats, 0, projB.stats.length);
                           pObj.stats[6] = pObj.stats[0] = 0;
                        }
                     }
                     if (done)
                     {
                        projB.tempStats[slotB]++;
                        // After 4 drops, the boss lands.
                        if (projB.tempStats[slotB] >= 4)
                        {
                           projB.superSetAction(12);
                           projB.faceToward(c);
                           projB.setAnim(29);
                        }
                        else
                        {
                           projB.setAnim(27);
                        }
                     }
                  }
                  else if (projB.animId == 8)
                  {
                     if (projB.hasFrame())
                     {
                        projB.fillBounds(2, rectA);
                        Actor pObj = Actor.spawn(projB.getStat(16438), rectA[0] << 8, rectA[1] << 8, false);
                        if (pObj != null)
                        {
                           pObj.setAnim(32);
                           // Aims 30 pixels (7680 >> 8) above the player's origin.
                           int angle = GameUtil.angleOf(c.posX - projB.posX, c.posY - 7680 - projB.posY);
                           pObj.velX = (GameUtil.scaledSin(18, angle)<<8);
                           pObj.velY = (GameUtil.scaledCos(18, angle)<<8);
                           System.arraycopy(projB.stats, 0, pObj.stats, 0, projB.stats.length);
                           pObj.stats[6] = pObj.stats[0] = 0;
                        }
                     }
                     if (done)
                     {
                        projB.superSetAction(12);
                        projB.faceToward(c);
                        projB.setAnim(30);
                     }
                  }
                  break;
               case 12:
                  projB.hitStun = 1;
                  if (projB.animId == 29)
                  {
                     if (done)
                     {
                        projB.setAnim(30);
                     }
                  }
                  else
                  if (projB.animId == 30)
                  {
                     if (projB.touchesTile)
                     {
                        projB.setAnim(31);
                     }
                  }
                  else
                  if (projB.animId == 31)
                  {
                     if (done)
                     {
                        projB.superSetAction(0);
                        projB.setAnim(4);
                     }
                  }
                  break;
               default:
                  break;
            }
            if (!projB.hasFlag(-2147483520))
               projB.moveStep();

            break;
         }

         case 106:
         {
            final Monster proj = this;
            if (proj.hasFlag(1074266112))
            {
               int level;
               if (GameState.hasFlag((byte) 16))
                  level = GameState.player.stats[19];
               else
                  level = proj.getStat(16408);
               proj.stats[37] = proj.getStat(16409);
               proj.levelUp(level);
               proj.removeFlags(1074266112);
               proj.superSetAction(0);
               proj.removeFlags(1074266112);
               proj.setAnim(3);
               // A negative actorId marks a spawned actor that starts active instead of waiting
               // for checkCollisionWith.
               if (proj.actorId >= 0)
                  proj.removeFlags(-2147483640);
               break;
            }
            if (proj.hasFlag(1074790400))
            {
               if (proj.stats[0] <= 0)
               {
                  proj.superSetAction(4);
                  proj.setAnim(5);
               }
               else
                  proj.superSetAction(5);
               proj.removeFlags(1074790400);
            }
            proj.addFlags(-2147483392);
            Hero plr = GameState.player;
            proj.resetCounter++;
            proj.faceToward(plr);
            switch (proj.action)
            {
               case 0:
               {
                  if (proj.hasFlag(-2147483640) || proj.actorId < 0)
                  {
                     if (proj.animId == 3)
                     {
                        if (proj.sprite.hasFlags(4))
                           proj.setAnim(4);
                     }
                     else
                     {
                        plr.fillBounds(1, rectA);
                        int targetX;
                        int targetY;
                        int angle;
                        targetX = (rectA[0] + rectA[2]) / 2 << 8;
                        targetY = (rectA[1] + rectA[3]) / 2 << 8;
                        angle = GameUtil.angleOf(targetX - proj.posX, targetY - proj.posY);
                        proj.velX = (GameUtil.scaledSin(3, angle)<<8);
                        proj.velY = (GameUtil.scaledCos(3, angle)<<8);
                        if (proj.collidesWith(plr))
                        {
                           if (plr.tryHit(proj.stats[4]))
                           {
                              plr.setAnim(0);
                           }
                           proj.superSetAction(9);
                           // bounce back from the player and slow down again
                           proj.velX = -proj.velX * 3;
                           proj.velY = -proj.velY * 3;
                           proj.accelX = -proj.velX / 15;
                           proj.accelY = -proj.velY / 15;
                        }
                     }
                  }
                  else if (proj.checkCollisionWith(plr))
                  {
                     proj.addFlags(-2147483640);
                     proj.setAnim(3);
                  }
                  break;
               }
               case 4:
               {
                  if (proj.sprite.hasFlags(4))
                  {
                     proj.exitState(false);
                  }
                  break;
               }
               case 5:
               {
                  if (proj.sprite.hasFlags(4))
                  {
                     proj.setAnim(4);
                     proj.superSetAction(0);
                  }
                  break;
               }
               case 9:
               {
                  // The recoil ends once any axis's velocity has the same sign as its
                  // acceleration, meaning that axis has crossed zero.
                  if (proj.velY < 0 && proj.accelY <= 0 || proj.velY > 0 && proj.accelY >= 0
                        || proj.velX < 0 && proj.accelX <= 0 || proj.velX > 0 && proj.accelX >= 0)
                  {
                     proj.superSetAction(0);
                     proj.accelX = proj.accelY = 0;
                  }
                  break;
               }
               default:
                  break;
            }
            proj.velX += proj.accelX;
            proj.velY += proj.accelY;
            proj.posX += proj.velX;
            proj.posY += proj.velY;
            break;
         }

         case 300:
         {
            final Actor m = this;
            if (m.animId == 0)
            {
               if (m.sprite.hasFlags(4))
                  m.setAnim(1);
            }
            else
            if (m.animId == 1)
            {
               if (m.collidesWith(GameState.player))
               {
                  if (GameState.player.tryHit(m.getStat(16399)))
                  {
                     GameState.player.setAnim(0);
                  }
               }
               if (m.sprite.hasFlags(4))
                  m.setAnim(0);
            }
         }
         break;

         case 410:
         {
            final Actor m = this;
            if (m.hasFlag(1074266112))
            {
               m.removeFlags(1074266112);
            }
            else
            {
               m.resetCounter++;
               if (m.resetCounter >= m.getStat(16400) && m.tempStats[0] < m.getStat(16401))
               {
                  if (m.getStat(16402) > 0)
                  {
                     // Spawners emit from 30 pixels off the left or right view edge and count only
                     // successful spawns toward the cap in stat 16401.
                     Actor pObj = Actor.spawn(m.getStat(16399), (Camera.viewBounds[0] - 30)<<8, m.posY, (m.facing() == -1));
                     m.resetCounter = 0;
                     if (pObj != null)
                        m.tempStats[0]++;
                  }
                  if (m.getStat(16403) > 0)
                  {
                     Actor pObj = Actor.spawn(m.getStat(16399), (Camera.viewBounds[2] + 30)<<8, m.posY, (m.facing() == -1));
                     m.resetCounter = 0;
                     if (pObj != null)
                        m.tempStats[0]++;
                  }
               }
            }
         }
         break;

         case 500:
         {
            Actor m = this;
            if (m.hasFlag(1074266112))
            {
               m.removeFlags(1074266112);
               break;
            }
            if (m.animId == 4 || m.animId == 15)
            {
               if (m.sprite.hasFlags(4))
               {
                  m.exitState(false);
               }
               break;
            }
            // A nonzero tempStats[0] marks a shot from the player side that hits other actors;
            // zero marks an enemy shot that hits the player.
            if (m.tempStats[0] != 0)
            {
               for (int m2 = GameState.firstActor; m2 != -1; m2 = GameState.actorLinks[m2])
               {
                  Actor act = GameState.actors[m2];
                  if (GameData.actorTypes[act.aiType] == 406 && act.animId == 0 && m.collidesWith(act) && m.animId < 11)
                  {
                     act.addFlags(1074790400);
                     m.setAnim(4);
                     break typeSwitch;
                  }
                  if (GameData.actorTypes[act.aiType] != 305 && GameData.actorTypes[act.aiType] != 301 || m.animId != 9 && m.animId != 10)
                  {
                     if (GameData.actorTypes[act.aiType] == 304 && (m.animId == 9 || m.animId == 10))
                     {
                        if (m.collidesWith(act))
                        {
                           act.addFlags(1074790400);
                           m.setAnim(4);
                           break typeSwitch;
                        }
                     }
                     else if (GameData.actorTypes[act.aiType] == 306 && m.canHit(act) && m.animId < 11)
                     {
                        act.addFlags(1074790400);
                        m.setAnim(4);
                        break typeSwitch;
                     }
                  }
                  else if (m.collidesWith(act))
                  {
                     m.setAnim(4);
                     break typeSwitch;
                  }
                  // Only active, living, non-stunned actors with type flag 1 take damage.
                  if ((GameData.actorFlags[act.aiType] & 1) != 0 && act.stats[0] > 0 && act.hitStun <= 0 && act.hasFlag(-2147483640)
                        && m.collidesWith(act))
                  {
                     if (act.tryHit(m.stats[4]))
                     {
                        boolean r;
                        if (m.animId >= 11 && m.animId <= 14)
                        {
                           r = Actor.tryUseItem(act, 0);
                           if (!r && !act.hasStatus[0])
                              act.setAnim(0);
                        }
                        if (m.animId < 4 || m.animId == 9 || m.animId == 10)
                        {
                           act.stopStatus(0);
                           act.setAnim(0);
                        }
                     }
                     if (m.animId < 4 || m.animId == 9 || m.animId == 10)
                     {
                        m.setAnim(4);
                        break;
                     }
                     else
                     if (m.animId >= 11 && m.animId <= 14)
                     {
                        m.setAnim(15);
                        break;
                     }
                  }
               }
            }
            else
            {
               if (m.collidesWith(GameState.player))
               {
                  if (GameState.player.tryHit(m.stats[4]))
                  {
                     GameState.player.setAnim(0);
                  }
                  m.exitState(false);
                  break;
               }
               int m2 = GameState.firstActor;
               // Type 49 ignores the actor whose stateId is stored in its target slot, so it
               // cannot hit its own spawner.
               if (m.typeId == 49)
               {
                  for (int other = GameState.firstActor; other != -1; other = GameState.actorLinks[other])
                  {
                     Actor act = GameState.actors[other];
                     if (GameData.actorTypes[act.aiType] == 306 && act.stateId != m.tempStats[targetSlot] && m.collidesWith(act))
                     {
                        act.addFlags(1074790400);
                        m.exitState(false);
                        break typeSwitch;
                     }
                     if (GameData.actorTypes[act.aiType] == 305 && m.collidesWith(act))
                     {
                        m.exitState(false);
                        break typeSwitch;
                     }
                  }
                  m.moveStep();
                  if (m.onLedge || m.touchesSpike || m.touchesCeiling)
                  {
                     m.exitState(false);
                     break;
                  }
               }
               else
               {
                  for (; m2 != -1; m2 = GameState.actorLinks[m2])
                  {
                     Actor act = GameState.actors[m2];
                     if ((GameData.actorTypes[act.aiType] == 305 || GameData.actorTypes[act.aiType] == 301) && m.collidesWith(act))
                     {
                        m.exitState(false);
                        break typeSwitch;
                     }
                  }
                  m.moveStep();
                  if (m.onLedge)
                  {
                     m.exitState(false);
                  }
               }
            }
            // Animations 9 and 10 follow the terrain; all others move ballistically.
            if (m.animId != 9 && m.animId != 10)
            {
               m.velX += m.accelX;
               m.velY += m.accelY;
               m.posX += m.velX;
               m.posY += m.velY;
            }
            else
            {
               m.moveStep();
               if (m.onLedge || m.parentInFront)
               {
                  m.setAnim(4);
                  break;
               }
            }
            if (m.isOutsideBounds(15, 15))
               m.exitState(false);
            break;
         }
         default:
            break;
      }
      // Cleared every frame, so the trigger lasts for only one update.
      hasTriggered = false;
      return true;
   }

   /**
    * Sets the action, then starts that action's first animation from animationTable. Case 3
    * chooses its column from lastPattern, so clampToCameraX must set lastPattern before it
    * requests action 3. The force argument is ignored, and the method always returns true.
    */
   public final boolean setActionDelayed(int newAction, boolean force) {
      superSetAction(newAction);
      switch (action)
      {
         case 0:
         setAnim(animationTable[0][0]);
         break;
         case 1:
         setAnim(animationTable[1][0]);
         break;
         case 2:
         setAnim(animationTable[2][0]);
         break;
         case 7:
         setAnim(animationTable[7][0]);
         break;
         case 8:
         setAnim(animationTable[8][0]);
         break;
         case 10:
         setAnim(animationTable[10][0]);
         break;
         case 4:
         setAnim(animationTable[4][0]);
         break;
         case 3:
         // A lastPattern outside 0..2 leaves the previous animation running.
         if (lastPattern == 0)
            setAnim(animationTable[3][0]);
         else
         if (lastPattern == 1)
            setAnim(animationTable[3][1]);
         else
         if (lastPattern == 2)
            setAnim(animationTable[3][2]);
         break;
         case 9:
         {
            // Action 9 reverses the horizontal velocity as it starts.
            setAnim(animationTable[9][0]);
            velX = -velX;
            break;
         }
         default:
         break;
      }
      return true;
   }

   private static int slotA = 0;
   private static int slotB = 1;
   private static int slotC = 2;

   public static short idleSlot = 0;
   public static short targetSlot = 1;

   // picks the next action at random from the configured ranges
   private void clampToCameraX()
   {
      final Monster mctx = this;
      int random;
      // Only the roll is compared with each threshold, so a threshold lower than an earlier one
      // can never win. Reordering these branches changes the odds of every action after the moved
      // one.
      if (isWithin(random = GameUtil.randomInt(0, 100), mctx.attackRange))
      {
         mctx.lastPattern = 0;
         mctx.takeDamage(mctx.lastPattern);
         // The three attack branches all map to case 3. Which animation plays is carried
         // separately in lastPattern, and the range to test is carried in currentPattern.
         random = 3;
      }
      else if (isWithin(random, mctx.chaseRange))
      {
         mctx.lastPattern = 1;
         mctx.takeDamage(mctx.lastPattern);
         random = 3;
      }
      else if (isWithin(random, mctx.fleeRange))
      {
         mctx.lastPattern = 2;
         mctx.takeDamage(mctx.lastPattern);
         random = 3;
      }
      else if (isWithin(random, mctx.patrolRange))
         random = 1;
      else if (isWithin(random, mctx.wanderRange))
         random = 2;
      else if (isWithin(random, mctx.sightRange))
         random = 9;
      else if (isWithin(random, mctx.hideChance))
         random = 0;
      else if (isWithin(random, mctx.rangedChance))
         random = 6;
      else random = -1;
      switch (random)
      {
         case 0:
         {
            if (!mctx.isFacing(GameState.player) && mctx.canSee(mctx.meleeRange, false))
               mctx.bounce();
            mctx.setActionDelayed(0, true);
            break;
         }
         case 1:
         {
            if (!mctx.isFacing(GameState.player) && mctx.canSee(mctx.meleeRange, false))
               mctx.bounce();
            if (mctx.canSee(mctx.dashRange, false))
               mctx.setActionDelayed(9, true);
            else
               mctx.setActionDelayed(1, true);
            break;
         }
         case 2:
         {
            if (!mctx.isFacing(GameState.player) && mctx.canSee(mctx.meleeRange, false))
               mctx.bounce();
            if (mctx.canSee(mctx.dashRange, false))
               mctx.setActionDelayed(9, true);
            else
            {
               if (mctx.canSee(mctx.meleeRange, false))
                  mctx.setActionDelayed(2, true);
               else
               {
                  if (Monster.scaleSpeed(mctx.maxHealth))
                  {
                     mctx.bounce();
                     mctx.setActionDelayed(1, true);
                  }
                  else
                     mctx.clampToCameraX();
               }
            }
            break;
         }
         case 3:
         {
            // The range tested is currentPattern, which takeDamage set from patternA, patternB or
            // patternC just above. When the target is out of range, the method rolls again instead
            // of attacking.
            if (mctx.canSee(mctx.currentPattern, true))
               mctx.setActionDelayed(3, true);
            else
               mctx.clampToCameraX();
            break;
         }
         case 6:
         {
            mctx.setActionDelayed(6, true);
            break;
         }
         case 9:
         {
            if (mctx.canSee(mctx.meleeRange, false))
            {
               mctx.setActionDelayed(9, true);
            }
            else
            {
               if (Monster.scaleSpeed(mctx.maxHealth))
               {
                  mctx.bounce();
                  mctx.setActionDelayed(1, true);
               }
               else
                  mctx.clampToCameraX();
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Maps a pattern index of 0, 1 or 2 to its configured range. Any other index leaves
    * currentPattern unchanged.
    */
   private void takeDamage(int pattern)
   {
      if (pattern == 0)
         currentPattern = patternA;
      else if (pattern == 1)
         currentPattern = patternB;
      else if (pattern == 2)
         currentPattern = patternC;
   }

   /**
    * Despite its name, this returns a walkability test. It is false when not on a ledge and the
    * actor is either at the left edge or standing on a solid tile, and true otherwise.
    */
   private boolean getSpriteWidth()
   {
      // Positions are fixed point with 8 fractional bits, and tiles are 16 pixels wide. For
      // example, posX 8192 gives pixel 32, which is tile 2.
      int tileX = (posX >> 8) / 16;
      int tileY = (posY >> 8) / 16;
      int tile = GameState.map.tileset.tileAt(tileX, tileY);
      if (!onLedge && (groundInFront || Actor.isSolidTile(tile)))
         return false;
      return true;
   }

   /**
    * Randomises the hover offset from the player: horizontal 70±20 and vertical 110±20, in pixels.
    * Case 102 reads these values when it computes its target point.
    */
   private void getSpriteHeight()
   {
      tempStats[2] = 70 + GameUtil.randomInt(-20, 20);
      tempStats[3] = 110 + GameUtil.randomInt(-20, 20);
   }

   /**
    * Returns true with a chance of about (speed+1)/101 for a speed between 0 and 100. A value of
    * 100 or more always passes, and a negative value never passes.
    */
   private static boolean scaleSpeed(int speed)
   {
      int random;
      if ((random = GameUtil.randomInt(0, 100)) <= speed)
         return true;
      return false;
   }

   /**
    * Inclusive comparison, so a roll equal to the threshold counts as within it.
    */
   private static boolean isWithin(int a, int b)
   {
      if (a <= b)
         return true;
      return false;
   }


   @Override
   public final void onUpdate()
   {
      for (int i = GameState.firstActor; i != -1; i = GameState.actorLinks[i])
      {
         Actor a;
         // pushVelX is added for the overlap test, then removed unless the actor lets go, as the
         // hero does.
         if ((a = GameState.actors[i]) != this && a.hasAttribute(32))
         {
            if (pushVelX != 0)
               velX += pushVelX;
            if (a != this && isInRange(a))
            {
               updateAttachment();
               if (pushVelX != 0)
                  velX -= pushVelX;
            }
         }
      }
   }

   /**
    * Attaches to a platform-like actor on contact and detaches when the boxes separate. The method
    * returns true in every case except detachment.
    */
   public final boolean isInRange(Actor a)
   {
      int mask;
      int hit;
      switch (GameData.actorTypes[a.aiType])
      {
         case 301:
         case 601:
         {
            if (parent == a && parent != null)
            {
               parent.fillBounds(1, rectA);
               fillBounds(1, rectB);
               if (parent == a && !GameUtil.rectsIntersect(rectA, rectB))
               {
                  collisionMask = 0;
                  this.parent = null;
                  return false;
               }
            }
            else
            {
               if (((hit = checkCollision(a, 15)) & 0xc) != 0)
               {
                  collisionMask = hit;
                  parent = a;
                  return true;
               }
            }
            break;
         }
         case 305:
         {
            if (parent == a && parent != null)
            {
               parent.fillBounds(1, rectA);
               fillBounds(1, rectB);
               if (parent == a && !GameUtil.rectsIntersect(rectA, rectB))
               {
                  this.collisionMask = 0;
                  this.parent = null;
                  return false;
               }
            }
            else
            {
               // Type 305 accepts mask 2 in animation 1, and mask 12 otherwise.
               mask = a.animId == 1 ? 2 : 12;
               if (((hit = checkCollision(a, mask)) & mask) != 0)
               {
                  collisionMask = hit;
                  parent = a;
                  return true;
               }
            }
            break;
         }
         default:
            break;
      }
      return true;
   }

   private boolean superSetAction(int newAction)
   {
      return super.setAction(newAction);
   }

}
