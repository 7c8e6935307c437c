/*
 * Checks the Breakdown screen under Robolectric by reaching it the way a user would. solve presses
 * the problem's keys by label on a fresh main screen, adds =, and builds Breakdown from the intent
 * that the press started. top reads the problem-and-answer line. working reads the HTML last
 * loaded into the working WebView. Tests look for exact substrings of that HTML, such as operator
 * entities, indentation and hint text. Some tests then press Hints or PEMDAS on Breakdown itself.
 */
package org.sellara.homeworkcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class BreakdownTest {

    /** Types the problem on the main screen, presses = and launches the screen it starts. */
    private Breakdown solve(String keys) {
        // setup() takes the activity through create, start and resume, so its buttons exist before
        // any key is pressed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.press(main, keys + " =");
        // Building Breakdown from the recorded intent hands it the intent's extras, which carry
        // the typed problem.
        return Robolectric.buildActivity(Breakdown.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String top(Breakdown breakdown) {
        return ((TextView) breakdown.findViewById(R.id.inputBreakdown)).getText().toString();
    }

    private static String working(Breakdown breakdown) {
        return Start.html((WebView) breakdown.findViewById(R.id.outputBreakdownWebView));
    }

    @Test
    public void showsProblemAnswerAndWorking() {
        Breakdown breakdown = solve("2 + 3 × 4");
        assertEquals("2 + 3 × 4 = 14", top(breakdown));
        // The working HTML writes × as the entity &#xD7 with no closing semicolon, so the expected
        // text must match it exactly.
        assertTrue(working(breakdown).contains("3 &#xD7 4 = 12<br>"));
        assertTrue(working(breakdown).contains("2 + 12 = 14<br>"));
        assertTrue(working(breakdown).contains(">  14<br>"));
    }

    @Test
    public void bracketsAreSolvedFirstAndIndented() {
        // "()" is a single key that opens a bracket on its first press and closes it on its
        // second; the top line shows them as "(" and ")".
        Breakdown breakdown = solve("() 2 + 3 () × 4");
        assertEquals("( 2 + 3 ) × 4 = 20", top(breakdown));
        assertTrue(working(breakdown).contains("> (<br></span>"));
        // Four non-breaking spaces and an arrow entity follow the bracket's own working, marking
        // its result being carried out: 2 + 3 = 5, then 5 × 4 = 20.
        assertTrue(working(breakdown).contains("2 + 3 = 5<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&#x2192 "));
        assertTrue(working(breakdown).contains("5 &#xD7 4 = 20<br>"));
    }

    @Test
    public void fractionAnswerShownThreeWays() {
        Breakdown breakdown = solve("1 - 5 / 2");
        assertEquals("1 - 5/2 = -1 1/2", top(breakdown));
        // 1 - 5/2 = -3/2 is shown three ways: as a raised-over-lowered fraction, as the mixed
        // number -1 1/2, and as the decimal -1.5.
        assertTrue(working(breakdown).contains("<sup><small>-3</small></sup>/<sub><small>2</small></sub><br> = -1 <sup><small>1</small></sup>/<sub><small>2</small></sub><br> = -1.5<br>"));
    }

    @Test
    public void hintsKeyShowsAndHidesHints() {
        // Hints start hidden, and each press of the Hints key flips them, so two presses bring the
        // page back.
        Breakdown breakdown = solve("() 2 + 3 () × 4");
        assertFalse(working(breakdown).contains("Solve all brackets"));
        Start.press(breakdown, "Hints");
        assertTrue(working(breakdown).contains("Solve all brackets"));
        Start.press(breakdown, "Hints");
        assertFalse(working(breakdown).contains("Solve all brackets"));
    }

    @Test
    public void stackedPowerHintStatesATrueEquation() {
        Breakdown breakdown = solve("2 ^ 3 ^ 2");
        Start.press(breakdown, "Hints");
        // Powers stack right to left, 3^2 = 9 first and then 2^9 = 512, so the hint's bracketing
        // states the same value.
        assertTrue(working(breakdown).contains("2^3^2 = 2^(3^2)!"));
    }

    @Test
    public void optionsMenuHasSettings() {
        Breakdown breakdown = solve("2 + 3");
        Menu menu = new RoboMenu(breakdown);
        assertTrue(breakdown.onCreateOptionsMenu(menu));
        assertTrue(breakdown.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void pemdasKeyOpensHelpShowingTheOrderOfOperations() {
        Breakdown breakdown = solve("2 + 3");
        Start.press(breakdown, "PEMDAS");
        Intent next = shadowOf(breakdown).getNextStartedActivity();
        Activity help = Robolectric.buildActivity(Help.class, next).setup().get();
        // Help's layout root under the content view is a container whose first child is the text;
        // this lookup depends on that shape.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) scroll.getChildAt(0);
        assertTrue(text.getText().toString().contains("Order of operations"));
    }
}
