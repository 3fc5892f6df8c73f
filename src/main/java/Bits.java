/**
 * Integer trigonometry, square root and two-element vector arithmetic in fixed point, with 1024
 * standing for one. Angles come in as degrees times 1024, and only their whole-degree part is
 * used. Sine and cosine share a lazily built 90-entry table, while asinDegrees returns whole degrees
 * from its own lazily built 51-entry table.
 */
public final class Bits {
    private static byte[] sinTable;
    private static int[] asinTable;
    
    public static final int sinFixed(int theta) {
        boolean isNegative = false;
        
        int degrees;
        int sign = 0;

        // The shift rounds toward minus infinity, so -512 (half a degree below zero) becomes -1
        // degree, not 0.
        degrees = theta >> 10;

        // Get positive angle in [0..360) degrees 
        if (degrees < 0) {
            isNegative = true;
            degrees = -degrees;
        }

        while (degrees >= 360) degrees -= 360;

        // Folding example: 270 becomes 90 with the sign flag set, and the next step mirrors
        // 90..180 onto 0..90, so 120 reads the entry for 60.
        if (degrees > 180) {
            degrees = 360 - degrees;
            sign = 1;   // Negative
        }

        // Get positive angle in [0..90] degrees 
        if ((degrees > 90) && (degrees <= 180)) {
            degrees = 180 - degrees;
        }

        //
        // Calculate sin(angle)
        //

        int value;

        // The index equals degrees. 90 falls outside the table and takes the else branch, giving
        // 256, which the final shift turns into 1024.
        int index = degrees;           // Table is used for 0..89 degrees
        if (index < 90) {
            if (Bits.sinTable == null) {
                Bits.sinTable = new byte[]{ 0, 4, 8, 13, 
                               17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61,
                               66, 70, 74, 79, 83, 87, 91, 95, 100, 104,
                               108, 112, 116, 120, 124, -128, -125, -121, -117,
                               -113, -110, -106, -102, -99, -95, -92, -89, -85,
                               -82, -79, -75, -72, -69, -66, -63, -60, -58, -55,
                               -52, -49, -47, -44, -42, -39, -37, -35, -33, -30,
                               -28, -26, -24, -23, -21, -19, -18, -16, -14,
                               -13, -12, -10, -9, -8, -7, -6, -5, -4, -4,
                               -3, -2, -2, -1, -1, -1, -1, -1, -1};
            }

            value = sinTable[index];
        
            // Entries are stored as signed bytes; adding 256 restores the range 0..255.
            if(value<0)
                value += 256;
        } else {
            value = 256;
        }

        // Set sign according to quadrant 
        if (sign != 0) value = -value;
        if (isNegative) value = -value;

        return value<<2;    // Result is scaled by 1024
    }
    
    public static final int cosFixed(int theta) {
        int angle = theta;   // Angle in degrees, 10-bit fixed point

        // Since cos(x) equals sin(x + 90), the sine path and its folding serve both functions.
        angle += 92160;      // 90 degrees

        return Bits.sinFixed(angle);
    }
    
    public static final int asinDegrees(int sine) {
        int sign;
        int value;

        int t = sine;

        // Clamping to -1024..1024 keeps the index within 0..50: t=1024 gives 1024*50>>10 = 50, the
        // last entry, and t=512 gives 25. The result is whole degrees, negated for negative input.
        if (t < -1024) {
            t = -1024;
        } else
        if (t > 1024) {
            t = 1024;
        }

        sign = 0;
        if (t < 0) {
            t = -t;
            sign = 1;
        }

        if (Bits.asinTable == null) {
            Bits.asinTable = new int[]{
                  0, 1, 2, 3, 4, 5, 6, 8, 9, 10,
                 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23,24, 26, 27, 28, 30, 31, 32,
                 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64,
                 66, 70, 73, 78, 90,
            };
        }

        int index = (t * (Bits.asinTable.length-1)) >> 10;
        value = Bits.asinTable[index];

        if (sign != 0) value = -value;

        return value;
    }
    
    public static final int sqrt(int value) {
        int r;

        // Handling 0 separately keeps the starting guess r positive, so value/r below never
        // divides by zero.
        if (value < 0) {
            r = 65535;
        } else if (value == 0) {
            r = 0;
        } else {
            // Works on 4*value and halves the root at the end, so value must stay below 2^29 for
            // the shift to stay positive. Example: 16 becomes 64, the guesses go 64, 32, 17, 10,
            // 8, stop once 8 no longer drops, and 8>>>1 gives 4.
            value <<= 2;

            r = value;

            // Newton iterations
            while(true){
                int newr = (r+value/r)/2;
                if(r<=newr){
                    r = newr;
                    break;
                }
                r = newr;
            }

            r = r >>> 1;
        }

        return r;
    }
    
    private static Vec2 unit = new Vec2();

    /**
     * Angle of a vector of any length, as FixedMath.angleOf gives it for the unit vector; the zero
     * vector gives angleOf's 45 degrees.
     */
    static int direction(int[] v) {
        unit.set(v[0], v[1]);
        int length = Bits.sqrt(FixedMath.lengthSq(unit)) << 5;
        if (length != 0) {
            unit.set(FixedMath.divFixed(v[0], length), FixedMath.divFixed(v[1], length));
        }
        return FixedMath.angleOf(unit);
    }

    /**
     * result may be the same array as a or b, since each component reads its inputs before it is
     * written.
     */
    public static final void addVectors(int[] result, int[] a, int[] b) {
        result[0] = a[0] + b[0];
        result[1] = a[1] + b[1];
    }

    public static final void subtractVectors(int[] result, int[] a, int[] b) {
        result[0] = a[0] - b[0];
        result[1] = a[1] - b[1];
    }

    /**
     * scale is in 1024 units, so 512 halves each component and 2048 doubles it.
     */
    public static final void scaleVector(int[] result, int[] a, int scale) {
        result[0] = (a[0] * scale) >> 10;
        result[1] = (a[1] * scale) >> 10;
    }
}
