/*
 * Converts between double amounts and whole cents as long, rounding half up to two places and
 * rejecting negative, NaN or infinite input.
 */
package pl.FENBEZO.sTORMWALLET.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Money {

    private Money() {
    }

    public static long cents(double amount) {
        if (!Double.isFinite(amount) || amount < 0D) {
            throw new IllegalArgumentException("Invalid amount");
        }
        // E.g. 10.505 becomes 1050.5 and then 1051; longValueExact throws ArithmeticException past
        // the long range.
        return BigDecimal.valueOf(amount).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    public static double decimal(long cents) {
        return BigDecimal.valueOf(cents, 2).doubleValue();
    }
}
