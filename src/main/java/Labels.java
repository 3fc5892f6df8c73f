/*
 * The texts of the menus and of play. GameController.loadResources sets most of them from the
 * language bank; resetLabels sets the start-up texts that are needed before it runs.
 */
public final class Labels {
    // start-up texts (resetLabels)
    public static String yesLabel;
    public static String noLabel;
    public static String soundQuestion;
    /**
     * Kept as a char array; it is null when the bank has no loading text.
     */
    public static char[] loadingText;

    // menus
    public static String playLabel;
    public static String optionsLabel;
    public static String helpLabel;
    public static String aboutLabel;
    public static String codeLabel;
    public static String exitLabel;
    public static String difficultyTitle;
    /**
     * The play menu (screen 42) lists these as its rows, one per chapter, and a locked chapter's
     * row cannot be reached with the cursor, as MenuTest checks.
     */
    public static String difficultyLabel0;
    public static String difficultyLabel1;
    public static String difficultyLabel2;
    public static String resumeLabel;
    public static String mainMenuLabel;
    public static String pauseTitle;
    public static String exitPrompt;
    public static String mainMenuPrompt;
    /**
     * The options row is this label, a space, then onLabel or offLabel, and it flips with the
     * sound setting.
     */
    public static String soundLabel;
    public static String musicLabel;
    public static String resetLabel;
    /**
     * Help rows: for topic n the text opens on bank string 570360252 + n, so helpTopic1 opens on
     * 570360253.
     */
    public static String helpTopic1;
    public static String helpTopic2;
    public static String helpTopic3;
    public static String onLabel;
    public static String offLabel;
    public static String resultText1;
    public static String resultText2;
    public static String resultText3;
    public static String restartPrompt;

    // results, level select and in-game messages
    public static String scoreLabel;
    public static String timeLabel;
    public static String bestTimeLabel;
    public static String comboLabel;
    public static String streakLabel;
    public static String bonusLabel;
    public static String pendingTitle;
    public static String blinkingText;
    public static String achievementMessage;
    public static String achievementHint;
    public static String introTitle;
    public static String introBody;
    public static String bossTitle;
    public static String bossBody;
    public static String milestone3Title;
    public static String milestone3Body;
    public static String milestone7Title;
    public static String milestone7Body;
    public static String stageTipTitle;
    public static String stageTipText;
    public static String powerTipTitle;
    public static String powerTipText;
    public static String comboTipTitle;
    public static String comboTipText;
    public static String bonusTipTitle;
    public static String bonusTipText;
    public static char[] levelChars;
    /**
     * The level select's score line is bestScoreChars, a space, then the best score, or
     * noScoreChars when there is none.
     */
    public static char[] bestScoreChars;
    public static char[] noScoreChars;

    /** Sets the start-up texts from the active language bank. */
    public static void resetLabels() {
        // Reads the four consecutive bank ids 570360396 to 570360399 from whichever bank is active
        // when this runs.
        yesLabel = ResourceLoader.getString(570360396);
        noLabel = ResourceLoader.getString(570360397);
        soundQuestion = ResourceLoader.getString(570360398);
        String loading = ResourceLoader.getString(570360399);
        // Guards against a null string, so a bank without the loading text leaves loadingText null
        // instead of failing in toCharArray.
        loadingText = loading == null ? null : loading.toCharArray();
    }
}
