/*
 * Keeps a five-entry table of names and scores, streamed in one fixed order: a version int, then
 * each name as UTF followed by its score, so load must read exactly what save writes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Hud {
    public static int[] scores = new int[5];
    public static String[] names = new String[5];
    private static int version = 0;

    public static void load(DataInputStream input) throws IOException {
	version = input.readInt();
	for (int i = 0; i < 5; i++) {
	    names[i] = input.readUTF();
	    scores[i] = input.readInt();
	}
    }

    public static void save(DataOutputStream output) throws IOException {
	output.writeInt(version);
	for (int i = 0; i < 5; i++) {
	    output.writeUTF(names[i]);
	    output.writeInt(scores[i]);
	}
    }

    public static void initDefaults(String prefix) {
	for (int i = 0; i < 5; i++) {
	    // Defaults descend from 50 to 10, so index 0 is highest; i = 2 gives 30.
	    scores[i] = (5 - i) * 10;
	    names[i] = new StringBuffer().append(prefix).append(" ").append(i + 1).toString();
	}
    }

    public static void addScore(int score, String name) {
	int insertIndex = 0;
	for (int i = 4; i > 0; i--) {
	    if (score > scores[i] && score <= scores[i - 1]) {
		insertIndex = i;
		break;
	    }
	}
	// Shifts entries below insertIndex down one place; the entry at index 4 is dropped.
	for (int i = 4; i > insertIndex; i--) {
	    scores[i] = scores[i - 1];
	    names[i] = names[i - 1];
	}
	scores[insertIndex] = score;
	names[insertIndex] = name;
    }
}
