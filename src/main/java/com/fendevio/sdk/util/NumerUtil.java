package com.fendevio.sdk.util;

import java.math.BigDecimal;

/**
 * Arithmetic on amounts that is exact in decimals, e.g. 0.3 − 0.1 gives 0.2, not
 * 0.19999999999999998.
 */
public class NumerUtil {

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subDouble(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
