/*
 * Runs the per-update behaviour of several kinds of enemy actor. The branch is chosen by the type
 * that GameData.actorTypes gives for aiType: a ground fighter steered by weighted random rolls, a
 * hovering shooter, a boss with charge and volley phases, a homing flyer, a two-animation hazard,
 * an off-screen spawner, and moving shots. update first runs the base update and stops when
 * paused. The larger branches then handle a one-time setup flag and a hit flag before their action
 * switch and movement. Actions change through setActionDelayed, which also starts the action's
 * first animation from animationTable, or through superSetAction where a branch sets its own
 * animation. onUpdate and isInRange attach the actor to overlapping actors of certain types.
 */
package unnamed;

import game.GameState;
import game.GameUtil;

public final class Monster extends Actor {

   /**
    * Shared by every instance: while true, update returns false right after the base update, so no
    * branch below runs.
    */
   public static boolean paused;

   /**
    * These eight values are thresholds. chooseNextAction tests its single 0..100 roll against them
    * in declaration order, and they are loaded from stats during type-100 setup.
    */
   private short attackRange;
   private short chaseRange;
   private short fleeRange;
   private short patrolRange;
   private short wanderRange;
   private short sightRange;
   private short hideChance;
   private short rangedChance;

   /**
    * Percent chances passed to rollChance. turnChance keeps 40 only until setup overwrites it.
    */
   private short chaseChance;
   private short retreatChance;
   private short turnChance = 40;

   /**
    * retreatLimit is compared with current HP (stats[0]) after a hurt animation. counterChance is
    * tested once per hurt animation.
    */
   private short retreatLimit;
   private short counterChance;

   /**
    * Durations in updates. Each is multiplied by getMoveSpeed() when compared against a counter
    * that also grows by the move speed.
    */
   private short walkTime;
   private short dashTime;
   private short recoverTime;

   private short idleTime;

   /**
    * lastPattern picks the column of the action-3 animation row. currentPattern holds the range
    * that canSee tests before an attack.
    */
   private short lastPattern;
   private short currentPattern;
   /**
    * Per-pattern attack ranges that selectPatternRange copies into currentPattern.
    */
   private short patternA;
   private short patternB;
   private short patternC;

   /**
    * Distances passed to canSee: meleeRange decides turning toward the player, dashRange decides
    * dashing.
    */
   private short meleeRange;
   private short dashRange;

   /**
    * Rows are indexed by action and hold animation ids: row 3 holds one column per attack pattern,
    * row 4 the two-step death chain, and row 5 the hurt animations. setActionDelayed reads only
    * column 0 of most rows, so the empty row 6 is never indexed.
    */
   private static int[][] animationTable = new int[][] {
      new int[] {4,5},{6},{7},{8,9,10},{21,23},{0,1,2,18,20},{},{14},{19},{6},{-1}
   };

   @Override
   public final void reset() {
      // Actors with attribute 8 also get their physics and collision flags reset and move flags
      // set before the stats are cleared.
      if (hasAttribute(8))
      {
         resetPhysics();
         clearCollisionFlags();
         moveFlags |= 0x1000001;
      }
      // Stats are zeroed before the base reset runs, so the base sees cleared stats.
      for (int i = 0; i < stats.length; i++)
         stats[i] = 0;
      super.reset();
   }

   @Override
   public final boolean setAction(int action) {
      // Always reports false, whatever the base returns; superSetAction returns the base result.
      super.setAction(action);
      return false;
   }

   /**
    * Lets the counter roll in hurt action 5 run only once per hurt animation. It is set again when
    * that animation finishes.
    */
   private boolean canRoll = true;

