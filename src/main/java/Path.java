/**
 * Bonus chances out of 1024 for a match at combo level 0, 1, 2, 3, 4 and 5 or more.
 */
final class Path {
    int combo0Chance;
    int combo1Chance;
    int combo2Chance;
    int combo3Chance;
    int combo4Chance;
    int comboMaxChance;
}
