/*
 * Fills the screen black and resets the clip to the full screen size from GameConfig2.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenUtil {
   public static void clearScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
   }

   public static void clipToScreen(Graphics g) {
      g.setClip(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
   }
}