   public final boolean update()
   {
      // A false return from the base update ends the frame for this actor before any AI runs.
      if (!super.update()) return false;

      if (Monster.paused)
         return false;

      // Label targeted by break typeSwitch, which leaves the whole branch and skips the movement
      // code after the action switch.
      typeSwitch:
      switch (GameData.actorTypes[aiType])
      {
         case 100:
         {
            // One-time setup. Clearing the flag first keeps it from running again, and the break
            // at the end skips AI and movement for this update.
            if (hasFlag(1074266112))
            {
               removeFlags(1074266112);
               dropToGround();
               int level;
               // With game flag 16 set, the monster takes the player's stats[19] as its level
               // instead of its own stat.
               if (GameState.hasFlag((byte) 16)) {
                  level = GameState.player.stats[19];
               } else {
                  level = getStat(16410);
               }
               // The behaviour fields are copied from stats after levelUp, so they must be set
               // before chooseNextAction reads them below.
               stats[37] = getStat(16411);
               levelUp(level);
               attackRange = getStat(16412);
               chaseRange = getStat(16413);
               fleeRange = getStat(16414);
               patrolRange = getStat(16415);
               wanderRange = getStat(16416);
               sightRange = getStat(16417);
               hideChance = getStat(16418);
               rangedChance = getStat(16419);
               dodgeChance = getStat(16420);
               counterChance = getStat(16421);
               chaseChance = getStat(16422);
               retreatChance = getStat(16423);
               turnChance = getStat(16424);
               retreatLimit = getStat(16425);
               walkTime = getStat(16426);
               dashTime = getStat(16427);
               recoverTime = getStat(16428);
               idleTime = getStat(16429);
               meleeRange = getStat(16430);
               patternA = getStat(16431);
               patternB = getStat(16432);
               patternC = getStat(16433);
               dashRange = getStat(16434);
               lowHpSpawns[0] = getStat(16436);
               Actor.deathThreshold = getStat(16435);

               // Needs the thresholds and ranges just loaded; calling it earlier would roll
               // against zeros.
               chooseNextAction();

               // Only these typeIds drive the boss health display, here at setup and each update
               // below.
               if ((typeId == 12) || (typeId == 13) || (typeId == 15) || (typeId == 16) || (typeId == -1))
               {
                  Controller.showBossHealth(stats[1]);
               }
               break;
            }
            // Hit flag: dead monsters go to action 4, and living ones go to action 7 or 5. The
            // dodged flag is consumed once.
            if (hasFlag(1074790400))
            {
               if (stats[0] <= 0)
               {
                  // Zero HP starts death action 4, which begins animation 21 from the table. A
                  // positive death-flash stat also red-flashes the screen and stops the Clock
                  // until the death chain advances.
                  setActionDelayed(4, true);
                  if (getStat(16437) > 0)
                  {
                     GameState.flashTime = 16;
                     GameState.flashType = 3;
                     GameState.flashColor = 16711680;
                     Clock.stopped = true;
                  }
               }
               else
               {
                  if (dodged)
                  {
                     dodged = false;
                     setActionDelayed(7, true);
                  }
                  else
                     superSetAction(5);
               }
               // Clears sprite flag 4, which the action cases read as "animation finished", so the
               // newly chosen action does not end at once on the old animation's state. Flag 8 is
               // cleared again when hurt action 5 returns to idle.
               removeFlags(1074790400);
               sprite.clearFlags(4);
               sprite.addFlags(8);

               // A hit from behind makes the monster turn around.
               if (!isFacing(GameState.player))
                  bounce();
            }

            if ((typeId == 12) || (typeId == 13) || (typeId == 15) || (typeId == 16) || (typeId == -1))
               Controller.updateBossHealth(stats[0]);

            // Runs every update once setup is done, alive or dead.
            spawnAtLowHp(0);

            switch (action)
            {
               case 0:
               {
                  // Idle ends after idleTime updates. With idleTime 30 and move speed 2, the
                  // threshold is 60 and the counter gains 2 per update, so from zero it takes 30
                  // updates whatever the speed.
                  resetCounter += getMoveSpeed();
                  if (!isFacing(GameState.player) && canSee(meleeRange, false))
                     bounce();
                  if (resetCounter >= idleTime * getMoveSpeed())
                     chooseNextAction();
                  break;
               }
               case 1:
               {
                  resetCounter += getMoveSpeed();
                  // Walk and recover both turn back when shouldTurnAround reports no footing
                  // ahead.
                  if (shouldTurnAround())
                     bounce();
                  if (resetCounter >= walkTime * getMoveSpeed())
                     chooseNextAction();
                  break;
               }
               case 2:
               {
                  resetCounter += getMoveSpeed();
                  if (shouldTurnAround())
                     bounce();
                  if (resetCounter >= recoverTime * getMoveSpeed())
                     chooseNextAction();
                  break;
               }
               case 3:
               {
                  // The finished check runs first, so the attack's last frame can still spawn a
                  // shot or call interact after a new action was chosen.
                  if (sprite.hasFlags(4))
                     chooseNextAction();
                  // A negative shot type skips spawning, and interact runs every update. With a
                  // shot type, frames other than slot D 5 still reach interact, and updates with
                  // no frame do nothing.
                  if (getStat(16438) >= 0)
                  {
                     if (!hasFrame())
                        break;
                     // The projectile spawns only on a frame whose slot D is 5, at the origin of hit
                     // box 2. Coordinates are shifted into 8-bit fixed point.
                     if (getFrameSlotD() == 5)
                     {
                        fillBounds(2, rectA);
                        Actor shot = Actor.spawn(getStat(16438), rectA[0] << 8, rectA[1] << 8, (facing() == -1));
                        if (shot != null)
                        {
                           // The shot inherits the attacker's stats array, with stats[0] and
                           // stats[6] zeroed.
                           System.arraycopy(stats, 0, shot.stats, 0, stats.length);
                           shot.stats[6] = shot.stats[0] = 0;
                        }
                        break;
                     }
                  }
                  interact();
                  break;
               }
               case 4:
                  // Death chain: when animation 21 ends it switches to 23 and restarts the Clock,
                  // and when 23 ends the actor exits.
                  if (sprite.hasFlags(4))
                  {
                     if (animId == animationTable[4][0])
                     {
                        setAnim(animationTable[4][1]);
                        addFlags(1075838976);
                        if ((typeId == 12) || (typeId == 13) || (typeId == 15) || (typeId == 16) || (typeId == -1))
                           Controller.signal(0, 14);
                        if (getStat(16437) > 0)
                           Clock.stopped = false;
                     }
                     else
                     {
                        exitState(false);
                     }
                  }
                  break;
               case 5:
               {
                  // Only hurt animations 0 and 1 allow a counter. A success sets hitStun to 10 and
                  // jumps straight into attack action 3.
                  if (animId == animationTable[5][0] || animId == animationTable[5][1])
                  {
                     int rolled = 0;
                     if (canRoll)
                     {
                        canRoll = false;
                        // The roll is inclusive, so a counterChance of 0 still succeeds about 1 time
                        // in 101.
                        if ((rolled = GameUtil.randomInt(0, 100)) <= counterChance)
                        {
                           hitStun = 10;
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
                        setActionDelayed(3, true);
                        break;
                     }
                  }

                  // When a hurt animation ends, the chain runs 2 to 20 to 18. After 18 the monster
                  // picks retreat, chase or idle, and plain hits 0 and 1 go straight to idle.
                  if (sprite.hasFlags(4))
                  {
                     canRoll = true;
                     if (animId != animationTable[5][0] && animId != animationTable[5][1])
                     {
                        if (animId == animationTable[5][2])
                        {
                           setAnim(animationTable[5][4]);
                           break;
                        }
                        else if (animId == animationTable[5][4])
                        {
                           setAnim(animationTable[5][3]);
                           break;
                        }
                        else if (animId == animationTable[5][3])
                        {
                           // rollChance is called before the HP test, so it uses up a random
                           // number even when HP is above retreatLimit.
                           if (rollChance(retreatChance) && stats[0] <= retreatLimit)
                           {
                              setActionDelayed(11, true);
                              break;
                           }
                           else if (rollChance(chaseChance))
                           {
                              setActionDelayed(8, true);
                              break;
                           }
                           setActionDelayed(0, true);
                           break;
                        }
                     }
                     else
                     {
                        setActionDelayed(0, true);
                        sprite.clearFlags(8);
                     }
                  }
                  break;
               }
               case 7:
               {
                  if (sprite.hasFlags(4))
                     chooseNextAction();
                  break;
               }
               case 8:
               {
                  // Action 8 ends on the first update where resetCounter is not negative.
                  resetCounter++;
                  if (resetCounter >= 0)
                     chooseNextAction();
                  break;
               }
               case 9:
               {
                  resetCounter += getMoveSpeed();
                  // The dash keeps going until dashTime runs out, a wall is touched or ground
                  // behind is lost, then a new action is chosen.
                  if (resetCounter < dashTime * getMoveSpeed())
                  {
                     if (!touchesWall && groundBehind)
                        break;
                  }
                  chooseNextAction();
                  break;
               }
               case 11:
               {
                  // Action 11 ends only when the actor's bounds leave Camera.viewBounds.
                  if (!GameUtil.rectsIntersect(Camera.viewBounds, Actor.readBounds(actorId, rectA)))
                     exitState(false);
                  break;
               }
               default:
                  break;
            }
            // The same flag test guards stepping and clamping, so actors with any of those flag
            // bits neither move nor get clamped here.
            if (!hasFlag(-2147483520))
               moveStep();
            if (Camera.bounded)
            {
               if (!hasFlag(-2147483520))
               {
                  clampToBounds(Camera.scrollLimits);
               }
            }
            break;
         }
         case 102:
         {
            // Animation 6 makes the actor a straight-moving shot with no AI. Its first update only
            // clears the setup flag, and a player contact exits it whether or not the hit lands.
            if (animId == 6)
            {
               if (hasFlag(1074266112))
               {
                  removeFlags(1074266112);
               }
               else
               {
                  velX += accelX;
                  velY += accelY;
                  posX += velX;
                  posY += velY;
                  if (collidesWith(GameState.player))
                  {
                     if (GameState.player.tryHit(stats[4]))
                     {
                        GameState.player.setAnim(0);
                     }
                     exitState(false);
                  }
               }
               break;
            }

            // Setup also rolls a new hover offset. Unlike type 100 it loads no behaviour fields.
            if (hasFlag(1074266112))
            {
               int level;
               if (GameState.hasFlag((byte) 16))
                  level = GameState.player.stats[19];
               else
                  level = getStat(16410);
               stats[37] = getStat(16411);
               levelUp(level);
               removeFlags(1074266112);
               superSetAction(0);
               rollHoverOffset();
               break;
            }
            // Only death is handled; a living flyer keeps its current action when hit.
            if (hasFlag(1074790400))
            {
               if (stats[0] <= 0)
               {
                  superSetAction(4);
                  setAnim(5);
               }
               removeFlags(1074790400);
            }

            Actor player = GameState.player;
            player.fillBounds(1, rectA);
            // The target is beside the player's centre, on the side the flyer is on, and above the
            // player's bottom, at the offsets rolled in rollHoverOffset.
            int centerX = (rectA[0]+rectA[2])/2<<8;
            int centerY = (rectA[1]+rectA[3])/2<<8;
            int bottomY = rectA[3]<<8;
            // Example: player box {100,40,120,80} gives centerX 110<<8 = 28160 and bottomY 20480.
            // With offsets 70 and 110 and the flyer on the left, x = 28160 − 17920 = 10240 (pixel
            // 40) and y = 20480 − 28160 = −7680 (pixel −30).
            int x = centerX + (((posX <= centerX) ? -tempStats[2] : tempStats[2]) << 8);
            int y = bottomY - (tempStats[3] << 8);
            // This flag set is added every update, so it holds even if other code clears it.
            addFlags(-2147483392);
            if (stats[0] > 0)
               faceToward(player);
            resetCounter++;
            // All AI and movement stop while the flyer is farther than 80 from the bounds test.
            if (!isOutsideBounds(80, 80))
            {
               switch (action)
               {
                  case 0:
                  {
                     // Steering continues while the target is farther than the current speed plus
                     // one pixel (256 in fixed point).
                     if (GameUtil.approxHypot(x - posX, y - posY) > GameUtil.approxHypot(velX, velY) + 256)
                     {
                        // While the player is below and moving upward, the flyer halts instead of
                        // steering.
                        if (player.posY > posY && player.velY < 0)
                        {
                           accelX = velX = accelY = velY = 0;
                        }
                        else
                        {
                           int angle = GameUtil.angleOf(x - posX, y - posY);
                           // Speed 4 split by the angle, shifted into 8-bit fixed point.
                           velX = (GameUtil.scaledSin(4, angle)<<8);
                           velY = (GameUtil.scaledCos(4, angle)<<8);
                        }
                        break;
                     }
                     else
                     if (player.stats[0] > 0 && resetCounter >= 20)
                     {
                        // Close enough, with the player alive and resetCounter at 20 or more, the
                        // flyer stops and winds up in action 9.
                        superSetAction(9);
                        velY = velX = accelY = accelX = 0;
                     }
                     break;
                  }
                  case 3:
                  {
                     fillBounds(2, rectA);
                     // A shot is spawned on every update where hit box 2 has both nonzero width
                     // and height, aimed from the box's origin at the player's centre.
                     if (rectA[0] != rectA[2] && rectA[1] != rectA[3])
                     {
                        int angle = GameUtil.angleOf(centerX - (rectA[0]<<8), centerY - (rectA[1]<<8));
                        Actor shot = Actor.spawn(getStat(16438), rectA[0] << 8, rectA[1] << 8, (facing() == -1));
                        if (shot != null)
                        {
                           // Speed 17 along the aim angle, in fixed point, with extraParam set to
                           // 100 and the attacker's stats copied.
                           shot.velX = GameUtil.scaledSin(17, angle)<<8;
                           shot.velY = GameUtil.scaledCos(17, angle)<<8;
                           shot.extraParam = 100;
                           System.arraycopy(stats, 0, shot.stats, 0, stats.length);
                           shot.stats[6] = shot.stats[0] = 0;
                        }
                     }
                     // At the end of the firing animation the flyer returns to hovering with a new
                     // offset.
                     if (sprite.hasFlags(4))
                     {
                        superSetAction(0);
                        setAnim(3);
                        rollHoverOffset();
                     }
                     break;
                  }
                  case 4:
                  {
                     if (sprite.hasFlags(4))
                     {
                        exitState(false);
                     }
                     // Leaving the tighter bound also exits, and break typeSwitch skips this
                     // update's movement.
                     if (isOutsideBounds(10, 10))
                     {
                        exitState(false);
                        break typeSwitch;
                     }
                     break;
                  }
                  case 9:
                  {
                     // The windup lasts until resetCounter reaches 15, then firing action 3 starts
                     // with animation 4.
                     if (resetCounter >= 15)
                     {
                        superSetAction(3);
                        setAnim(4);
                     }
                     break;
                  }
                  default:
                     break;
               }
               // Acceleration is applied before position, so each update moves by the new
               // velocity.
               velX += accelX;
               velY += accelY;
               posX += velX;
               posY += velY;
            }
            break;
         }
         case 105:
         {
            final Hero player = GameState.player;
            // Animations 33 and 32 turn the actor into a shot with no AI. Both hurt the player on
            // contact; 33 exits on any tile contact, and 32 also exits when blocked in front.
            if (animId == 33)
            {
               if (hasFlag(1074266112))
               {
                  removeFlags(1074266112);
               }
               else
               {
                  if (collidesWith(player) && player.tryHit(stats[4]))
                  {
                     player.setAnim(0);
                  }
                  moveStep();
                  if (touchesTile)
                  {
                     exitState(false);
                  }
               }
               break;
            }

            if (animId == 32)
            {
               if (hasFlag(1074266112))
               {
                  removeFlags(1074266112);
               }
               else
               {
                  if (collidesWith(player) && player.tryHit(stats[4]))
                  {
                     player.setAnim(0);
                  }
                  moveStep();
                  fillBounds(1, rectA);
                  if (touchesTile || blockedInFront)
                  {
                     exitState(false);
                  }
               }
               break;
            }

            // Boss setup always takes its level from its own stat. It clears move flag bit 0,
            // drops to the ground and shows the boss bar.
            if (hasFlag(1074266112))
            {
               short level = getStat(16410);
               stats[37] = getStat(16411);
               levelUp(level);
               removeFlags(1074266112);
               superSetAction(0);
               moveFlags &= ~1;
               dropToGround();
               Controller.showBossHealth(stats[1]);
               break;
            }
            // Zero HP starts death with animation 21 and the same flash as type 100. Otherwise
            // hurt action 5 begins without an animation change here.
            if (hasFlag(1074790400))
            {
               if (stats[0] <= 0)
               {
                  superSetAction(4);
                  setAnim(21);
                  if (getStat(16437) > 0)
                  {
                     GameState.flashTime = 16;
                     GameState.flashType = 3;
                     GameState.flashColor = 16711680;
                     Clock.stopped = true;
                  }
               }
               else
                  superSetAction(5);
               removeFlags(1074790400);
            }
            boolean done;
            // Read once before the switch, so an animation changed inside a case is not treated as
            // finished this update.
            done = sprite.hasFlags(4);
            resetCounter++;
            Controller.updateBossHealth(stats[0]);
            switch (action)
            {
               case 0:
                  if (done)
                  {
                     if (!isFacing(player))
                        bounce();

                     int choice;
                     // One roll from 0..100 picks the move: 0–34 charge (35 of 101 values), 35–79
                     // volley attack (45 values), and 80–100 clears the finished flag so the next
                     // roll waits until it is set again.
                     if ((choice = GameUtil.randomInt(0, 100)) < 35)
                     {
                        superSetAction(1);
                        setAnim(6);
                     }
                     else if (choice < 80)
                     {
                        superSetAction(10);
                        stopAllStatus();
                        faceToward(player);
                        setAnim(25);
                        tempStats[hitCountSlot] = 0;
                        // Values 51–100 pick volley mode 0, which drops shots over the player and
                        // resets the volley count. Values 0–50 pick mode 1, which fires from the
                        // view's centre.
                        if (GameUtil.randomInt(0, 100) > 50)
                        {
                           tempStats[0] = 0;
                           tempStats[volleyCountSlot] = 0;
                        }
                        else
                           tempStats[0] = 1;
                     }
                     else
                     {
                        sprite.clearFlags(4);
                     }
                  }
                  break;
               case 1:
                  // hitStun is held at 1 on every update of the charge and volley actions.
                  hitStun = 1;
                  if (collidesWith(player) && player.tryHit(stats[4]))
                  {
                     player.setAnim(0);
                  }
                  if (!isFacing(player))
                  {
                     superSetAction(9);
                     // After passing the player the charge brakes: accelX is a fifteenth of the
                     // speed against its direction, so velX 1792 gives −119, since integer
                     // division truncates toward zero.
                     accelX = -velX / 15;
                  }
                  break;
               case 4:
                  if (done)
                  {
                     if (animId == 21)
                     {
                        setAnim(34);
                        addFlags(1075838976);
                        Controller.signal(0, 14);
                        if (getStat(16437) > 0)
                           Clock.stopped = false;
                     }
                     else
                     {
                        exitState(false);
                     }
                  }
                  break;
               case 5:
                  if (done)
                  {
                     // Hurt animation 2 leads to 20. Other hurt animations return to idle until
                     // three have been counted. After animation 20, or with the count at 3, the
                     // boss goes straight into a volley.
                     if (animId == 2)
                     {
                        setAnim(20);
                     }
                     else
                     if (animId != 20 && tempStats[hitCountSlot] < 3)
                     {
                        superSetAction(0);
                        setAnim(4);
                        tempStats[hitCountSlot]++;
                     }
                     else
                     {
                        superSetAction(10);
                        stopAllStatus();
                        setAnim(25);
                        tempStats[hitCountSlot] = 0;
                        if (GameUtil.randomInt(0, 100) > 50)
                        {
                           tempStats[0] = 0;
                           tempStats[volleyCountSlot] = 0;
                        }
                        else
                           tempStats[0] = 1;
                     }
                  }
                  break;
               case 9:
                  // Braking ends once speed is 300 or less, or at a ledge.
                  if (Math.abs(velX) <= 300 || onLedge)
                  {
                     superSetAction(0);
                     setAnim(4);
                  }
                  break;
               case 10:
                  hitStun = 1;
                  // Animation 25 leads to 26 and zeroes resetCounter. After 23 more updates action
                  // 11 starts with animation 27.
                  if (animId == 25)
                  {
                     if (done)
                     {
                        setAnim(26);
                        resetCounter = 0;
                     }
                  }
                  else if (animId == 26)
                  {
                     if (resetCounter >= 23)
                     {
                        superSetAction(11);
                        setAnim(27);
                        int positionOffset;
                        if (tempStats[0] == 0)
                        {
                           // Mode 0 starts dropping at once when the player is already within one
                           // step; otherwise it moves toward the player at 7 pixels per update
                           // (1792).
                           if (Math.abs(positionOffset = player.posX-posX) <= velX)
                           {
                              setAnim(28);
                           }
                           else
                           {
                              velX = ((positionOffset > 0) ? 7 : -7)<<8;
                           }
                        }
                        else
                        {
                           // Mode 1 compares in whole pixels, since posX is shifted down: within
                           // 15 of the view centre it fires at once, otherwise it moves toward the
                           // centre.
                           if (Math.abs(positionOffset = Camera.viewCenterX-(posX>>8)) < 15)
                           {
                              setAnim(8);
                           }
                           else
                           {
                              velX = ((positionOffset > 0) ? 7 : -7)<<8;
                           }
                        }
                     }
                  }
                  break;
               case 11:
                  hitStun = 1;
                  if (animId == 27)
                  {
                     int deltaX;
                     if (tempStats[0] == 0)
                     {
                        // Mode 0 keeps moving until the player's x is within one step, then
                        // switches to the dropping animation 28.
                        if (Math.abs(deltaX = player.posX-posX) <= Math.abs(velX))
                        {
                           setAnim(28);
                        }
                        else
                        {
                           velX = ((deltaX > 0) ? 7 : -7)<<8;
                        }
                     }
                     else
                     {
                        // Mode 1 fires when within 20 pixels of the centre, or when resetCounter,
                        // zeroed at animation 26, passes 60 even if the centre was not reached.
                        if (Math.abs(deltaX = Camera.viewCenterX-(posX>>8)) < 20 || resetCounter > 60)
                        {
                           setAnim(8);
                        }
                     }
                  }
                  else if (animId == 28)
                  {
                     // One shot per framed update, starting at hit box 2 and falling at 4352,
                     // which is 17 pixels per update in 8-bit fixed point.
                     if (hasFrame())
                     {
                        fillBounds(2, rectA);
                        Actor shot = Actor.spawn(getStat(16438), rectA[0] << 8, rectA[1] << 8, false);
                        if (shot != null)
                        {
                           shot.setAnim(33);
                           shot.velY = 4352;
                           System.arraycopy(stats, 0, shot.stats, 0, stats.length);
                           shot.stats[6] = shot.stats[0] = 0;
                        }
                     }
                     if (done)
                     {
                        // Four volleys end the attack with a leap. Fewer return to animation 27 to
                        // chase the player's new x.
                        tempStats[volleyCountSlot]++;
                        if (tempStats[volleyCountSlot] >= 4)
                        {
                           superSetAction(12);
                           faceToward(player);
                           setAnim(29);
                        }
                        else
                        {
                           setAnim(27);
                        }
                     }
                  }
                  else if (animId == 8)
                  {
                     if (hasFrame())
                     {
                        fillBounds(2, rectA);
                        Actor shot = Actor.spawn(getStat(16438), rectA[0] << 8, rectA[1] << 8, false);
                        if (shot != null)
                        {
                           shot.setAnim(32);
                           // The aimed shot targets 30 pixels (7680) above the player's position
                           // at speed 18. When the animation ends the boss goes to leap animation
                           // 30, skipping 29.
                           int angle = GameUtil.angleOf(player.posX - posX, player.posY - 7680 - posY);
                           shot.velX = (GameUtil.scaledSin(18, angle)<<8);
                           shot.velY = (GameUtil.scaledCos(18, angle)<<8);
                           System.arraycopy(stats, 0, shot.stats, 0, stats.length);
                           shot.stats[6] = shot.stats[0] = 0;
                        }
                     }
                     if (done)
                     {
                        superSetAction(12);
                        faceToward(player);
                        setAnim(30);
                     }
                  }
                  break;
               case 12:
                  hitStun = 1;
                  // Leap sequence: 29 until finished, 30 until a tile is touched, 31 until
                  // finished, then idle.
                  if (animId == 29)
                  {
                     if (done)
                     {
                        setAnim(30);
                     }
                  }
                  else
                  if (animId == 30)
                  {
                     if (touchesTile)
                     {
                        setAnim(31);
                     }
                  }
                  else
                  if (animId == 31)
                  {
                     if (done)
                     {
                        superSetAction(0);
                        setAnim(4);
                     }
                  }
                  break;
               default:
                  break;
            }
            if (!hasFlag(-2147483520))
               moveStep();

            break;
         }

         case 106:
         {
            // Setup for the homing flyer. actorId decides whether it starts inactive, waiting to
            // be triggered.
            if (hasFlag(1074266112))
            {
               int level;
               if (GameState.hasFlag((byte) 16))
                  level = GameState.player.stats[19];
               else
                  level = getStat(16408);
               stats[37] = getStat(16409);
               levelUp(level);
               removeFlags(1074266112);
               superSetAction(0);
               removeFlags(1074266112);
               setAnim(3);
               // A negative actorId marks a spawned actor that starts active instead of waiting
               // for checkCollisionWith.
               if (actorId >= 0)
                  removeFlags(-2147483640);
               break;
            }
            if (hasFlag(1074790400))
            {
               if (stats[0] <= 0)
               {
                  superSetAction(4);
                  setAnim(5);
               }
               else
                  superSetAction(5);
               removeFlags(1074790400);
            }
            // These flags are added and facing is updated every update, even while dying.
            addFlags(-2147483392);
            Hero player = GameState.player;
            resetCounter++;
            faceToward(player);
            switch (action)
            {
               case 0:
               {
                  // Active flyers play animation 3 to its end, then home in.
                  if (hasFlag(-2147483640) || actorId < 0)
                  {
                     if (animId == 3)
                     {
                        if (sprite.hasFlags(4))
                           setAnim(4);
                     }
                     else
                     {
                        player.fillBounds(1, rectA);
                        int targetX;
                        int targetY;
                        int angle;
                        targetX = (rectA[0] + rectA[2]) / 2 << 8;
                        targetY = (rectA[1] + rectA[3]) / 2 << 8;
                        // Aims at the centre of the player's hit box 1 at speed 3, recomputed
                        // every update so it follows the player.
                        angle = GameUtil.angleOf(targetX - posX, targetY - posY);
                        velX = (GameUtil.scaledSin(3, angle)<<8);
                        velY = (GameUtil.scaledCos(3, angle)<<8);
                        if (collidesWith(player))
                        {
                           if (player.tryHit(stats[4]))
                           {
                              player.setAnim(0);
                           }
                           // Example: velX 768 becomes −2304 and accelX 153.
                           superSetAction(9);
                           // bounce back from the player and slow down again
                           velX = -velX * 3;
                           velY = -velY * 3;
                           accelX = -velX / 15;
                           accelY = -velY / 15;
                        }
                     }
                  }
                  else if (checkCollisionWith(player))
                  {
                     // An inactive flyer waits until checkCollisionWith reports the player, then
                     // activates and plays animation 3.
                     addFlags(-2147483640);
                     setAnim(3);
                  }
                  break;
               }
               case 4:
               {
                  if (sprite.hasFlags(4))
                  {
                     exitState(false);
                  }
                  break;
               }
               case 5:
               {
                  if (sprite.hasFlags(4))
                  {
                     setAnim(4);
                     superSetAction(0);
                  }
                  break;
               }
               case 9:
               {
                  // Recoil ends as soon as any moving axis has acceleration of the same sign or
                  // zero. From −2304 with +153 per update, velX turns positive after 16 additions
                  // (144). An axis whose reversed speed is under 15 gets zero acceleration and
                  // ends the recoil on the next update.
                  if (velY < 0 && accelY <= 0 || velY > 0 && accelY >= 0
                        || velX < 0 && accelX <= 0 || velX > 0 && accelX >= 0)
                  {
                     superSetAction(0);
                     accelX = accelY = 0;
                  }
                  break;
               }
               default:
                  break;
            }
            // Velocity and position are integrated on every update for this type, whatever the
            // action.
            velX += accelX;
            velY += accelY;
            posX += velX;
            posY += velY;
            break;
         }

         case 300:
         {
            // Alternates animations 0 and 1. Only during 1 does contact hurt the player, using a
            // damage stat instead of stats[4].
            if (animId == 0)
            {
               if (sprite.hasFlags(4))
                  setAnim(1);
            }
            else
            if (animId == 1)
            {
               if (collidesWith(GameState.player))
               {
                  if (GameState.player.tryHit(getStat(16399)))
                  {
                     GameState.player.setAnim(0);
                  }
               }
               if (sprite.hasFlags(4))
                  setAnim(0);
            }
         }
         break;

         case 410:
         {
            // The first update only clears the setup flag. After that, resetCounter counts toward
            // the spawn interval and tempStats[0] counts successful spawns.
            if (hasFlag(1074266112))
            {
               removeFlags(1074266112);
            }
            else
            {
               resetCounter++;
               // The limit is checked once per pass, so with both sides enabled and the count one
               // below the limit, both spawns still run.
               if (resetCounter >= getStat(16400) && tempStats[0] < getStat(16401))
               {
                  if (getStat(16402) > 0)
                  {
                     // Spawns 30 pixels outside the left or right edge of the view, at this
                     // actor's height. The counter restarts even if spawning fails.
                     Actor spawned = Actor.spawn(getStat(16399), (Camera.viewBounds[0] - 30)<<8, posY, (facing() == -1));
                     resetCounter = 0;
                     if (spawned != null)
                        tempStats[0]++;
                  }
                  if (getStat(16403) > 0)
                  {
                     Actor spawned = Actor.spawn(getStat(16399), (Camera.viewBounds[2] + 30)<<8, posY, (facing() == -1));
                     resetCounter = 0;
                     if (spawned != null)
                        tempStats[0]++;
                  }
               }
            }
         }
         break;

         case 500:
         {
            // The first update only clears the setup flag. Animations 4 and 15 are impact
            // animations that exit when finished.
            if (hasFlag(1074266112))
            {
               removeFlags(1074266112);
               break;
            }
            if (animId == 4 || animId == 15)
            {
               if (sprite.hasFlags(4))
               {
                  exitState(false);
               }
               break;
            }
            // A nonzero tempStats[0] makes the shot test other actors, walking the list linked by
            // GameState.actorLinks until −1.
            if (tempStats[0] != 0)
            {
               for (int index = GameState.firstActor; index != -1; index = GameState.actorLinks[index])
               {
                  Actor act = GameState.actors[index];
                  // Type-specific hits mark the target with the hit flag and switch to impact
                  // animation 4. break typeSwitch then skips movement for this update.
                  if (GameData.actorTypes[act.aiType] == 406 && act.animId == 0 && collidesWith(act) && animId < 11)
                  {
                     act.addFlags(1074790400);
                     setAnim(4);
                     break typeSwitch;
                  }
                  if (GameData.actorTypes[act.aiType] != 305 && GameData.actorTypes[act.aiType] != 301 || animId != 9 && animId != 10)
                  {
                     if (GameData.actorTypes[act.aiType] == 304 && (animId == 9 || animId == 10))
                     {
                        if (collidesWith(act))
                        {
                           act.addFlags(1074790400);
                           setAnim(4);
                           break typeSwitch;
                        }
                     }
                     else if (GameData.actorTypes[act.aiType] == 306 && canHit(act) && animId < 11)
                     {
                        act.addFlags(1074790400);
                        setAnim(4);
                        break typeSwitch;
                     }
                  }
                  else if (collidesWith(act))
                  {
                     setAnim(4);
                     break typeSwitch;
                  }
                  // General hit: the target needs actorFlags bit 0, HP above zero, no hitStun and
                  // the flag set tested here. Animations 11–14 stagger only when no item is used
                  // and status 0 is inactive; animations below 4 and 9 or 10 stop that status and
                  // always stagger.
                  if ((GameData.actorFlags[act.aiType] & 1) != 0 && act.stats[0] > 0 && act.hitStun <= 0 && act.hasFlag(-2147483640)
                        && collidesWith(act))
                  {
                     if (act.tryHit(stats[4]))
                     {
                        if (animId >= 11 && animId <= 14)
                        {
                           if (!Actor.tryUseItem(act, 0) && !act.hasStatus[0])
                              act.setAnim(0);
                        }
                        if (animId < 4 || animId == 9 || animId == 10)
                        {
                           act.stopStatus(0);
                           act.setAnim(0);
                        }
                     }
                     // Runs whether or not tryHit succeeded. In any other animation the shot keeps
                     // going and may hit more actors in the same pass.
                     if (animId < 4 || animId == 9 || animId == 10)
                     {
                        setAnim(4);
                        // This break leaves only the actor loop, so movement and the bounds check
                        // below still run.
                        break;
                     }
                     else
                     if (animId >= 11 && animId <= 14)
                     {
                        setAnim(15);
                        break;
                     }
                  }
               }
            }
            else
            {
               // A shot with tempStats[0] at zero exits on touching the player, whether or not the
               // hit lands.
               if (collidesWith(GameState.player))
               {
                  if (GameState.player.tryHit(stats[4]))
                  {
                     GameState.player.setAnim(0);
                  }
                  exitState(false);
                  break;
               }
               int index = GameState.firstActor;
               // Type 49 ignores the actor whose stateId is stored in its shooter slot, so it
               // cannot hit its own spawner.
               if (typeId == 49)
               {
                  for (int other = GameState.firstActor; other != -1; other = GameState.actorLinks[other])
                  {
                     Actor act = GameState.actors[other];
                     // A matching type-306 actor gets the hit flag, and a type-305 one simply
                     // absorbs the shot.
                     if (GameData.actorTypes[act.aiType] == 306 && act.stateId != tempStats[shooterSlot] && collidesWith(act))
                     {
                        act.addFlags(1074790400);
                        exitState(false);
                        break typeSwitch;
                     }
                     if (GameData.actorTypes[act.aiType] == 305 && collidesWith(act))
                     {
                        exitState(false);
                        break typeSwitch;
                     }
                  }
                  // Type 49 also ends on spike or ceiling contact, other shots only at a ledge.
                  moveStep();
                  if (onLedge || touchesSpike || touchesCeiling)
                  {
                     exitState(false);
                     break;
                  }
               }
               else
               {
                  for (; index != -1; index = GameState.actorLinks[index])
                  {
                     Actor act = GameState.actors[index];
                     if ((GameData.actorTypes[act.aiType] == 305 || GameData.actorTypes[act.aiType] == 301) && collidesWith(act))
                     {
                        exitState(false);
                        break typeSwitch;
                     }
                  }
                  moveStep();
                  if (onLedge)
                  {
                     exitState(false);
                  }
               }
            }
            // Animations 9 and 10 follow terrain through moveStep and end at a ledge or with a
            // parent in front; all others move by raw velocity.
            if (animId != 9 && animId != 10)
            {
               velX += accelX;
               velY += accelY;
               posX += velX;
               posY += velY;
            }
            else
            {
               moveStep();
               if (onLedge || parentInFront)
               {
                  setAnim(4);
                  break;
               }
            }
            // Any shot still alive is removed once it leaves the bounds test by 15.
            if (isOutsideBounds(15, 15))
               exitState(false);
            break;
         }
         default:
            break;
      }
      // Cleared at the end of every update that got past the pause check, including early breaks
      // out of typeSwitch.
      hasTriggered = false;
      return true;
   }

   /**
    * Sets the action, then starts that action's first animation from animationTable. Case 3
    * chooses its column from lastPattern, so chooseNextAction must set lastPattern before it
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
         // Any lastPattern other than 0, 1 or 2 leaves the animation unchanged.
         case 3:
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
            setAnim(animationTable[9][0]);
            // Entering the dash reverses horizontal velocity.
            velX = -velX;
            break;
         }
         default:
         break;
      }
      return true;
   }

   /**
    * Fixed indices into tempStats: the volley count and the hurt count used by type 105.
    */
   private static int slotA = 0;
   private static int volleyCountSlot = 1;
   private static int hitCountSlot = 2;

   /**
    * shooterSlot is the tempStats index that a type-49 shot compares against stateId.
    */
   public static short idleSlot = 0;
   public static short shooterSlot = 1;

   // picks the next action at random from the configured ranges
   private void chooseNextAction()
   {
      // Example: with attackRange 20, chaseRange 40 and the rest higher, a roll of 35 fails 35 ≤
      // 20 but passes 35 ≤ 40, so pattern 1 is used. A roll above every threshold gives −1 and
      // changes nothing.
      int random;
      if (isWithin(random = GameUtil.randomInt(0, 100), attackRange))
      {
         lastPattern = 0;
         selectPatternRange(lastPattern);
         random = 3;
      }
      else if (isWithin(random, chaseRange))
      {
         lastPattern = 1;
         selectPatternRange(lastPattern);
         random = 3;
      }
      else if (isWithin(random, fleeRange))
      {
         lastPattern = 2;
         selectPatternRange(lastPattern);
         random = 3;
      }
      else if (isWithin(random, patrolRange))
         random = 1;
      else if (isWithin(random, wanderRange))
         random = 2;
      else if (isWithin(random, sightRange))
         random = 9;
      else if (isWithin(random, hideChance))
         random = 0;
      else if (isWithin(random, rangedChance))
         random = 6;
      else random = -1;
      // Results 0, 1, 2 and 9 first turn toward a player within meleeRange. The failure paths
      // re-roll by calling this method again.
      switch (random)
      {
         case 0:
         {
            if (!isFacing(GameState.player) && canSee(meleeRange, false))
               bounce();
            setActionDelayed(0, true);
            break;
         }
         case 1:
         {
            if (!isFacing(GameState.player) && canSee(meleeRange, false))
               bounce();
            // A player within dashRange turns walk or recover into a dash.
            if (canSee(dashRange, false))
               setActionDelayed(9, true);
            else
               setActionDelayed(1, true);
            break;
         }
         case 2:
         {
            if (!isFacing(GameState.player) && canSee(meleeRange, false))
               bounce();
            if (canSee(dashRange, false))
               setActionDelayed(9, true);
            else
            {
               if (canSee(meleeRange, false))
                  setActionDelayed(2, true);
               else
               {
                  // Out of melee range, turnChance decides between turning round to walk and
                  // rolling again.
                  if (Monster.rollChance(turnChance))
                  {
                     bounce();
                     setActionDelayed(1, true);
                  }
                  else
                     chooseNextAction();
               }
            }
            break;
         }
         case 3:
         {
            // The range tested is currentPattern, which selectPatternRange set from patternA, patternB or
            // patternC just above. When the target is out of range, the method rolls again instead
            // of attacking.
            if (canSee(currentPattern, true))
               setActionDelayed(3, true);
            else
               chooseNextAction();
            break;
         }
         // Action 6 gets no starting animation from setActionDelayed.
         case 6:
         {
            setActionDelayed(6, true);
            break;
         }
         case 9:
         {
            if (canSee(meleeRange, false))
            {
               setActionDelayed(9, true);
            }
            else
            {
               if (Monster.rollChance(turnChance))
               {
                  bounce();
                  setActionDelayed(1, true);
               }
               else
                  chooseNextAction();
            }
            break;
         }
         default:
            break;
      }
   }

   private void selectPatternRange(int pattern)
   {
      // Any other value leaves currentPattern unchanged.
      if (pattern == 0)
         currentPattern = patternA;
      else if (pattern == 1)
         currentPattern = patternB;
      else if (pattern == 2)
         currentPattern = patternC;
   }

   /**
    * This is a walkability test. It is false when not on a ledge and the
    * actor is either at the left edge or standing on a solid tile, and true otherwise.
    */
   private boolean shouldTurnAround()
   {
      // Pixel position divided by 16 gives the tile: posX 8192 is pixel 32, tile 2.
      int tileX = (posX >> 8) / 16;
      int tileY = (posY >> 8) / 16;
      int tile = GameState.map.tileset.tileAt(tileX, tileY);
      if (!onLedge && (groundInFront || Actor.isSolidTile(tile)))
         return false;
      return true;
   }

   private void rollHoverOffset()
   {
      // With randomInt inclusive, the horizontal offset lands in 50..90 and the vertical one in
      // 90..130 pixels.
      tempStats[2] = 70 + GameUtil.randomInt(-20, 20);
      tempStats[3] = 110 + GameUtil.randomInt(-20, 20);
   }

   /**
    * Returns true with a chance of about (percent+1)/101 for a percent between 0 and 100. A value of
    * 100 or more always passes, and a negative value never passes.
    */
   private static boolean rollChance(int percent)
   {
      if (GameUtil.randomInt(0, 100) <= percent)
         return true;
      return false;
   }

   private static boolean isWithin(int roll, int threshold)
   {
      // Inclusive, so a roll equal to the threshold passes.
      if (roll <= threshold)
         return true;
      return false;
   }


   @Override
   public final void onUpdate()
   {
      // Every other actor with attribute 32 is tested, and pushVelX is added again for each one.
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
    * Returns false only when detaching from its current parent. Every other path returns true,
    * including no contact and types not listed.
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
            // While attached, the actor stays attached until the hit boxes 1 of both actors stop
            // overlapping, and then collisionMask and parent are cleared.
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
               // Attaches when the collision result has bit 2 or 3 set (mask 0xc), and stores the
               // result in collisionMask.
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
               // Against type 305 the mask is 2 while that actor shows animation 1, otherwise 12.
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

   /**
    * Sets the action without choosing an animation, for branches that call setAnim themselves, and
    * passes back the base result.
    */
   private boolean superSetAction(int newAction)
   {
      return super.setAction(newAction);
   }

}
