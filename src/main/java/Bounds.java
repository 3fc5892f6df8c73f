/**
 * Plain holder of four package-visible integer thresholds, with no methods.
 */
public final class Bounds {
   int powerThreshold;
   int bonusThreshold;
   int stageThreshold;
   int comboThreshold;
}
