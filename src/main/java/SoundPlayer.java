/*
 * Plays one sound resource at a time through MIDP media players, choosing the content type from
 * bits of the resource id. play ignores requests within 750 ms of the last accepted one. It stops
 * and closes the current player before starting a new one.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
   private static Player player = null;
   public static boolean soundEnabled = true;
   public static boolean musicEnabled = true;
   private static long lastPlayTime;

   private static Player createPlayer(int resourceId) {
      Player created = null;
      int type;
      String contentType;
      // the upper bits of the resource id select the media type
      if ((type = resourceId & 0x1f000000) == 184549376) {
         contentType = "audio/midi";
      } else if (type == 167772160) {
         contentType = "audio/mpeg";
      } else {
         contentType = "audio/x-wav";
      }

      try {
         created = Manager.createPlayer(ResourceLoader.openStream(resourceId), contentType);
      } catch (Exception e) {
      }

      return created;
   }

   public static void play(int resourceId) {
      if (soundEnabled && resourceId != 0) {
         long now;
         // A call 500 ms after the last accepted one returns without playing; lastPlayTime changes
         // only when a sound is accepted.
         if ((now = System.currentTimeMillis()) - lastPlayTime < 750L) {
            return;
         }

         lastPlayTime = now;
         if (soundEnabled && resourceId != 0) {
            stop();
            Player created = player = createPlayer(resourceId);

            try {
               created.start();
            } catch (Exception e) {
            }

         }
      }
   }

   public static void stop() {
      Player current;
      if ((current = player) == null) {
         return;
      }

      try {
         current.stop();
         current.deallocate();
      } catch (Exception e) {
      }

      // close still runs when stop or deallocate throws, so the player is released and cleared
      // either way.
      current.close();
      player = null;
   }

   public static synchronized boolean isPlaying() {
      return player != null && player.getState() == Player.STARTED;
   }
}
