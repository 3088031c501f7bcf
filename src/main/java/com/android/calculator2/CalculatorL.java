package com.android.calculator2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennozo.condra.R;

import net.objecthunter.exp4j.ExpressionBuilder;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Calculator for the amount fields: "use" returns the value to the caller as the String extra
 * "amount", a plain number with '.' as the decimal separator.
 */
public class CalculatorL extends ActionBarActivity implements View.OnClickListener {

    private static final int[] BUTTONS = {R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3,
            R.id.digit_4, R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9,
            R.id.dec_point, R.id.op_add, R.id.op_sub, R.id.op_mul, R.id.op_div, R.id.del, R.id.clr,
            R.id.eq, R.id.use};

    private final CalculatorExpressionTokenizer mTokenizer = new CalculatorExpressionTokenizer();
    private EditText mFormulaEditText;
    private TextView mResultText;
    /**
     * False only while a result is put in the formula, so that the next digit replaces it and the
     * next operator goes on from it.
     */
    private boolean mIsEdited = true;

    private final Editable.Factory mFormulaEditableFactory = new Editable.Factory() {
        @Override
        public Editable newEditable(CharSequence source) {
            // Read each time the EditText makes a new Editable, as setText does. The result put in
            // on "=" gets false, and every other Editable gets true.
            return new CalculatorExpressionBuilder(source, mTokenizer, mIsEdited);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);
        setTitle(R.string.calculator);
        mFormulaEditText = (EditText) findViewById(R.id.formula);
        mResultText = (TextView) findViewById(R.id.result);
        // Set before the first setText, so that even the empty formula's Editable comes from the
        // factory.
        mFormulaEditText.setEditableFactory(mFormulaEditableFactory);
        mFormulaEditText.setText("");
        ((Button) findViewById(R.id.dec_point)).setText(mTokenizer.getLocalizedExpression("."));
        for (int id : BUTTONS)
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any key clears the last error message.
        mResultText.setText("");
        int id = view.getId();
        if (id == R.id.eq) {
            String result = evaluate();
            if (result != null) {
                // False only around this setText, so that the builder made for the result knows it
                // holds one. It is true again before the next key.
                mIsEdited = false;
                mFormulaEditText.setText(mTokenizer.getLocalizedExpression(result));
                mIsEdited = true;
            }
        } else if (id == R.id.use) {
            String result = evaluate();
            if (result != null) {
                // The unlocalized result, so the caller gets '.' whatever the locale.
                setResult(RESULT_OK, new Intent().putExtra("amount", result));
                finish();
            }
        } else if (id == R.id.del) {
            Editable formula = mFormulaEditText.getText();
            // An empty formula has nothing to delete, and delete with a start of -1 would throw.
            if (formula.length() > 0)
                formula.delete(formula.length() - 1, formula.length());
        } else if (id == R.id.clr) {
            mFormulaEditText.getText().clear();
        } else {
            // Through the builder's filter, which also maps the key to the shown symbol.
            mFormulaEditText.append(((Button) view).getText());
        }
    }

    /**
     * The formula's value as a plain number, or null with the error shown when the formula is
     * incomplete or divides by zero.
     */
    private String evaluate() {
        // Normalized first, because exp4j reads only the plain operators and '.'.
        String expr = mTokenizer.getNormalizedExpression(mFormulaEditText.getText().toString());
        try {
            // An incomplete formula throws from build, and an infinite or NaN value throws from
            // new BigDecimal. Both are RuntimeExceptions caught below. toPlainString after
            // stripTrailingZeros keeps 100 from coming out as 1E+2.
            double value = new ExpressionBuilder(expr).build().evaluate();
            // Twelve significant digits, so that 0.1+0.2 gives 0.3
            return new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros()
                    .toPlainString();
        } catch (RuntimeException e) {
            mResultText.setText(R.string.calc_error);
            return null;
        }
    }
}
