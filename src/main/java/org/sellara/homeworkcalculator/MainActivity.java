/*
 * Runs a button-driven calculator screen. Every click goes through onClick, which updates a
 * displayed expression and inputData, a space-separated token string built by addDigit and
 * processOp. Pressing equals makes processOp substitute the π and e constants and check fractions
 * and brackets. It then hands the tokens to parseToList, which collapses brackets recursively,
 * then functions and powers, then × and ÷, then + and −, with each single step done by calcAtomic
 * in decimal or MixedFraction arithmetic. The result is shown formatted, pushed to the front of a
 * 100-slot answer history that the ANS key browses, and the expression is passed to the Breakdown
 * activity. Click-to-click state in lastButtonString and lastButtonId decides how the next key
 * behaves, including second-press variants, HELP and backspace.
 */
package org.sellara.homeworkcalculator;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.internal.view.menu.ActionMenuView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Registers itself as the click listener for every button, so all key handling goes through one
 * onClick switch on the view id.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	Button but0, but1, but2, but3, but4, but5, but6, but7, but8, but9, butHelp;
	Button butPlus, butMinus, butMulti, butDiv, butAns, butEqual, butReset;
	Button butPoint, butFrac, butLB, butCos, butSin, butTan, butLn;
	Button butBackspace, butExp;
	Button butSqrt;
	Button butPi;

	/**
	 * Containers for the input and result views; onClick scrolls the first to its right end and
	 * the second to its start after each key.
	 */
	HorizontalScrollView scrollview1;
	HorizontalScrollView scrollview2;

	TextView input, result;
	/**
	 * digit holds the key just pressed, with 10 standing for the decimal point; thisOperator and
	 * lastOperator record the last code given to processOp.
	 */
	int digit, thisOperator, lastOperator;
	double num1, num2;
	String outString;
	/**
	 * Tokens π and e are swapped for these values before evaluation, and the rnd helpers compare
	 * result text against their exact string form to print the symbols back.
	 */
	final double pi = Math.PI;
	final double expE = Math.exp(1.0d);

	/**
	 * Expression as space-separated tokens for the evaluator: digits of one number are appended
	 * without spaces so they form one token, while operators, brackets and functions are followed
	 * by a space.
	 */
	String inputData = "";
	boolean isDigit = false;
	boolean isOperator = true;
	int pastDecimal = 0;
	int lastButtonId = -1;
	/**
	 * Label of the most recent key, added to inputTextString only when the next key arrives; it
	 * also carries the states =, ANS, ANS_ERR, BACK_NUM, BACK_OP and HELP, which the next key does
	 * not add.
	 */
	String lastButtonString = "";
	/**
	 * Holds the label that was pending when HELP was pressed, so the key after HELP can put it
	 * back.
	 */
	String lastButtonStringHelper = "";
	/**
	 * Shown expression up to, but not including, the pending label in lastButtonString.
	 */
	String inputTextString = "";
	/**
	 * Past results, newest at index 0; at most 100 are kept.
	 */
	String[] answers = new String[100];
	/**
	 * Index of the answer currently offered by repeated ANS presses; 0 is the newest.
	 */
	int numberOfAnsClicks = 0;
	/**
	 * Count of stored answers, capped at the array length; reset() leaves it and the history
	 * untouched.
	 */
	int numberOfAns = 0;
	/**
	 * Counted as bracket keys are pressed and undone by backspace; evaluation is refused unless
	 * both counts match.
	 */
	int numOpeningBrackets = 0;
	int numClosingBrackets = 0;
	double ans = 0.0d;
	boolean num2isNeg = false;

	/**
	 * Grouped with up to 3 decimals, e.g. 1234.56789 prints as 1,234.568; dfl below allows up to
	 * 15 decimals.
	 */
	DecimalFormat df = new DecimalFormat("#,###.###");
	DecimalFormat dfl = new DecimalFormat("#,###.###############");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		but0 = (Button) findViewById(R.id.button0);
		but1 = (Button) findViewById(R.id.button1);
		but2 = (Button) findViewById(R.id.button2);
		but3 = (Button) findViewById(R.id.button3);
		but4 = (Button) findViewById(R.id.button4);
		but5 = (Button) findViewById(R.id.button5);
		but6 = (Button) findViewById(R.id.button6);
		but7 = (Button) findViewById(R.id.button7);
		but8 = (Button) findViewById(R.id.button8);
		but9 = (Button) findViewById(R.id.button9);
		butPoint = (Button) findViewById(R.id.buttonPoint);
		butFrac = (Button) findViewById(R.id.buttonFrac);
		butLB = (Button) findViewById(R.id.buttonLB);
		butBackspace = (Button) findViewById(R.id.buttonBackspace);
		butPlus = (Button) findViewById(R.id.buttonPlus);
		butMinus = (Button) findViewById(R.id.buttonMinus);
		butMulti = (Button) findViewById(R.id.buttonMultiplication);
		butDiv = (Button) findViewById(R.id.buttonDivision);
		butSqrt = (Button) findViewById(R.id.buttonSqrt);
		butExp = (Button) findViewById(R.id.buttonExp);
		butReset = (Button) findViewById(R.id.buttonReset);
		butAns = (Button) findViewById(R.id.buttonAns);
		butEqual = (Button) findViewById(R.id.buttonEqual);
		butHelp = (Button) findViewById(R.id.buttonHelp);
		butPi = (Button) findViewById(R.id.buttonPi);
		butCos = (Button) findViewById(R.id.buttonCos);
		butSin = (Button) findViewById(R.id.buttonSin);
		butTan = (Button) findViewById(R.id.buttonTan);
		butLn = (Button) findViewById(R.id.buttonLn);

		// scrollviews
		scrollview1 = (HorizontalScrollView) findViewById(R.id.scrollViewInputMain);
		scrollview2 = (HorizontalScrollView) findViewById(R.id.scrollViewOutputMain);

		input = (TextView) findViewById(R.id.textView1);
		result = (TextView) findViewById(R.id.textView2);

		// buttons
		try {
			but0.setOnClickListener(this);
			but1.setOnClickListener(this);
			but2.setOnClickListener(this);
			but3.setOnClickListener(this);
			but4.setOnClickListener(this);
			but5.setOnClickListener(this);
			but6.setOnClickListener(this);
			but7.setOnClickListener(this);
			but8.setOnClickListener(this);
			but9.setOnClickListener(this);
			butPoint.setOnClickListener(this);
			butFrac.setOnClickListener(this);
			butLB.setOnClickListener(this);
			butBackspace.setOnClickListener(this);
			butSqrt.setOnClickListener(this);
			butExp.setOnClickListener(this);
			butPlus.setOnClickListener(this);
			butMinus.setOnClickListener(this);
			butMulti.setOnClickListener(this);
			butDiv.setOnClickListener(this);
			butReset.setOnClickListener(this);
			butAns.setOnClickListener(this);
			butEqual.setOnClickListener(this);
			butHelp.setOnClickListener(this);
			butPi.setOnClickListener(this);
			butCos.setOnClickListener(this);
			butSin.setOnClickListener(this);
			butTan.setOnClickListener(this);
			butLn.setOnClickListener(this);
			// Runs after every view is looked up, because it clears the input and result text and
			// sets layout parameters on both scroll views; an exception in this block is caught
			// and ignored, so listeners after the failing call are not set.
			reset();
		} catch (Exception e) {

		}

	} // onCreate

	/**
	 * Evaluates a token array in place and returns the final token as text, either a decimal or a
	 * MixedFraction string. Each round collapses bracket groups by recursion, then applies ^ and
	 * the one-argument functions from right to left, then × and ÷, and finally + and − from left
	 * to right, which gives the usual precedence. The array shrinks only logically: arrayLength
	 * tracks the live tokens, while entries past it hold leftover copies.
	 */
	public String parseToList(String[] parsedIn) {
		// parsedIn is an array of strings: all map the basic math elements
		// number / operators / functions
		// eg:
		// 5 / *. etc.

		boolean verbose = false;

		// check for brackets
		int arrayLength = parsedIn.length;
		int bracketBegin = 0;
		int bracketEnd = 0;
		int countBrackets = 0;

		// given that we have exp/func/brackets/elements... we iterate looking
		// for these things and string them into a number...
		int ctr = 0;

		// Repeats the passes while more than one token is live, but at most four times; whatever
		// sits at index 0 afterwards is returned.
		while (ctr < 4 && arrayLength > 1) {
			ctr++;

			// get brackets first and calc
			for (int i = 0; i < arrayLength; i++) {
				bracketBegin = 0;
				bracketEnd = 0;
				countBrackets = 0;

				if (verbose) {
					for (int k = 0; k < parsedIn.length; k++)
						outString += parsedIn[k] + ",";
					outString += "  o=() a=" + arrayLength;
				}

				// find first bracket closest to left
				if (parsedIn[i].equals("(")) {
					bracketBegin = i;
					countBrackets++;

					// Depth counter: it starts at 1 for this opening bracket and returns to 0 at
					// the matching closing one, skipping nested pairs, e.g. ( ( 1 ) ) ends at
					// index 4, not 3.
					for (int j = bracketBegin + 1; j < arrayLength; j++) {
						if (parsedIn[j].equals("("))
							countBrackets++;
						if (parsedIn[j].equals(")"))
							countBrackets--;

						if (countBrackets == 0) // found the matching closing
							// bracket
						{
							bracketEnd = j;
							// Setting j to the end stops the scan after the first match.
							j = arrayLength; // break

							if (verbose) {
								outString += "()=" + bracketBegin + "," + bracketEnd;
								outString += "\n";
							}

							// Copies the tokens strictly between the pair for the recursive call.
							String[] inBracket = new String[bracketEnd - bracketBegin - 1];
							int count = 0;

							// setup array with all elements inside brackets
							for (int l = bracketBegin + 1; l < bracketEnd; l++) {
								inBracket[count] = parsedIn[l];
								count++;
							}

							// replace the bracket with its evaluated content, so we can keep going
							parsedIn[bracketBegin] = parseToList(inBracket);
							// The tokens after the closing bracket shift left over the bracket
							// body, keeping the result at bracketBegin; for ( 2 + 3 ) at 0..4,
							// tokens 1..4 go and arrayLength drops from 5 to 1.
							System.arraycopy(removeElements(parsedIn, bracketBegin + 1, bracketEnd + 1), 0, parsedIn, 0, parsedIn.length);
							arrayLength -= bracketEnd - bracketBegin;

							bracketBegin = 0;
							bracketEnd = 0;

							if (verbose) {
								for (int k = 0; k < inBracket.length; k++)
									outString += inBracket[k] + ",";
								outString += " ! o=() a=" + arrayLength;
								outString += "\n" + parsedIn[0];
							}
						}
					}
				}
			}

			// POINTER resets to back of list
			// first we look for the functions like sqrt, cos, log, etc. which
			// come before the number

			// enum of supported functions...
			String funcs[] = { "^", "something", "√", "cos", "sin", "tan", "acos", "asin", "atan", "ln", "exp", "×", "÷", "+", "-" };

			// Scans right to left so chains bind from the right: 2 ^ 3 ^ 2 becomes 2 ^ 9.0 and
			// then 512.0, and √ √ 16 reduces the inner root first, to 4.0 and then 2.0.
			int ptr = arrayLength - 1;

			for (int i = ptr; i >= 0; i--) {
				if (parsedIn[i].equals("^")) // ^
				{
					// use atomic calc
					String[] subList = new String[3];
					// Needs a token on each side; an operator at the edge can throw, and processOp
					// then shows ERROR!.
					subList[0] = parsedIn[i - 1];
					subList[1] = parsedIn[i];
					subList[2] = parsedIn[i + 1];

					// The result replaces the left operand; the operator and right operand are
					// then removed.
					parsedIn[i - 1] = calcAtomic(subList);
					System.arraycopy(removeElements(parsedIn, i, i + 2), 0, parsedIn, 0, parsedIn.length);

					arrayLength -= 2;
					// Steps onto the combined result so the function check below sees it and the
					// scan carries on to its left.
					i--;

				}

				// Each function takes the single token to its right, already reduced by the
				// right-to-left order, and runs before × and ÷, so cos 0 × 2 is (cos 0) × 2.
				if (parsedIn[i].equals("√") || parsedIn[i].equals("cos") || parsedIn[i].equals("sin") || parsedIn[i].equals("tan")
						|| parsedIn[i].equals("acos") || parsedIn[i].equals("asin") || parsedIn[i].equals("atan") || parsedIn[i].equals("exp")
						|| parsedIn[i].equals("ln")) {
					String[] subList = new String[2];
					subList[0] = parsedIn[i];
					subList[1] = parsedIn[i + 1];

					parsedIn[i] = calcAtomic(subList);
					System.arraycopy(removeElements(parsedIn, i + 1, i + 2), 0, parsedIn, 0, parsedIn.length);

					arrayLength--;
				}
			}

			// second pass: do the multiplication and division
			for (int i = 0; i < arrayLength; i++) {
				if (parsedIn[i].equals("×") || parsedIn[i].equals("÷")) {
					String[] subList = new String[3];
					subList[0] = parsedIn[i - 1];
					subList[1] = parsedIn[i];
					subList[2] = parsedIn[i + 1];

					parsedIn[i - 1] = calcAtomic(subList);
					System.arraycopy(removeElements(parsedIn, i, i + 2), 0, parsedIn, 0, parsedIn.length);

					arrayLength -= 2;
					// Together with the loop's increment this lands on the combined result, so
					// chains work: 1.5 × 2.0 × 3.0 becomes 3.0 × 3.0 and then 9.0.
					i -= 2; // step back after removing the elements
				}
			}

			// third pass: do addition and subtraction
			for (int i = 0; i < arrayLength; i++) {
				// Runs after every product and quotient is gone, left to right, so 5.0 - 2.0 - 1.0
				// gives 2.0, not 4.0; a signed number such as -2 is not equal to "-" and stays an
				// operand.
				if (parsedIn[i].equals("+") || parsedIn[i].equals("-")) {
					String[] subList = new String[3];
					subList[0] = parsedIn[i - 1];
					subList[1] = parsedIn[i];
					subList[2] = parsedIn[i + 1];

					parsedIn[i - 1] = calcAtomic(subList);
					System.arraycopy(removeElements(parsedIn, i, i + 2), 0, parsedIn, 0, parsedIn.length);

					arrayLength -= 2;
					i -= 2; // step back after removing the elements
				}
			}

		} // ctr

		return parsedIn[0];
	} // parseToList

	/**
	 * Shifts every element from endRemoval onward left by the removed width, in place, and returns
	 * the same array; the last diff slots keep their old values, e.g. removing 1..3 from [2, +, 3,
	 * x] gives [2, x, 3, x] with two live entries.
	 */
	private String[] removeElements(String[] arr, int beginRemoval, int endRemoval) {
		int diff = endRemoval - beginRemoval;

		for (int i = beginRemoval; i < arr.length - diff; i++)
			arr[i] = arr[i + diff];

		return arr;
	}

	/**
	 * Performs one step on a two-token list (function, argument) or a three-token list (operand,
	 * operator, operand) and returns the result as text, or ERR for an unknown length or operator.
	 * A finite double always prints with a '.', which the next call uses to stay on the decimal
	 * path.
	 */
	private String calcAtomic(String[] operands) {
		if (operands.length == 2) {
			// process the square root and sin/cos/tan

			double num1 = 0.0d;

			// An argument containing / is read through MixedFraction and converted to its decimal
			// value.
			if (operands[1].contains("/")) {
				MixedFraction fraction = new MixedFraction();
				fraction.setFrac(operands[1]);
				num1 = fraction.decimal();
			} else

				num1 = Double.parseDouble(operands[1]);

			// Arguments go straight to Math, so trig functions take radians and the inverse
			// functions return radians.
			if (operands[0].equals("√"))
				return ("" + Math.sqrt(num1));

			if (operands[0].equals("cos"))
				return ("" + Math.cos(num1));

			if (operands[0].equals("sin"))
				return ("" + Math.sin(num1));

			if (operands[0].equals("tan"))
				return ("" + Math.tan(num1));

			if (operands[0].equals("acos"))
				return ("" + Math.acos(num1));

			if (operands[0].equals("asin"))
				return ("" + Math.asin(num1));

			if (operands[0].equals("atan"))
				return ("" + Math.atan(num1));

			if (operands[0].equals("ln"))
				return ("" + Math.log(num1));

			if (operands[0].equals("exp"))
				return ("" + Math.exp(num1));
		} else if (operands.length == 3) {
			// valid input is number, operator, number
			// two numbers as decimals, two numbers as fractions or powers

			// work out if we are using decimal or integers / fractions
			if (operands[0].contains(".") || operands[2].contains(".")) {
				// one or more of the inputs is NOT a fraction

				double num1 = 0.0d;

				if (operands[0].contains("/")) {
					MixedFraction fraction = new MixedFraction();
					fraction.setFrac(operands[0]);
					num1 = fraction.decimal();
				} else
					num1 = Double.parseDouble(operands[0]);

				double num2 = 0.0d;

				if (operands[2].contains("/")) {
					MixedFraction fraction = new MixedFraction();
					fraction.setFrac(operands[2]);
					num2 = fraction.decimal();
				} else
					num2 = Double.parseDouble(operands[2]);

				if (operands[1].equals("+"))
					return ("" + (num1 + num2));

				if (operands[1].equals("-"))
					return ("" + (num1 - num2));

				if (operands[1].equals("×"))
					return ("" + num1 * num2);

				if (operands[1].equals("÷"))
					return ("" + num1 / num2);

				if (operands[1].equals("^"))
					return ("" + Math.pow(num1, num2));

			} else // mixed fractions
			{
				MixedFraction num1 = new MixedFraction();
				MixedFraction num2 = new MixedFraction();

				num1.setFrac(operands[0]);
				num2.setFrac(operands[2]);

				if (operands[1].equals("+"))
					return (num1.addMF(num2).toStringMF());

				if (operands[1].equals("-"))
					return (num1.subtractMF(num2).toStringMF());

				if (operands[1].equals("×"))
					return (num1.multiplyMF(num2).toStringMF());

				if (operands[1].equals("÷"))
					return (num1.divideMF(num2).toStringMF());

				// Powers fall back to doubles even on this path, so 3 ^ 2 yields 9.0 and later
				// steps on it use decimals.
				if (operands[1].equals("^"))
					return ("" + Math.pow(num1.decimal(), num2.decimal()));
			}
		} else {
			// Any other list length writes this message to the result view and falls through to
			// return ERR.
			result.setText("ERR: not a one OR two number atomic operation?!");
		}

		// we made it to the end, must have been an error
		return "ERR";
	} // calcAtomic

	// onClick when any button is pressed
	@Override
	public void onClick(View view) {
		// Compared with lastButtonId to tell a repeated press of the same key from a new one.
		int currentButtonId = view.getId();

		// append the previous button's text to the shown input,
		// unless it is a repeated function/constant press or a special state
		if ((lastButtonId != currentButtonId
				|| !(lastButtonString.equals("cos ") || lastButtonString.equals("sin ") || lastButtonString.equals("tan ") || lastButtonString.equals("ln ")
						|| lastButtonString.equals("π")))
				&& !(lastButtonString.equals("=") || lastButtonString.equals("ANS") || lastButtonString.equals("ANS_ERR")
						|| lastButtonString.equals("BACK_NUM") || lastButtonString.equals("BACK_OP") || lastButtonString.equals("HELP"))) {
			// Commits the previous label to the display. It is skipped on a second consecutive
			// press of cos, sin, tan, ln or π, whose label is about to be swapped for acos, asin,
			// atan, exp or e, and after the state labels.
			inputTextString += lastButtonString;
		}

		// Clears any earlier message; the cases below may set a new one.
		result.setText("");

		// A key after ANS either takes the selected answer or moves the selection. A different key
		// appends the selected answer to both expressions and restarts at the newest. Another ANS
		// press advances to the next older answer.
		if (lastButtonString.equals("ANS") == true) {
			if (lastButtonId != currentButtonId) // new click sequence,reset
			{
				if (numberOfAnsClicks < numberOfAns) {
					inputTextString += answers[numberOfAnsClicks];
					processOp(101);
				} else {
					result.setText("No further answers in memory.");
				}

				numberOfAnsClicks = 0;
			} else // keep pressing
			{
				if (numberOfAnsClicks < numberOfAns) {
					// With two stored answers the presses show #1, then #2; the third press
					// reaches 2, which the ANS case reports as no further answers before setting
					// the index back to 0.
					numberOfAnsClicks++;

				} else {
					result.setText("No further answers in memory.");
				}

			}

		}

		// check if the HELP button has been pressed, then wait for it to be
		// pressed again to do operation assigned to that particular button

		switch (currentButtonId) {
		// Higher Mathematics buttons

		case R.id.buttonSqrt:
			// After HELP, the next key only shows its help and restores the label saved when HELP
			// was pressed; the cases below repeat this pattern.
			if (lastButtonString.equals("HELP")) {
				getHelp("sqrt");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// The root symbol goes straight into inputData as its own token, without processOp, so
			// it applies to the token after it.
			lastButtonString = "√";

			inputData += lastButtonString + " ";

			input.setText(inputTextString + lastButtonString + "   ");
			break;

		case R.id.buttonExp:
			if (lastButtonString.equals("HELP")) {
				getHelp("power");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			processOp(6);
			lastButtonString = "^";

			input.setText(inputTextString + lastButtonString + "   ");
			break;

		case R.id.buttonPi:
			if (lastButtonString.equals("HELP")) {
				getHelp("pi");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// A second consecutive press turns π into e: removeOps drops the π token and the
			// display shows e in its place. A third press starts a new π, since only the π label
			// is checked.
			if (lastButtonString.equals("π") == false) {
				lastButtonString = "π";
				inputData += lastButtonString + " ";

				result.setText("For const. 'e' press again!");
			} else {
				inputData = removeOps(inputData, 1);
				lastButtonString = "e";
				inputData += lastButtonString + " ";
			}

			input.setText(inputTextString + lastButtonString + "   ");
			break;

		// Trig buttons
		case R.id.buttonCos:
			if (lastButtonString.equals("HELP")) {
				getHelp("cos");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// Same two-press pattern as π; the function token keeps a trailing space, so digits
			// typed next form a separate argument token.
			if (lastButtonString.equals("cos ") == false) {
				lastButtonString = "cos ";
				inputData += lastButtonString;

				result.setText("For ARCCOS press again!");
			} else {
				inputData = removeOps(inputData, 1);
				lastButtonString = "acos ";
				inputData += lastButtonString;
			}

			input.setText(inputTextString + lastButtonString + "   ");

			break;
		case R.id.buttonSin:
			if (lastButtonString.equals("HELP")) {
				getHelp("sin");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			if (lastButtonString.equals("sin ") == false) {
				lastButtonString = "sin ";
				inputData += lastButtonString;
				result.setText("For ARCSIN press again!");

			} else {
				inputData = removeOps(inputData, 1);
				lastButtonString = "asin ";
				inputData += lastButtonString;
			}
			input.setText(inputTextString + lastButtonString + "   ");

			break;
		case R.id.buttonTan:
			if (lastButtonString.equals("HELP")) {
				getHelp("tan");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			if (lastButtonString.equals("tan ") == false) {
				lastButtonString = "tan ";
				inputData += lastButtonString;
				result.setText("For ARCTAN press again!");
			} else {
				inputData = removeOps(inputData, 1);
				lastButtonString = "atan ";
				inputData += lastButtonString;
			}
			input.setText(inputTextString + lastButtonString + "   ");

			break;
		case R.id.buttonLn:
			if (lastButtonString.equals("HELP")) {
				getHelp("ln");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			if (lastButtonString.equals("ln ") == false) {
				lastButtonString = "ln ";
				inputData += lastButtonString;
				result.setText("For EXP press again!");

			} else {
				inputData = removeOps(inputData, 1);
				lastButtonString = "exp ";
				inputData += lastButtonString;
			}
			input.setText(inputTextString + lastButtonString + "   ");

			break;
		case R.id.buttonLB:
			if (lastButtonString.equals("HELP")) {
				getHelp("brackets");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// One key serves both brackets: after anything that ends an operand (a digit, point,
			// π, e, ANS, =, ) or a backspace that left a number) it closes, otherwise it opens.
			if (lastButtonString == "BACK_NUM" || lastButtonString == "π" || lastButtonString == "e" || lastButtonString == "ANS" || lastButtonString == "=" || lastButtonString == ")" || lastButtonString == "0"
					|| lastButtonString == "1" || lastButtonString == "2" || lastButtonString == "3" || lastButtonString == "4" || lastButtonString == "5" || lastButtonString == "6"
					|| lastButtonString == "7" || lastButtonString == "8" || lastButtonString == "9" || lastButtonString == ".") {

				// close
				processOp(8);

				lastButtonString = ")";

				numClosingBrackets++;

				input.setText(inputTextString + lastButtonString + "   ");

			} else {
				// open
				processOp(7);
				lastButtonString = "(";

				numOpeningBrackets++;

				input.setText(inputTextString + lastButtonString + "   ");

			}

			break;

		// numbered buttons
		case R.id.button0:
			// The field must be set before addDigit, which appends the field's value rather than
			// its parameter.
			digit = 0;
			addDigit(digit);
			lastButtonString = "0";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button1:
			digit = 1;
			addDigit(digit);
			lastButtonString = "1";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button2:
			digit = 2;
			addDigit(digit);
			lastButtonString = "2";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button3:
			digit = 3;
			addDigit(digit);
			lastButtonString = "3";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button4:
			digit = 4;
			addDigit(digit);
			lastButtonString = "4";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button5:
			digit = 5;
			addDigit(digit);
			lastButtonString = "5";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button6:
			digit = 6;
			addDigit(digit);
			lastButtonString = "6";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button7:
			digit = 7;
			addDigit(digit);
			lastButtonString = "7";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button8:
			digit = 8;
			addDigit(digit);
			lastButtonString = "8";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.button9:
			digit = 9;
			addDigit(digit);
			lastButtonString = "9";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.buttonPoint:
			if (lastButtonString.equals("HELP")) {
				getHelp("decimal");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// 10 is the code that addDigit turns into a '.'.
			digit = 10; // decimal point
			addDigit(digit);
			lastButtonString = ".";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.buttonFrac:
			if (lastButtonString.equals("HELP")) {
				getHelp("frac");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// The / is attached to the number before it with no space, so digits that follow
			// complete one fraction token such as 3/4.
			lastButtonString = "/";
			inputData += lastButtonString;
			input.setText(inputTextString + lastButtonString + "   ");
			break;

		// operators
		case R.id.buttonPlus:
			if (lastButtonString.equals("HELP")) {
				getHelp("plus");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			processOp(1);
			lastButtonString = "+";
			input.setText(inputTextString + lastButtonString + "   ");
			break;

		case R.id.buttonMinus:
			if (lastButtonString.equals("HELP")) {
				getHelp("minus");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// After an operand the minus is binary (code 2, spaced); otherwise it becomes a sign
			// on the next number, e.g. × then − then 2 gives the token -2.
			if (lastButtonString == "BACK_NUM" || lastButtonString == "π" || lastButtonString == "e" || lastButtonString == "ANS" || lastButtonString == "=" || lastButtonString == ")" || lastButtonString == "0"
					|| lastButtonString == "1" || lastButtonString == "2" || lastButtonString == "3" || lastButtonString == "4" || lastButtonString == "5" || lastButtonString == "6"
					|| lastButtonString == "7" || lastButtonString == "8" || lastButtonString == "9" || lastButtonString == ".")
				processOp(2);
			else
				inputData += "-";

			lastButtonString = "-";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.buttonMultiplication:
			if (lastButtonString.equals("HELP")) {
				getHelp("multiply");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			processOp(3);
			lastButtonString = "×";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.buttonDivision:
			if (lastButtonString.equals("HELP")) {
				getHelp("divide");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			processOp(4);
			lastButtonString = "÷";
			input.setText(inputTextString + lastButtonString + "   ");
			break;
		case R.id.buttonEqual:
			if (lastButtonString.equals("HELP")) {
				getHelp("equal");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// On an error path the = label stays, so the next key does not add it to the display;
			// on success reset() clears it.
			lastButtonString = "=";
			processOp(100);
			break;

		case R.id.buttonAns:
			if (lastButtonString.equals("HELP")) {
				getHelp("ans");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			// Shows which stored answer is selected without touching inputData; the answer is
			// added only when another key follows.
			lastButtonString = "ANS";

			if (numberOfAnsClicks < numberOfAns)
				result.setText("ANS #" + (numberOfAnsClicks + 1) + " = " + answers[numberOfAnsClicks]);
			else // error
			{
				lastButtonString = "ANS_ERR";
				result.setText("No further answers in memory.");
				numberOfAnsClicks = 0;
			}
			input.setText(inputTextString + lastButtonString + "   ");

			break;

		case R.id.buttonBackspace:
			if (lastButtonString.equals("HELP")) {
				getHelp("backspace");
				lastButtonString = lastButtonStringHelper;
				break;
			}

			processOp(102);

			// Backspace rebuilt inputTextString in processOp, so only that string is shown, with
			// no pending label.
			input.setText(inputTextString + "   ");
			break;

		case R.id.buttonReset:
			if (lastButtonString.equals("HELP")) {
				getHelp("reset");
				lastButtonString = lastButtonStringHelper;
				break;
			} else
				reset();
			break;

		case R.id.buttonHelp:
			if (lastButtonString.equals("HELP")) {
				getHelp("HELP");
				lastButtonString = lastButtonStringHelper;
				break;
			}
			// Saves the pending label so the key after HELP can restore it.
			lastButtonStringHelper = lastButtonString;
			lastButtonString = "HELP";
			result.setText("Press a button.    ");
			break;

		}

		lastButtonId = currentButtonId;
		// Scrolls the input to its right end so the newest entry is visible, and scrolls the
		// result back to its start.
		scrollview1.scrollTo(scrollview1.getChildAt(0).getWidth(), 0);
		scrollview2.scrollTo(0, 0);

	} // onClick

	// removes the last numRemove elements from the space separated input
	private String removeOps(String input, int numRemove) {
		// Splits on runs of spaces and rebuilds the string without the last numRemove tokens, each
		// followed by one space, e.g. "2 × π " with 1 gives "2 × ".
		String[] arr = input.split("[ ]+");
		String s = "";

		for (int i = 0; i < arr.length - numRemove; i++)
			s += arr[i] + " ";

		return s;
	} // removeOps

	// resets all data in the memory
	private void reset() {
		// Clears the expression, the pending label, the bracket counts and both text views, but
		// keeps the answer history and its count, so ANS still works after a reset or after =.
		digit = 0;
		isDigit = false;
		isOperator = true;
		thisOperator = 0;
		lastOperator = 0;
		pastDecimal = 0;
		inputData = "";
		num1 = 0.0;
		num2 = 0.0;
		num2isNeg = false;
		num1 = 0;
		input.setText("");
		result.setText("");

		lastButtonId = -1;
		lastButtonString = "";
		inputTextString = "";
		numOpeningBrackets = 0;
		numClosingBrackets = 0;

		// Gives both scroll views wrap-content width and height.
		ActionMenuView.LayoutParams layout = new ActionMenuView.LayoutParams(ActionMenuView.LayoutParams.WRAP_CONTENT, ActionMenuView.LayoutParams.WRAP_CONTENT);

		scrollview1.setLayoutParams(layout);
		scrollview2.setLayoutParams(layout);

	} // reset

	private void addDigit(int dig) {
		// Appends with no separator, so consecutive digits extend the current number token.
		isOperator = false;

		if (dig != 10) {
			inputData += digit;
		} else {
			inputData += ".";
		}
	} // addDigit

	/**
	 * Codes: 1 +, 2 −, 3 ×, 4 ÷, 5 a power of one half, 6 ^, 7 and 8 brackets, each written as
	 * spaced tokens; 100 evaluates, 101 appends the selected answer and 102 removes the last
	 * token. Every code ends by clearing the per-number state.
	 */
	private void processOp(int op) {

		// Separates the operator from a number typed just before it, since digits carry no
		// trailing space.
		if (inputData.length() > 0) // makes it easier to parse
			inputData += " ";

		isOperator = true;
		thisOperator = op;

		switch (op) {
		case 1:
			inputData += "+ ";
			break;

		case 2:
			inputData += "- ";
			break;

		case 3:
			inputData += "× ";
			break;

		case 4:
			inputData += "÷ ";
			break;

		case 5:
			inputData += "^ 0.5 ";
			isOperator = false;
			break;

		case 6:
			inputData += "^ ";
			break;

		case 7:
			inputData += "( ";
			break;

		case 8:
			inputData += ") ";
			break;

		}

		lastOperator = op;

		if (op == 100) {
			try {
				inputData = inputData.replace(" /", "/"); // remove gap

				// Splitting on runs of spaces means doubled spaces do not create empty tokens.
				String[] parsedInputData = inputData.split("[ ]+");

				boolean fractionsOK = true;

				// A token with both . and / is rejected, and the π and e tokens become their
				// numeric values.
				for (int i = 0; i < parsedInputData.length; i++) {
					if (parsedInputData[i].contains(".") && parsedInputData[i].contains("/"))
						fractionsOK = false;

					if (parsedInputData[i].equals("π"))
						parsedInputData[i] = "" + pi;

					if (parsedInputData[i].equals("e"))
						parsedInputData[i] = "" + expE;
				}

				if (fractionsOK == false)
					result.setText("ERR: Decimals in fractions!");

				// Checked after the fraction test, so an unbalanced expression shows this message
				// even when the fraction test also failed.
				if (numOpeningBrackets != numClosingBrackets)
					result.setText("Unbalance brackets!");
				else if (fractionsOK) {
					// Rebuilt from the tokens, now with constants as numbers, for the breakdown
					// screen.
					inputData = parsedInputData[0];

					for (int i = 1; i < parsedInputData.length; i++)
						inputData += (" " + parsedInputData[i]);

					String res = parseToList(parsedInputData);

					// Runs before reset(), which clears inputData.
					breakDown();

					inputTextString = "("+inputTextString+")";
					lastButtonString = "=";
					input.setText(inputTextString);
					inputData = "( " + inputData + ") ";
					// reset() also empties the result view, so the answer is written after it.
					reset();

					// Decimals print with up to 15 places; text without a '.' is printed through
					// MixedFraction.
					result.setText("= " + rndlNoHTML(res));

					// move all answers into the past for later inspection
					// the oldest answer drops out once all slots are full
					for (int i = Math.min(numberOfAns, answers.length - 1); i > 0; i--)
						answers[i] = answers[i - 1];

					// After the shift, slot 0 takes the newest result; with 100 answers stored the
					// loop started at index 99, so the oldest entry was overwritten and the count
					// stays at 100.
					answers[0] = res;
					if (numberOfAns < answers.length)
						numberOfAns++;
				}

			} catch (Exception e) {
				// Any failure while parsing or evaluating ends here, such as a missing operand or
				// a token that does not parse as a number.
				result.setText("ERROR!");
			}
		}

		if (op == 101) // append the selected "memory" answer to the input
		{
			// Uses the selection index before onClick sets it back to 0 right after this call.
			inputData += answers[numberOfAnsClicks] + " ";
		}

		if (op == 102) // remove the last element of the input
		{
			try {
				// Removes the last whole token, so a multi-digit number is erased at once, and
				// undoes the bracket count when that token was a bracket.
				String[] inputSplit = inputData.split("[ ]+");
				if (inputSplit[inputSplit.length - 1].equals("("))
					numOpeningBrackets--;
				if (inputSplit[inputSplit.length - 1].equals(")"))
					numClosingBrackets--;
				inputData = "";
				inputTextString = "";

				// Rebuilds both strings from the remaining tokens; the display keeps a space only
				// after function names, matching how those keys showed them.
				for (int i = 0; i < inputSplit.length - 1; i++) {
					inputData += (inputSplit[i] + " ");

					// extra space for functions
					if (inputSplit[i].equals("cos") || inputSplit[i].equals("sin") || inputSplit[i].equals("tan") || inputSplit[i].equals("acos") || inputSplit[i].equals("asin")
							|| inputSplit[i].equals("atan") || inputSplit[i].equals("exp") || inputSplit[i].equals("ln"))
						inputTextString += (inputSplit[i] + " ");
					else
						inputTextString += inputSplit[i];
				}
				// Records whether the new last token is an operand, which decides the meaning of
				// the next minus or bracket key; with one token or none the index is -1, and the
				// exception lands in the catch, which resets everything.
				if (isNumeric(inputSplit[inputSplit.length - 2]))
					lastButtonString = "BACK_NUM";
				else
					lastButtonString = "BACK_OP";
			} catch (Exception e) {
				reset(); // clear
			}
		}

		digit = 0;
		isDigit = false;
		isOperator = true;
		pastDecimal = 0;
		num2 = 0;
		num2isNeg = false;

	} // processOp

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle actionbar item clicks here. The action bar will
		// automatically handle clicks on the home/up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Consumes the settings item without further action; other items go to the default
		// handling.
		return (id == R.id.action_settings) || super.onOptionsItemSelected(item);
	}

	// reduces the n to 3 decimal places
	private String rnd(String n) {
		// Prints decimal text with up to 3 places, or π or e when the text equals those constants
		// exactly; text without a '.' is printed as a fraction.
		String s;
		if (n.contains(".")) {
			if (n.equals("" + pi))
				s = "π";
			else if (n.equals("" + expE))
				s = "e";
			else
				s = df.format(Double.parseDouble(n));

		} else {
			MixedFraction fraction = new MixedFraction();
			fraction.setFrac(n);
			s = fraction.printMF();
		}

		return s;
	}

	// reduces the n to many decimal places and uses any pi or e present
	private String rndl(String n) {
		// Same as rnd but with up to 15 decimal places.
		String s;
		if (n.contains(".")) {
			if (n.equals("" + pi))
				s = "π";
			else if (n.equals("" + expE))
				s = "e";
			else
				s = dfl.format(Double.parseDouble(n));

		} else {
			MixedFraction fraction = new MixedFraction();
			fraction.setFrac(n);
			s = fraction.printMF();
		}

		return s;
	}

	// reduces the n to many decimal places with no pi/e used
	private String rndlNoHTML(String n) {
		// Like rndl but never substitutes π or e, and prints fractions through printMFnoHTML.
		String s;
		if (n.contains("."))
			s = dfl.format(Double.parseDouble(n));
		else {
			MixedFraction fraction = new MixedFraction();
			fraction.setFrac(n);
			s = fraction.printMFnoHTML();
		}

		return s;
	}

	// reduces the n to many decimal places witout any pi/e used
	private String rndlNoConsts(String n) {
		// Like rndl but without the π and e substitution.
		String s;
		if (n.contains("."))
			s = dfl.format(Double.parseDouble(n));
		else {
			MixedFraction fraction = new MixedFraction();
			fraction.setFrac(n);
			s = fraction.printMF();
		}

		return s;
	}

	// no decimal formating
	@SuppressWarnings("unused")
	private String rndlRaw(String n) {
		// Gives the double's own text, or MixedFraction's toString for fraction text.
		String s;
		if (n.contains("."))
			s = "" + Double.parseDouble(n);
		else {
			MixedFraction fraction = new MixedFraction();
			fraction.setFrac(n);
			s = fraction.toString();
		}

		return s;
	}

	/**
	 * True when the text parses as a double or, if it contains /, as a fraction; only
	 * NumberFormatException counts as not numeric, so other exceptions reach the caller.
	 */
	public static boolean isNumeric(String text) {
		boolean found = false;
		try {
			if (text.contains("/")) // contains a fraction
			{
				MixedFraction mixedFraction = new MixedFraction();
				mixedFraction.setFrac(text);
				mixedFraction.decimal().doubleValue(); // will exception if char
			} else
				Double.parseDouble(text);

			found = true;
		} catch (NumberFormatException nfe) {
		}
		return found;
	}

	public void breakDown()
	{
		// Opens Breakdown with the tokenised expression under INPUT_DATA.
		Intent intent = new Intent(this, Breakdown.class);
		intent.putExtra("INPUT_DATA", inputData);
		startActivity(intent);
	}
	
	public void getHelp(String buttonName) {
		// The key pressed before HELP is already on the input line; its label is restored after
		// the help, so the next key would add it again.
		if (inputTextString.endsWith(lastButtonStringHelper))
			inputTextString = inputTextString.substring(0, inputTextString.length() - lastButtonStringHelper.length());

		// HELP pressed twice opens the Help screen. Any other key shows a dialog built from string
		// resources named help_description_ and help_buttonText_ plus the key's name, so each name
		// passed in needs both resources.
		if (buttonName.equals("HELP"))
			startActivity(new Intent(MainActivity.this, Help.class));
		else {
			AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
			String description = "help_description_" + buttonName;
			String buttonText = "help_buttonText_" + buttonName;

			int idDescription = getResources().getIdentifier(description, "string", getPackageName());
			int idText = getResources().getIdentifier(buttonText, "string", getPackageName());

			helpBuilder.setMessage(getResources().getText(idDescription)).setTitle("Button: " + getResources().getText(idText));

			AlertDialog helpDialog = helpBuilder.create();

			helpDialog.show();
		}
	}

} // main
