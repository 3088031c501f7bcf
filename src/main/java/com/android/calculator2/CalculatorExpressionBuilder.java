package com.android.calculator2;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/**
 * SpannableStringBuilder that filters operators and decimal separators
 * appended to a calculator expression.
 */

public class CalculatorExpressionBuilder extends SpannableStringBuilder {
    final private CalculatorExpressionTokenizer mTokenizer;
    /**
     * False until the first append or any other edit; the first append then replaces the whole
     * text.
     */
    private boolean mIsEdited;

    /**
     * @param source Source text
     * @param token  tokenizer used to normalize and localize expressions
     * @param edited whether the expression has already been edited
     */
    public CalculatorExpressionBuilder(CharSequence source, CalculatorExpressionTokenizer token,
                                       boolean edited) {
        super(source);
        mTokenizer = token;
        mIsEdited = edited;
    }

    /**
     * @param start  the start index in this text
     * @param end    the end index in this text
     * @param tb     the text that should be inserted
     * @param tbstart the first character in the text to insert
     * @param tbend   the end character of the text to insert
     * @return the builder with the text inserted.
     */
    @Override
    public SpannableStringBuilder replace(final int start, final int end, final CharSequence
            tb, final int tbstart, final int tbend) {
        // Only appends at the end are filtered; inserts or deletes elsewhere go through unchanged
        // and mark the text edited.
        if (start == length() && end == length()) {
            String localizedInsert = tb.subSequence(tbstart, tbend).toString();

            String localizedInput = mTokenizer.getNormalizedExpression(localizedInsert);
            int tmpStart = start;
            // Take a peek at the text we are about to insert before appending it
            // Delete previous operator if we are editing the current expression
            if (localizedInput.length() == 1) {
                // Indexed with tmpStart, a position in this text, so normalization must keep the
                // length the same for these checks to hold.
                String expr = mTokenizer.getNormalizedExpression(toString());
                final char opcode = localizedInput.charAt(0);
                switch (opcode) {
                    case '+':
                    case '*':
                    case '/': {
                        // Prevents starting a new equation with any operator other than minus
                        if (start == 0) {
                            // Delete empty
                            localizedInput = "";
                            break;
                        }

                        // Replace the operators already at the end of the expression
                        while (tmpStart > 0 && "+-*/".indexOf(expr.charAt(tmpStart - 1)) != -1) {
                            tmpStart--;
                        }
                    }
                    // fall through
                    case '-': {
                        // Replace a preceding plus or minus sign
                        if (tmpStart > 0 && "+-".indexOf(expr.charAt(tmpStart - 1)) != -1) {
                            tmpStart--;
                        }

                        mIsEdited = true;
                        break;
                    }

                    // If the digits after the last '.' contain no operator, e.g. "3.14" then '.',
                    // the new separator is dropped; "3.1+2" then '.' is allowed.
                    case '.': {
                        // Don't allow duplicate decimal separators in numbers
                        // find the last separator
                        int pos = expr.lastIndexOf('.');
                        if (pos != -1) {
                            // if only contains only digits (no operator)
                            if (TextUtils.isDigitsOnly(expr.substring(pos + 1, start))) {
                                // Delete added character
                                localizedInput = "";
                            }
                        }
                        break;
                    }

                    default:
                        // do nothing
                }
            }
            String localizedRes;
            // The first non-empty input on an unedited expression, such as a shown result,
            // overwrites it instead of appending.
            if (!mIsEdited && localizedInput.length() > 0) {
                // Replace the whole text on the first input into an unedited expression
                tmpStart = 0;
                mIsEdited = true;
            }

            localizedRes = mTokenizer.getLocalizedExpression(localizedInput);
            // Replaces from tmpStart to the end, so any trailing operators skipped above are
            // deleted along with the insert.
            return super.replace(tmpStart, end, localizedRes, 0, localizedRes.length());
        } else {
            mIsEdited = true;
            return super.replace(start, end, tb, tbstart, tbend);
        }
    }
}
