package com.google.iot.cbor;

/**
 * Converts between 32-bit floats and IEEE 754 half-precision bit patterns held in a short; this
 * class has no instances.
 */
final class Half {
    /**
     * Epsilon is the difference between {@code 1.0} and the next value representable
     * by a half-precision floating-point.
     */
    public static final float EPSILON = 1.0f / (1 << 10);

    /**
     * Maximum exponent a finite half-precision float may have.
     */
    public static final int MAX_EXPONENT = 15;

    /**
     * Maximum value of a half-precision floating-point value.
     */
    public static final float MAX_VALUE = 65504.0f;

    /**
     * Minimum exponent a normalized half-precision float may have.
     */
    public static final int MIN_EXPONENT = -14;

    /**
     * Smallest positive subnormal value of a half-precision floating-point (2^-24).
     */
    public static final float MIN_NORMAL = 5.9604645e-08f;

    /**
     * Smallest positive normal value of a half-precision floating-point (2^-14).
     */
    public static final float MIN_VALUE = 6.1035156e-05f;
    /**
     * A Not-a-Number representation of a half-precision floating-point value.
     */
    public static final float NaN = (0.0f / 0.0f);

    /**
     * Negative infinity of type half-precision floating-point.
     */
    public static final float NEGATIVE_INFINITY = (-1.0f / 0.0f);

    /**
     * Positive infinity of type half-precision floating-point.
     */
    public static final float POSITIVE_INFINITY = (1.0f / 0.0f);

    /**
     * The number of bits used to represent a half-precision floating-point value.
     */
    public static float SIZE = 16;

    /**
     * Bit pattern of 0.5f (exponent 126, zero significand); adding a 10-bit fp16 significand to it
     * gives 0.5 + m * 2^-24.
     */
    private static final int FP32_DENORMAL_MAGIC = 126 << 23;

    private static final float FP32_DENORMAL_FLOAT = Float.intBitsToFloat(FP32_DENORMAL_MAGIC);

    private static final int FP32_SIGN_SHIFT = 31;

    private static final int FP32_EXPONENT_SHIFT = 23;

    private static final int FP32_SIGNIFICAND_MASK = 0x007fffff;

    private static final int FP32_EXPONENT_MASK = 0xff;

    private static final int FP32_EXPONENT_BIAS = 127;

    private static final int FP16_SIGN_SHIFT = 15;

    private static final int FP16_SIGN_MASK = 0x8000;

    private static final int FP16_EXPONENT_SHIFT = 10;

    private static final int FP16_SIGNIFICAND_MASK = 0x3ff;

    private static final int FP16_EXPONENT_MASK = 0x1f;

    private static final int FP16_EXPONENT_BIAS = 15;

    public static int MAX_EXACT_INT_RANGE_VALUE = 2048;

    public static int MIN_EXACT_INT_RANGE_VALUE = -2048;

    private Half() {
    }

    public static float shortBitsToFloat(final short bits) {
        // Masking with 0xffff drops the sign extension of the short, so the later shifts see only
        // 16 bits.
        final int s = (bits & 0xffff) & FP16_SIGN_MASK;
        final int e = ((bits & 0xffff) >>> FP16_EXPONENT_SHIFT) & FP16_EXPONENT_MASK;
        final int m = (bits & 0xffff) & FP16_SIGNIFICAND_MASK;

        int outE = 0;
        int outM = 0;
        if (e == 0) { // Denormal or 0
            if (m != 0) {
                // Convert denorm fp16 into normalized fp32
                float o = Float.intBitsToFloat(FP32_DENORMAL_MAGIC + m);
                // Subtracting 0.5 leaves exactly m * 2^-24, the subnormal value, e.g. m = 1 gives
                // 2^-24.
                o -= FP32_DENORMAL_FLOAT;
                return s == 0 ? o : -o;
            }
        } else {
            // The 10-bit fp16 significand fills the top of the 23-bit fp32 significand; the 13 low
            // bits stay zero.
            outM = m << 13;
            if (e == 0x1f) { // Infinite or NaN
                outE = 0xff;
            } else {
                // Rebias from 15 to 127, e.g. fp16 exponent 1 becomes 113; the result always lies
                // in 113..142.
                outE = e - FP16_EXPONENT_BIAS + FP32_EXPONENT_BIAS;
                // Cannot overflow/underflow into sign bit
            }
        }

        // The fp16 sign bit (bit 15) moves to the fp32 sign bit (bit 31)
        return Float.intBitsToFloat((s << 16) | (outE << FP32_EXPONENT_SHIFT) | outM);
    }

