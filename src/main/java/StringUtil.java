/*
 * String helpers. formatArgs replaces each %0s, %1s and so on with its argument, then turns any
 * remaining %s into s. replaceAll treats a null replacement as empty.
 */
import java.util.Vector;

public final class StringUtil {
    public static String formatArgs(String text, String[] args) {
        for (int i = 0; i < args.length; i++) {
            text = replaceAll(text, "%" + i + "s", args[i]);
        }

        return replaceAll(text, "%s", "s");
    }

    public static String replaceAll(String text, String target, String replacement) {
        if (replacement == null) {
            replacement = "";
        }

        int idx;
        // Searches again from the start after every replacement, e.g. replacing "%1s" in "a%1sb"
        // with "x" gives "axb".
        while ((idx = text.indexOf(target)) != -1) {
            text = text.substring(0, idx) + replacement + text.substring(idx + target.length());
        }

        return text;
    }

    public static String[] toArray(Vector v) {
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    public static boolean parseBoolean(String value) {
        boolean result = "true".equals(value) || "1".equals(value);
        return result;
    }
}
