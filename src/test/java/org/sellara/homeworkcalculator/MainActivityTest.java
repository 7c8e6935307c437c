/*
 * Checks the main calculator screen by pressing its buttons by label and reading two text views:
 * textView1 shows what was typed and textView2 shows the result or message. launch builds a fresh
 * activity before each test, so input and answer memory start empty. Within one test the presses
 * build on each other, and C clears the input between problems. Expected results pin down exact
 * arithmetic, operator order, the two-press function keys, answer memory and the error texts.
 */
package org.sellara.homeworkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses the keys and returns the result line. */
    private String press(String keys) {
        Start.press(activity, keys);
        // Only the result line after the last key is returned, so a chain of keys is checked by
        // its final state.
        return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
    }

    private String input() {
        // Trimming ignores any padding around the typed input.
        return ((TextView) activity.findViewById(R.id.textView1)).getText().toString().trim();
    }

    @Test
    public void digitsAndPointBuildANumber() {
        press("1 2 . 5");
        assertEquals("12.5", input());
    }

    @Test
    public void equalsFollowsOrderOfOperationsAndOpensBreakdown() {
        // × is applied before +: 3 × 4 = 12, then 2 + 12 = 14.
        assertEquals("= 14", press("2 + 3 × 4 ="));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Breakdown.class.getName(), next.getComponent().getClassName());
        // The problem reaches Breakdown as the INPUT_DATA extra, with its keys written apart by
        // spaces.
        assertEquals("2 + 3 × 4", next.getStringExtra("INPUT_DATA"));
        // A decimal operand gives a decimal answer, here fifteen 3s. After C, whole numbers stay
        // exact, so 7 ÷ 2 shows as the mixed number 3 1/2.
        assertEquals("= 0.333333333333333", press("1 . 0 ÷ 3 ="));
        assertEquals("= 3 1/2", press("C 7 ÷ 2 ="));
    }

    @Test
    public void fractionsStayExact() {
        // 1/2 + 1/3 = 3/6 + 2/6 = 5/6, kept as a fraction rather than a decimal.
        assertEquals("= 5/6", press("1 / 2 + 1 / 3 ="));
        // A second "/" makes a mixed number: "1 / 1 / 2" is 1 1/2, and × 2 gives 3.
        assertEquals("= 3", press("1 / 1 / 2 × 2 ="));
    }

    @Test
    public void negativeMixedFractionsKeepTheirValue() {
        assertEquals("= -1/2", press("1 - 5 / 2 + 1 ="));
        // The sign covers the whole mixed number: -(1 1/2) + 0 = -1 1/2, not -1 + 1/2 = -1/2.
        assertEquals("= -1 1/2", press("C - 1 / 1 / 2 + 0 ="));
    }

    @Test
    public void stackedPowersGoRightToLeft() {
        // Evaluated as 2^(3^2) = 2^9 = 512; left to right would give 8^2 = 64.
        assertEquals("= 512", press("2 ^ 3 ^ 2 ="));
    }

    @Test
    public void oneNumberFunctionsAndTheirSecondPress() {
        // A second press of a function key switches to its inverse: arccos 1 = 0 and e^1 = 2.718…,
        // whereas cos(cos 1) and ln(ln 1) would not give these.
        assertEquals("= 3", press("√ 9 ="));
        assertEquals("= 1", press("cos 0 ="));
        assertEquals("= 0", press("cos cos 1 ="));
        assertEquals("= 2.718281828459046", press("ln ln 1 ="));
    }

    @Test
    public void piAndEAreOperands() {
        assertEquals("= 3.141592653589793", press("π ="));
        // "π π" is e, so e - 1 = 1.718… and (1 + e) × 2 = 7.436….
        assertEquals("= 1.718281828459046", press("π π - 1 ="));
        assertEquals("= 7.436563656918091", press("C () 1 + π π () × 2 ="));
    }

    @Test
    public void bracketKeyOpensAndClosesAndCountsBalance() {
        assertEquals("= 20", press("() 2 + 3 () × 4 ="));
        assertEquals("Unbalance brackets!", press("() 2 + 3 ="));
    }

    @Test
    public void minusAfterAnOperatorIsASign() {
        // The minus after × is read as the sign of 2, giving 3 × (-2).
        assertEquals("= -6", press("3 × - 2 ="));
    }

    @Test
    public void aSolvedProblemLeavesNoOperandForTheNext() {
        // A solved problem's answer is never carried into the next one. "2 + 2 =" then the bracket
        // problem gives 20, and "- 5 + 3" gives -2 rather than 20 - 5 + 3. An unbalanced = keeps
        // the input, so pressing "()" later still closes the first bracket.
        assertEquals("= 20", press("2 + 2 = () 2 + 3 () × 4 ="));
        assertEquals("= -2", press("- 5 + 3 ="));
        assertEquals("= 20", press("() 2 + 3 = () × 4 ="));
    }

    @Test
    public void backspaceAndReset() {
        // DEL removes the last key: "3" leaves 2 + 4 = 6, and "()" leaves 2 × 3 = 6.
        assertEquals("= 6", press("2 + 3 DEL 4 ="));
        assertEquals("= 6", press("2 × () DEL 3 ="));
        press("5 + C");
        assertEquals("", input());
    }

    @Test
    public void ansStepsBackThroughPastAnswers() {
        // ANS steps back from the newest answer: #1 is 5 and #2 is 14. Pressing + 1 = then uses
        // the shown 14, giving 15. With three answers stored, the fourth ANS press runs past the
        // oldest.
        press("7 × 2 = 2 + 3 =");
        assertEquals("ANS #1 = 5", press("ANS"));
        assertEquals("ANS #2 = 14", press("ANS"));
        assertEquals("= 15", press("+ 1 ="));
        assertEquals("No further answers in memory.", press("ANS ANS ANS ANS"));
    }

    @Test
    public void answerMemoryKeepsWorkingWhenFull() {
        // A hundred stored answers don't stop the next problem from being solved and becoming the
        // newest answer.
        for (int i = 0; i < 100; i++)
            press("2 =");
        assertEquals("= 3", press("3 ="));
        assertEquals("ANS #1 = 3", press("ANS"));
    }

    @Test
    public void helpThenAKeyExplainsThatKey() {
        // After HELP, the next key opens a dialog describing that key instead of being entered, so
        // the input stays "3". A later "+ 4" types normally, and HELP twice opens the Help screen.
        press("3 HELP √");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Button: √", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.help_description_sqrt), shadowOf(dialog).getMessage().toString());
        press("+ 4");
        assertEquals("3+4", input());
        press("HELP HELP");
        assertEquals(Help.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorMessages() {
        // A decimal inside a fraction gets its own message; a trailing operator gives the general
        // ERROR!.
        assertEquals("ERR: Decimals in fractions!", press("1 . 5 / 2 ="));
        assertEquals("ERROR!", press("C 2 + ="));
    }

    @Test
    public void optionsMenuHasSettings() {
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
