/**
 * Runs a level's state machine. update is called each frame with the elapsed frame.delta and may
 * advance the state. setState applies the old state's exit effects before enterState sets up the
 * new one. States 4, 10 and 11 count timers down. State 7 waits until both player lanes are clear,
 * then moves to the tally in state 8, or to state 12 in mode 3. The tally walks each player's
 * track in fixed steps, adds 25 points per step, then saves score and best time and opens another
 * screen.
 */
public final class GameFlow {
   public static int state;
   public static int pendingSound = -1;
   /**
    * Frame-delta counter: it counts down in states 4, 8, 10 and 11, and counts up in state 7,
    * wrapping at 200.
    */
   private static int timer;
   /**
    * Player (0 or 1) being tallied in state 8; laneStep counts tally steps along that player's
    * track.
    */
   private static int laneIndex;
   private static int laneStep;
   private static Vec2 tallyPoint = new Vec2();

   public static int getState() {
      return state;
   }

   public static void setState(int next) {
      // Re-entering the current state does nothing, so exit and enter effects run once per real
      // change.
      if (state != next) {
         switch(state) {
         case 7:
            if (GameConfig.mode != 3) {
               // Exit bonus from state 7 is 1000 when level time is strictly under par, otherwise
               // 500.
               Score.addScore(LevelState.levelTime < LevelState.getParTime() ? 1000 : 500);
            }
            break;
         case 8:
            if (GameConfig.mode != 3) {
               pendingSound = 721551674;
            }
            break;
         case 12:
            pendingSound = 721551673;
         }

         state = next;
         enterState();
      }
   }

   public static void enterState() {
      switch(state) {
      case 3:
         // Falls through to the return, so entering state 3 only restores the score.
         Score.restoreScore();
      case 1:
      case 2:
         return;
      case 4:
         GameScene.restart();
         timer = 300;
         return;
      case 5:
         pendingSound = 0;
         return;
      case 6:
      case 9:
      default:
         return;
      case 7:
         if (GameConfig.mode != 3) {
            for(int i = 0; i < 2; ++i) {
               Collision.stopFeeding(Arena.players[i]);
            }

            pendingSound = 0;
         }

         timer = 0;
         laneIndex = 0;
         laneStep = 0;
         return;
      case 8:
         Score.pendingValue = 0;
         // Mode -1 skips rating and bonus. Other modes rate 2 when time is within par (<=), else
         // 1; mode 3 always rates 1.
         if (GameConfig.mode != -1) {
            int rating = 1;
            if (GameConfig.mode != 3 && LevelState.levelTime <= LevelState.getParTime()) {
               rating = 2;
            }

            // With the bonus enabled and levelIndex at least bonusLevel - 1 (bonusLevel 5 matches
            // index 4 and up), screen 36 opens and the rating is not stored.
            if (GameConfig2.bonusEnabled != 0 && GameConfig2.bonusLevel > 0 && Progress.levelIndex >= GameConfig2.bonusLevel - 1) {
               GameConfig2.bonusPending = true;
               GameController.enterScreen(36);
            } else {
               Progress.storeRating(Progress.levelIndex, rating);
            }
         }

         timer = 0;
         laneIndex = 0;
         laneStep = 0;
         UnitPool.clearList();
         return;
      case 10:
         // State 10 also releases the scene lists, then falls into state 11's timer setup of 500.
         GameScene.releaseLists();
      case 11:
         timer = 500;
         laneIndex = 0;
         laneStep = 0;
         return;
      case 12:
         StageConfig.setStage(2);
         UnitPool.clearList();

         for(int i = 0; i < 2; ++i) {
            Collision.rushIntoHole(Arena.players[i]);
         }

         return;
      }
   }

   public static void stopSound() {
      pendingSound = 0;
   }

   static void onMatchScored() {
   }

