/*
 * Logs a debug message to standard output and into an on-screen ring of text lines, wrapping it to
 * the screen width. It then marks the log visible and forces an immediate repaint of the shared
 * canvas.
 */
import javax.microedition.lcdui.Font;

public final class DebugLog {

    private static int nextLine;

    private static String[] lines;

    public static void debugPrint(String message, boolean more) {
        if (message == null) {
            message = "(null)";
        }

        System.out.println("DEBUG> " + message);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (DebugLog.lines == null) {
            // Sized once, on the first call, from the screen height and the small font's line
            // height plus 2; later size changes do not resize it.
            DebugLog.lines = new String[GameConfig2.screenHeight / (font.getHeight() + 2)];
        }

        // the message is split into lines that fit the screen width
        more = message.length() > 0;
        int end = 0;
        while (more) {
            end = 0;
            while (end < message.length() && font.stringWidth(message.substring(0, end + 1)) < GameConfig2.screenWidth - 4) {
                ++end;
            }

            DebugLog.lines[DebugLog.nextLine] = message.substring(0, end);
            DebugLog.nextLine = (DebugLog.nextLine + 1) % DebugLog.lines.length;
            message = message.substring(end);
            more = message.length() > 0;
        }

        GameConfig2.debugVisible = true;
        GameConfig2.canvas.repaint();
        GameConfig2.canvas.serviceRepaints();
    }

    static  {
        DebugLog.nextLine = 0;
        DebugLog.lines = null;
    }

    public DebugLog() {
        super();
    }
}