    /**
     * Narrows a float to fp16 bits with round-half-up; overflow gives infinity and values below
     * about 2^-25 give signed zero.
     */
    public static short floatToRawShortBits(final float value) {
        final int sign = Float.floatToRawIntBits(value) >>> FP32_SIGN_SHIFT;
        final int exponent = (Float.floatToRawIntBits(value) >>> FP32_EXPONENT_SHIFT) & FP32_EXPONENT_MASK;
        final int significand = Float.floatToRawIntBits(value) & FP32_SIGNIFICAND_MASK;

        int outE = 0;
        int outM = 0;
        if (exponent == 0xff) { // Infinite or NaN
            outE = 0x1f;
            // Any NaN payload collapses to one quiet NaN; infinity keeps a zero significand.
            outM = significand != 0 ? 0x200 : 0;
        } else {
            int newExp = exponent - FP32_EXPONENT_BIAS + FP16_EXPONENT_BIAS;

            if (newExp >= 31) { // Infinity
                // Overflow
                outE = 0x1f;
            } else if (newExp <= 0) { // Denormal
                // Below newExp -10 even the implicit leading one would shift out, so outM stays 0
                // and the result is signed zero.
                if (newExp >= -10) {
                    // The fp32 value is a normalized float less than min normalized fp16.
                    // Use a denormalized fp16.
                    // Add an explicit leading 1 to the fp32 significand
                    int significandWithImpliedLeadingOne = significand | (1 << FP32_EXPONENT_SHIFT);
                    // Shift to the right to make room for the new exponent
                    int bitShift = 1 - newExp;
                    // The shift is 1 - newExp, e.g. newExp 0 shifts by 1 and newExp -10 shifts by
                    // 11.
                    int denormalizedSignificand =
                            significandWithImpliedLeadingOne >> bitShift;
                    // We need to round if there's a 1 in the 12th bit
                    // shifted off
                    if ((denormalizedSignificand
                            & (1 << (FP32_EXPONENT_SHIFT - FP16_EXPONENT_SHIFT - 1))) != 0) {
                        // Adding one unit at bit 13 before the final shift rounds up; a carry into
                        // bit 10 becomes the smallest normal exponent.
                        denormalizedSignificand += 1
                                << (FP32_EXPONENT_SHIFT - FP16_EXPONENT_SHIFT);
                    }
                    outM = denormalizedSignificand
                            >> (FP32_EXPONENT_SHIFT - FP16_EXPONENT_SHIFT);
                }
            } else { // Normalized
                outE = newExp;
                outM = significand >> (FP32_EXPONENT_SHIFT - FP16_EXPONENT_SHIFT);
                // If bit 12 of the fp32 is 1, we round up
                if ((significand & (1 << (FP32_EXPONENT_SHIFT - FP16_EXPONENT_SHIFT - 1))) != 0) {
                    // Rounding is done on the packed bits, so a carry out of the significand
                    // raises the exponent, and 65520 and above becomes infinity.
                    short result = (short) ((sign << FP16_SIGN_SHIFT)
                            | (outE << FP16_EXPONENT_SHIFT) | outM);
                    result += 1;
                    return result;
                }
            }
        }

        return (short) ((sign << FP16_SIGN_SHIFT) | (outE << FP16_EXPONENT_SHIFT) | outM);
    }

}
