package psdi.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Arithmetic on quantities and amounts in decimal, so that sums such as 0.1 + 0.2 come out
 * as written.
 */
public class MXMath
{
    private MXMath()
    {
    }

    public static double add(double a, double b)
    {
        // valueOf goes through Double.toString, so 0.1 + 0.2 gives 0.3. NaN or infinity throws
        // NumberFormatException.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subtract(double a, double b)
    {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double multiply(double a, double b)
    {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /**
     * a / b to ten decimal places; dividing by zero gives zero.
     */
    public static double divide(double a, double b)
    {
        // Dividing by zero returns 0 rather than throwing ArithmeticException.
        if (b == 0)
            return 0;
        // The result is rounded half-up to ten places: 1 / 3 gives 0.3333333333.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 10, RoundingMode.HALF_UP).doubleValue();
    }

    public static double abs(double a)
    {
        return Math.abs(a);
    }

    public static int compareTo(double a, double b)
    {
        // Values are compared in decimal, so 0.0 and -0.0 are equal.
        return BigDecimal.valueOf(a).compareTo(BigDecimal.valueOf(b));
    }
}
