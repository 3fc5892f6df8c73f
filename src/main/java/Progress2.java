/*
 * The saved progress: the state, best score and best time of each of the 30 levels, the chapter
 * texts already shown, and the once-only messages. It is kept in one record of RecordStorage.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Progress2 {
    /** One level: state 0 is locked, 1 playable or done, 2 done within the par time. */
    public static final class Level {
        public int state;
        public int bestScore;
        public int bestTime;
    }

    public static Level[] levels = new Level[30];
    /** 0, 2, 4: a chapter's intro shown; 1, 3, 5: its ending shown. */
    public static boolean[] chapterTextShown = new boolean[6];
    public static boolean started;
    public static boolean achievementShown;
    public static boolean bossShown;
    public static boolean milestone3Shown;
    public static boolean milestone7Shown;
    public static boolean stageTipShown;
    public static boolean powerTipShown;
    public static boolean comboTipShown;
    public static boolean bonusTipShown;

    private static final int STORE = 0;

    public static void resetProgress() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new Level();
        }
        levels[0].state = 1;
        chapterTextShown = new boolean[6];
        started = achievementShown = bossShown = milestone3Shown = milestone7Shown = false;
        stageTipShown = powerTipShown = comboTipShown = bonusTipShown = false;
    }

    public static void loadProgress() {
        resetProgress();
        byte[] data = RecordStorage.readRecord(STORE, 1);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < levels.length; i++) {
                levels[i].state = in.readByte();
                levels[i].bestScore = in.readInt();
                levels[i].bestTime = in.readInt();
            }
            for (int i = 0; i < chapterTextShown.length; i++) {
                chapterTextShown[i] = in.readBoolean();
            }
            started = in.readBoolean();
            achievementShown = in.readBoolean();
            bossShown = in.readBoolean();
            milestone3Shown = in.readBoolean();
            milestone7Shown = in.readBoolean();
            stageTipShown = in.readBoolean();
            powerTipShown = in.readBoolean();
            comboTipShown = in.readBoolean();
            bonusTipShown = in.readBoolean();
        } catch (IOException e) {
            resetProgress();
        }
    }

    public static void commit() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < levels.length; i++) {
                out.writeByte(levels[i].state);
                out.writeInt(levels[i].bestScore);
                out.writeInt(levels[i].bestTime);
            }
            for (int i = 0; i < chapterTextShown.length; i++) {
                out.writeBoolean(chapterTextShown[i]);
            }
            out.writeBoolean(started);
            out.writeBoolean(achievementShown);
            out.writeBoolean(bossShown);
            out.writeBoolean(milestone3Shown);
            out.writeBoolean(milestone7Shown);
            out.writeBoolean(stageTipShown);
            out.writeBoolean(powerTipShown);
            out.writeBoolean(comboTipShown);
            out.writeBoolean(bonusTipShown);
        } catch (IOException e) {
        }
        RecordStorage.writeRecord(STORE, 1, bytes.toByteArray());
    }

    /** A completed level keeps its best rating and opens the next one. */
    public static void storeRating(int level, int rating) {
        levels[level].state = Math.max(levels[level].state, rating);
        if (level + 1 < levels.length && levels[level + 1].state == 0) {
            levels[level + 1].state = 1;
        }
    }

    public static void storeScore(int level, int score) {
        levels[level].bestScore = Math.max(levels[level].bestScore, score);
    }

    public static void storeBestTime(int level, int time) {
        if (levels[level].bestTime == 0 || time < levels[level].bestTime) {
            levels[level].bestTime = time;
        }
    }

    /** The last level of a chapter that can be chosen, counted from the chapter's first. */
    public static int lastPlayableLevel(int chapter) {
        int last = 0;
        for (int i = 0; i < 10; i++) {
            if (levels[chapter * 10 + i].state != 0) {
                last = i;
            }
        }
        return last;
    }

    public static boolean isUnlocked(int chapter) {
        return levels[chapter * 10].state != 0;
    }
}
