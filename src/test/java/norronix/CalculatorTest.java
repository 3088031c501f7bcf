/*
 * Tests drive the calculator by clicking its keys and reading its formula view. The first test
 * opens the calculator from the expense form, follows it with AppStart.follow, checks that an
 * input it cannot use is refused, and hands a good result back to the form. It then does the same
 * from the debt form. The second test switches the default locale to German and checks how the
 * keypad edits the expression and formats its result.
 */
package norronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.android.calculator2.CalculatorL;
import com.zennozo.condra.R;

import item.EntryItem;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Test
    public void theCalculatorFillsInTheAmountOfTheExpenseAndDebtForms() throws Exception {
        // The amount typed by use() must land in this form's etCantidad field, so the form is kept
        // to receive the result.
        TabsPager main = Ui.main();
        main.findViewById(R.id.btnCalc).performClick();
        // The click only queues the calculator's intent; follow starts it, and the type check
        // proves that btnCalc opens the calculator.
        Activity calc = AppStart.follow();
        assertTrue(calc instanceof CalculatorL);

        // 5÷0 followed by use must be refused: the calculator stays open and shows its error text.
        keys(calc, R.id.digit_5, R.id.op_div, R.id.digit_0, R.id.use);
        refused(calc);
        // After a clear, "1+" ends in an operator, and use is refused again even after equals is
        // pressed.
        keys(calc, R.id.clr, R.id.digit_1, R.id.op_add, R.id.eq, R.id.use);
        refused(calc);
        // Clears the keypad so that the formula use() checks holds only what use() types.
        keys(calc, R.id.clr);
        use(main, calc);
        // 12+3×2 multiplies first: 3×2=6, then 12+6=18, and the form's amount field shows that
        // value.
        assertEquals("18", text(main, R.id.etCantidad));

        // The debt form has its own btnCalc, and the result must arrive in its txtCantidad field.
        Activity debts = Ui.drawer(main, EntryItem.MENU_DEUDAS);
        debts.findViewById(R.id.btnCalc).performClick();
        use(debts, AppStart.follow());
        assertEquals("18", text(debts, R.id.txtCantidad));
    }

    /** Types 12+3×2, equals and use, and hands the result back to the form as the system does. */
    private static void use(Activity form, Activity calc) {
        // Multiplication is done before addition, so the formula view shows 18 and not 30.
        keys(calc, R.id.digit_1, R.id.digit_2, R.id.op_add, R.id.digit_3, R.id.op_mul, R.id.digit_2, R.id.eq);
        assertEquals("18", text(calc, R.id.formula));
        keys(calc, R.id.use);
        // Robolectric does not deliver results between activities. The shadow keeps the finish
        // state, result code and result intent for the test to check and pass on.
        ShadowActivity shadow = shadowOf(calc);
        assertTrue(calc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // receiveResult matches the calculator's launch intent to the form's pending request and
        // calls its result handler with the calculator's code and data.
        shadowOf(form).receiveResult(calc.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The keypad keeps one operator and one separator in a row; a result goes on or is replaced. */
    @Test
    public void theKeypadKeepsTheExpressionWellFormedInTheLocalesSymbols() {
        // The default locale is saved here and restored in finally, so the German setting does not
        // leak into other tests in the same JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            CalculatorL calc = Robolectric.buildActivity(CalculatorL.class).setup().get();
            // Step by step: the leading × is dropped, the second separator after 1,5 is ignored, +
            // then × leaves only ×, and − after × stays as a sign. The formula becomes 1,52×−4.
            keys(calc, R.id.op_mul, R.id.digit_1, R.id.dec_point, R.id.digit_5, R.id.dec_point,
                    R.id.digit_2, R.id.op_add, R.id.op_mul, R.id.op_sub, R.id.digit_4);
            assertEquals("1,52×−4", text(calc, R.id.formula));
            keys(calc, R.id.eq);
            // 1.52 × −4 = −6.08, shown with a comma and a true minus sign.
            assertEquals("−6,08", text(calc, R.id.formula));
            // An operator after a result continues from it. The 9 is deleted and 8 typed, so the
            // sum is −6.08 + 6.38 = 0.3.
            keys(calc, R.id.op_add, R.id.digit_6, R.id.dec_point, R.id.digit_3, R.id.digit_9, R.id.del,
                    R.id.digit_8, R.id.eq);
            assertEquals("0,3", text(calc, R.id.formula));
            // A digit after a result starts a new expression, and use works without equals. The
            // "amount" extra carries 7÷2 with a dot, whatever the locale.
            keys(calc, R.id.digit_7, R.id.op_div, R.id.digit_2, R.id.use);
            assertEquals("3.5", shadowOf(calc).getResultIntent().getStringExtra("amount"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A refusal keeps the activity open and puts calc_error among its visible texts.
     */
    private static void refused(Activity calc) {
        assertFalse(calc.isFinishing());
        assertTrue(Ui.texts(calc).contains(calc.getString(R.string.calc_error)));
    }

    private static void keys(Activity calc, int... ids) {
        for (int id : ids)
            calc.findViewById(id).performClick();
    }

    /**
     * Works only for views that are TextViews, such as the formula and amount fields.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
