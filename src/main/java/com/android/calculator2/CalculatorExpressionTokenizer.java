package com.android.calculator2;

import java.text.DecimalFormatSymbols;

/**
 * Maps the symbols the calculator shows (÷ × − and the locale's decimal separator) to the plain
 * ones (/ * - .) and back, one character for one, so that positions in one form hold in the
 * other.
 */
public class CalculatorExpressionTokenizer {

    private static final String PLAIN = "/*-.";
    private final String shown;

    public CalculatorExpressionTokenizer() {
        // Read once per instance, so a locale change is seen only by a new tokenizer. Each
        // character here pairs with the one at the same index in PLAIN.
        shown = "\u00f7\u00d7\u2212" + DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    public String getNormalizedExpression(String expr) {
        return map(expr, shown, PLAIN);
    }

    public String getLocalizedExpression(String expr) {
        return map(expr, PLAIN, shown);
    }

    private static String map(String expr, String from, String to) {
        char[] c = expr.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Characters in neither table pass unchanged, so the length never changes.
            int k = from.indexOf(c[i]);
            if (k >= 0)
                c[i] = to.charAt(k);
        }
        return new String(c);
    }
}
