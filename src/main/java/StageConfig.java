/**
 * Holds per-stage spawn settings. Each row of stageTable gives the spawnRandom argument, a
 * countdown, the launch value passed to spawnUnit, the reload time and the refill delay. Stage 1
 * counts down and then falls back to stage 0. Stage 2 clears the pool and stops both spawning
 * paths.
 */
public final class StageConfig {
   // per-stage settings, indexed by stage
   private static int[][] stageTable = new int[][]{
      {-1, -1, FixedMath.toFixed(110), 125, 200},
      {-1, 15000, FixedMath.toFixed(150), 125, 200},
      {-1, -1, FixedMath.toFixed(110), 125, 200}
   };
   private static int countdown;
   private static int spawnCount;
   public static int stage;

   public static int getReloadTime() {
      return stageTable[stage][3];
   }

   public static int getRefillDelay() {
      return stageTable[stage][4];
   }

   public static void setStage(int newStage) {
      stage = newStage;
      switch(stage) {
      case 1:
         GameFlow.stopSound();
         // Only stage 1 has a countdown (15000); the other rows hold -1 there.
         countdown = stageTable[stage][1];
         break;
      case 2:
         UnitPool.clearList();
         spawnCount = 0;
         countdown = 0;
      }
   }

   public static void trySpawn() {
      if (stage != 2) {
         ListNode head = UnitPool.head;
         if (!LinkUtil.isSelfLinked(head)) {
            ListNode node = head.next;
            // Only the front of the queue is launched, and only once its timer has run out;
            // launching restarts the pool's refill timer.
            if (node.entity.timer <= 0) {
               LinkUtil.remove(node);
               Launcher.spawnUnit(node.entity, stageTable[stage][2]);
               UnitPool.refillTimer = getRefillDelay();
            }
         }
      }
   }

   public static void refillQueue() {
      // A refill needs at least one hit, or no active slot at all.
      if (stage != 2 && (GameScene.getTotalHits() > 0 || GameScene.countActiveSlots() == 0)) {
         UnitPool.spawnRandom(stageTable[stage][0]);
         ++spawnCount;
      }
   }

   public static void update(Frame frame) {
      switch(stage) {
      case 1:
         if (countdown <= 0) {
            setStage(0);
         } else {
            countdown -= frame.delta;
         }
      }
   }
}