   public static void update(Frame frame) {
      switch(state) {
      case 1:
         setState(2);
         break;
      case 2:
         setState(4);
         break;
      case 3:
         GameScene.restart();
         setState(4);
         break;
      case 4:
         // This runs on every frame of state 4. The Progress flags let each message show once, so
         // a later frame may replace it with the next unshown one.
         if (3 != GameConfig.mode) {
            if (!Progress.started) {
               Progress.started = true;
               GameConfig.titleText = Labels.introTitle;
               GameConfig.bodyText = Labels.introBody;
               GameConfig.promptText = null;
            } else {
               boolean found = false;
               if (!Progress.bossShown) {
                  TrackPainter[] walls = Arena.walls;

                  for(int i = 0; i < walls.length; ++i) {
                     if (walls[i].initialized) {
                        found = true;
                        break;
                     }
                  }
               }

               if (found) {
                  Progress.bossShown = true;
                  GameConfig.titleText = Labels.bossTitle;
                  GameConfig.bodyText = Labels.bossBody;
                  GameConfig.promptText = null;
               } else if (!Progress.milestone3Shown && Progress.levelIndex == 3) {
                  Progress.milestone3Shown = true;
                  GameConfig.titleText = Labels.milestone3Title;
                  GameConfig.bodyText = Labels.milestone3Body;
                  GameConfig.promptText = null;
               } else if (!Progress.milestone7Shown && Progress.levelIndex == 7) {
                  Progress.milestone7Shown = true;
                  GameConfig.titleText = Labels.milestone7Title;
                  GameConfig.bodyText = Labels.milestone7Body;
                  GameConfig.promptText = null;
               }
            }
         }

         // With no active slots, the level goes to state 6, which update sends back to state 1
         // next frame. Otherwise it goes to state 5, which update leaves as is.
         if (timer <= 0) {
            if (0 == GameScene.countActiveSlots()) {
               setState(6);
            } else {
               setState(5);
            }
         } else {
            timer -= frame.delta;
         }
         break;
      case 5:
         break;
      case 6:
      case 9:
      default:
         setState(1);
         break;
      case 7:
         if (laneIndex < 5) {
            timer += frame.delta;
            if (timer >= 200) {
               timer = 0;
            }
         }

         // Mode 3 skips the tally and goes to state 12.
         if (areLanesClear()) {
            if (GameConfig.mode != 3) {
               setState(8);
            } else {
               setState(12);
            }
         }
         break;
      case 8:
         UnitPool.clearList();
         int ballSize = FixedMath.toFixed(Resources.unitWidth);
         // Each tally step is followed by a wait of 100 before the next one.
         if (timer > 0) {
            timer -= frame.delta;
         } else {
            GameState2[] states = Arena.players;
            // Step is ballSize × 200/100, two unit widths in fixed point; a unitWidth of 10 gives
            // toFixed(20).
            int step = FixedMath.mulFixed(ballSize, FixedMath.divFixed(FixedMath.toFixed(200), FixedMath.toFixed(100)));

            // Players out of play or at score 31 are skipped and add nothing to the tally.
            while(laneIndex < 2 && (!states[laneIndex].inPlay || states[laneIndex].score == 31)) {
               ++laneIndex;
            }

            if (laneIndex < 2 && states[laneIndex].inPlay && states[laneIndex].score != 31) {
               int offset;
               // Offset is the player's progress distance plus laneStep steps; with step 20 and
               // laneStep 3 it lies 60 past progress. Once it reaches the track length, tallying
               // moves to the next player.
               if ((offset = Collision.distanceAt(states[laneIndex].progress, states[laneIndex]) + FixedMath.mulFixed(step, FixedMath.toFixed(laneStep))) < Collision.trackLength(states[laneIndex])) {
                  Collision.pointAt(tallyPoint, offset, states[laneIndex]);
                  Score.pendingValue += 25;
                  Score.addScore(25);
                  ++laneStep;
               } else {
                  ++laneIndex;
                  laneStep = 0;
               }
            } else {
               // After both players, score and best time are saved and committed before leaving
               // through state 9 to screen 51.
               Progress.storeScore(Progress.levelIndex, Score.getScore());
               Progress.storeBestTime(Progress.levelIndex, LevelState.levelTime);
               Progress.commit();
               setState(9);
               GameController.enterScreen(51);
            }

            timer = 100;
         }
         break;
      case 10:
         UnitPool.clearList();
         if (timer <= 0) {
            setState(11);
         } else {
            timer -= frame.delta;
         }
         break;
      case 11:
         UnitPool.clearList();
         if (timer <= 0) {
            setState(2);
         } else {
            timer -= frame.delta;
         }
         break;
      case 12:
         // Outside mode 3, once the lanes clear after rushIntoHole, it moves to state 3 and opens
         // screen 36 or 56 depending on the bonus setting.
         if (areLanesClear()) {
            GameScene.releaseLists();
            SoundPlayer.stop();
            if (GameConfig.mode != 3) {
               setState(3);
               if (GameConfig2.bonusEnabled != 0) {
                  GameController.enterScreen(36);
               } else {
                  GameController.enterScreen(56);
               }
            }
         }
      }

   }

   private static boolean areLanesClear() {
      boolean clear = true;
      GameState2[] states = Arena.players;

      for(int i = 0; i < 2; ++i) {
         // A lane is busy only while its player is in play, not at score 31, and its unitList is
         // not self-linked.
         if (states[i].inPlay && states[i].score != 31 && !LinkUtil.isSelfLinked(states[i].unitList)) {
            clear = false;
            break;
         }
      }

      return clear;
   }
}
