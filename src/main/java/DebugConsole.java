/*
 * Prints a debug message to standard output, wraps it into screen-wide lines kept in a ring
 * buffer, then marks the debug view visible and forces a repaint. The buffer is sized once, on the
 * first call, to the number of small-font lines that fit the screen height.
 */
import javax.microedition.lcdui.Font;

public final class DebugConsole {
    private static String[] lines = null;
    private static int lineIndex = 0;

    public static void log(String text, boolean newline) {
        String msg = (text == null) ? "(null)" : text;
        System.out.println("DEBUG> " + msg);

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (lines == null) {
            lines = new String[GameConfig2.screenHeight / (font.getHeight() + 2)];
        }

        // Wrap the message into screen-wide lines stored in a ring buffer.
        while (msg.length() > 0) {
            int i = 0;
            while (i < msg.length()) {
                // Stops at the first prefix whose width reaches screenWidth - 4, so the line takes
                // the i characters before it.
                if (font.stringWidth(msg.substring(0, i + 1)) >= GameConfig2.screenWidth - 4) {
                    break;
                }
                i++;
            }
            lines[lineIndex] = msg.substring(0, i);
            // Wraps back to slot 0 after the last slot, so the oldest line is overwritten.
            lineIndex = (lineIndex + 1) % lines.length;
            msg = msg.substring(i);
        }

        GameConfig2.debugVisible = true;
        GameConfig2.canvas.repaint();
        GameConfig2.canvas.serviceRepaints();
    }
}
