/**
 * Sets an actor's mode; mode 0 zeroes its gauge, mode 1 sets 25000.
 */
final class Gauge {
   public static void setMode(Actor actor, int mode) {
      actor.mode = mode;
      switch(actor.mode) {
      case 0:
         actor.gauge = 0;
         break;
      case 1:
         actor.gauge = 25000;
      }

   }
}
