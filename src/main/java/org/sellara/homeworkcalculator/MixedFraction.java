/*
 * Represents a signed rational number as a whole part, numerator and denominator held in
 * BigInteger, parses it from slash-separated text, and does addition, subtraction, multiplication,
 * division and integer powers. Each operation turns its operands into improper fractions with
 * unMix, builds the result in a fresh instance, and reduces it to mixed form with simplify. Each
 * operation also appends a worked solution to the breakdown of the instance it was called on. In
 * the breakdown, '#' separates steps, a leading '=' marks a step to be joined with " = ", and '@'
 * brackets an explanatory note; breakdownCleanUp turns this into display text.
 */
package org.sellara.homeworkcalculator;

import java.math.BigInteger;

public class MixedFraction {

	int fracType = 0; //INTEGER : 0 = INT, 1 = FRAC, 2 = MIX
	
	// A negative prefix carries the sign of the whole value: -1 1/2 is prefi -1, numer 1.
	BigInteger prefi = BigInteger.ZERO;
	/**
	 * After simplify this is negative only when prefi is zero, for example -1/2.
	 */
	BigInteger numer;
	/**
	 * After simplify this is always positive.
	 */
	BigInteger denom;
	
	/**
	 * Grows across calls on the same instance; each cleanup keeps the earlier text as its first
	 * segment.
	 */
	String breakdown = "";
	
	//---------Methods----------
	
	//Set Fraction
	void setFrac(String in) {
		
		// The pattern treats a run of slashes as one separator, so "3//4" splits like "3/4".
		String[] temp = in.split("[/]+");
		
		// Every exception is swallowed. Input that fits none of the three shapes leaves all fields
		// and fracType unchanged, so on a fresh instance numer and denom stay null.
		try {
			//Integer Check
			if(temp.length == 1 && isInteger(temp[0])) {
				fracType = 0;
				// "-5" gives prefi -5, numer 0, denom 1.
				this.prefi = new BigInteger(temp[0]);
				this.numer = BigInteger.ZERO;
				this.denom = BigInteger.ONE;
			}
			
			if(temp.length == 2) {
				if(isInteger(temp[0]) && isInteger(temp[1])) { // Fractional Check
					fracType = 1;
					this.prefi = BigInteger.ZERO;
					this.numer = new BigInteger(temp[0]);
					this.denom = new BigInteger(temp[1]);
				}
			} else {
				if(temp.length == 3 && isInteger(temp[0]) && isInteger(temp[1]) && isInteger(temp[2])) { // Mixed Fraction Check 
					fracType = 2;
					// "-1/1/2" reads as minus one and a half under the prefix-sign convention.
					this.prefi = new BigInteger(temp[0]);
					this.numer = new BigInteger(temp[1]);
					this.denom = new BigInteger(temp[2]);
				}
			}
		} catch(Exception e) {}
		
	}
	
	//Simplify Fraction
	void simplify() {
		//GCD Calc & plus/minus adjustment			
		BigInteger gcd = this.numer.gcd(this.denom);
		// The sign is taken from decimal() before the fields are rewritten, because the abs calls
		// below drop it.
		boolean isNegative;
		
		//Warning signage
		if(this.decimal() < 0) {
			isNegative = true;
		} else {
			isNegative = false;
		}
		this.numer = this.numer.divide(gcd);
		this.denom = this.denom.divide(gcd);
		// prefi is still the original whole part here, but numer and denom were divided by the
		// same gcd, so the value is kept.
		this.numer = improperNumer();
		this.numer = this.numer.abs();
		this.denom = this.denom.abs();
		// Trace for -7/2: 7 and 2 after abs give prefi 3, numer 1, and the sign restore below
		// makes it -3 1/2.
		this.prefi = this.numer.divide(this.denom);
		this.numer = this.numer.mod(this.denom);
		//Replacing negative sign with correct amount of minus signs
		if(isNegative) {
			// With no whole part the sign moves onto numer, so -1/2 stays -1/2 instead of becoming
			// -0 1/2.
			if(this.prefi.equals(BigInteger.ZERO)){
				this.numer = this.numer.negate();
			} else {
				this.prefi = this.prefi.negate();
			}
		}
	}
	
	//Print Fraction Simple
	String simpleFraction() {
		return this.numer + "/" + this.denom;
	}

	String mixedFraction() {
		return "";
	}
	
	//Convert to Decimal
	Double decimal() {
	
		return improperNumer().doubleValue() / this.denom.doubleValue();
	}
	
	//Is Integer?
	boolean isInteger(String in) {
		boolean isInt = false;
		try {
			new BigInteger(in);
			isInt = true;
		} catch(Exception e) {}
		return isInt;
	}
	
	//Is Number (Decimal)?
	boolean isNumber(String in) {
		boolean isNum = false;
		try {
			Double.parseDouble(in);
			isNum = true;
		} catch(Exception e) {}
		return isNum;
	}

	//Print
	String printMF() {
		// When denom is 1 the value is prefi + numer in either storage form, so an unsimplified
		// 5/1 prints as 5.
		if(this.denom.equals(BigInteger.ONE)) {
			return "" + (this.prefi.add(this.numer));
		}
		
		if(this.prefi.equals(BigInteger.ZERO)) {
			return "<sup><small>"+this.numer+"</small></sup>/<sub><small>"+this.denom +"</small></sub>";
		}
		
		return this.prefi + " " + "<sup><small>"+this.numer+"</small></sup>/<sub><small>"+this.denom +"</small></sub>";
	}
	
	//Print unparsedHTML
	String printMFnoHTML() {
		if(this.denom.equals(BigInteger.ONE)) {
			return "" + (this.prefi.add(this.numer));
		}
		
		if(this.prefi.equals(BigInteger.ZERO)) {
			return this.numer + "/" + this.denom;
		}
		
		return this.prefi + " " + this.numer + "/" + this.denom;
	}
	
	//toString
	String toStringMF() {
		if(this.numer.equals(BigInteger.ZERO)) {
			return "" + this.prefi;
		}
		
		if(this.prefi.equals(BigInteger.ZERO)) {
			return this.numer + "/" + this.denom;
		}
		
		// This whole/num/den form is the mixed shape that setFrac parses.
		return this.prefi + "/" + this.numer + "/" + this.denom; 
	}
	
	//Numerator of the whole value over denom; a negative prefix carries the sign
	BigInteger improperNumer() {
		// Trace for -1 1/2: -1×2 + (-1) = -3, that is -3/2.
		return this.prefi.multiply(this.denom).add(this.prefi.signum() < 0 ? this.numer.negate() : this.numer);
	}
	
	//UnMix
	void unMix() {
		this.numer = improperNumer();
		this.prefi = BigInteger.ZERO;
		// Moves a sign off the denominator, which division can leave there.
		this.rectify();
	}
	
	//Is it simplifiable
	boolean simplifiable() {
		// Copying references is enough because BigInteger is immutable and simplify only reassigns
		// fields. For example 2/4 becomes 1/2, so this returns true, while 1/2 returns false.
		MixedFraction simplifiable = new MixedFraction();
		simplifiable.prefi = this.prefi;
		simplifiable.numer = this.numer;
		simplifiable.denom = this.denom;
		simplifiable.simplify();
		return (!simplifiable.prefi.equals(this.prefi) || !simplifiable.numer.equals(this.numer) || !simplifiable.denom.equals(this.denom));
	}
	
	//Calculation functions
	
	MixedFraction powerMF(BigInteger expo) {
		
		MixedFraction out = new MixedFraction();
		// intValue keeps only the low 32 bits of expo. BigInteger.pow throws ArithmeticException
		// for a negative exponent.
		int b = expo.intValue();
		
		breakdown += printMF() + " ^ " + b; 
		// Unlike the other operations this converts the receiver itself, so it is left as an
		// improper fraction.
		this.unMix();
		
		if(!this.denom.equals(BigInteger.ONE)) {
			breakdown += "#=" + printMF() + " ^ " + b;
			breakdown += "#@" + "<br>COMMENT" + "The numerator and the denominator are both raised to the power of " + b + "<br>@";
		}
		
		this.rectify();
		
		// Trace for (1 1/2)^2: 3/2 gives 9/4, which simplify turns into 2 1/4.
		out.numer = (this.numer).pow(b);
		out.denom = (this.denom).pow(b);
		
		// simpl keeps the unreduced result, so both forms are printed only when reducing changed
		// the output.
		MixedFraction simpl = new MixedFraction();
		simpl.copyMF(out);
		out.simplify();
		
		if(simpl.printMF().equals(out.printMF())) {
			breakdown += "#=" + out.printMF();
		} else {
			breakdown += "#=" + simpl.printMF() + "#=" + out.printMF();
		}
		
		breakdownCleanUp();
		
		return out;
	}
	
	MixedFraction multiplyMF(MixedFraction b) {
		
		MixedFraction out = new MixedFraction();
		MixedFraction a = new MixedFraction();
		// The copy keeps this in mixed form. The argument b is converted in place by b.unMix, so
		// the caller sees it change.
		a.copyMF(this);
		
		String operatorStr = "×";
		
		breakdown += a.printMF() + " " + operatorStr + " " + b.printMF(); 
		a.unMix();
		b.unMix();
		
		// The extra line only adds content when a mixed number was converted, for example 1 1/2 to
		// 3/2; otherwise cleanup drops it as a repeat.
		if(!a.denom.equals(BigInteger.ONE) && !b.denom.equals(BigInteger.ONE)) {
			breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF();
			breakdown += "#@" + "<br>COMMENT" + "Numerator 1 " + operatorStr + " numerator 2 and denominator 1 " + operatorStr + " denominator 2<br>@";
		}
		
		// Trace for 1/2 × 2/3: 2/6, shown as 2/6 = 1/3.
		out.numer = (a.numer).multiply(b.numer);
		out.denom = (a.denom).multiply(b.denom);
		
		MixedFraction simpl = new MixedFraction();
		simpl.copyMF(out);
		out.simplify();
		
		if(simpl.printMF().equals(out.printMF())) {
			breakdown += "#=" + out.printMF();
		} else {
			breakdown += "#=" + simpl.printMF() + "#=" + out.printMF();
		}
		
		breakdownCleanUp();
		
		return out;
	}
	
	MixedFraction divideMF(MixedFraction b) {
		
		MixedFraction out = new MixedFraction();
		MixedFraction a = new MixedFraction();
		a.copyMF(this);
		
		String operatorStr = "÷";
		
		breakdown += a.printMF() + " " + operatorStr + " " + b.printMF(); 
		a.unMix();
		b.unMix();
		
		if(!a.denom.equals(BigInteger.ONE) && !b.denom.equals(BigInteger.ONE)) {
			// Shows the divisor's reciprocal by swapping b.denom and b.numer in the printout.
			breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF() + "#=" + a.printMF() + " " + "\u00D7" + " " + "<sup><small>" + b.denom + "</small></sup>/<sub><small>" + b.numer + "</small></sub>";
			breakdown += "#@" + "<br>COMMENT" + "Numerator 1 " + operatorStr + " denominator 2 and denominator 1 " + operatorStr + " numerator 2<br>Dividing by a fractions is the same as multiplying by the <i>inverse</i> of that fraction. ";
			breakdown += "In an inverse fraction the numerator (\"top\") becomes the denominator (\"bottom\") and the denominator becomes the numerator.<br>@";
		}
		
		// Trace for 1/2 ÷ 3/4: 1×4 over 2×3 gives 4/6, which becomes 2/3. A negative b.numer makes
		// the denominator negative; simplify moves that sign using decimal().
		out.numer = (a.numer).multiply(b.denom);
		out.denom = (a.denom).multiply(b.numer);
		
		MixedFraction simpl = new MixedFraction();
		simpl.copyMF(out);
		out.simplify();
		
		if(simpl.printMF().equals(out.printMF())) {
			breakdown += "#=" + out.printMF();
		} else {
			breakdown += "#=" + simpl.printMF() + "#=" + out.printMF();
		}
		
		breakdownCleanUp();
		
		return out;
	}
	
	MixedFraction addMF(MixedFraction b) {
		
		MixedFraction out = new MixedFraction();
		MixedFraction a = new MixedFraction();
		a.copyMF(this);
		
		// Tested before unMix. A whole operand skips printing the rewritten common-denominator
		// step.
		boolean AorBisInteger = false;
		if(a.isBigInteger() || b.isBigInteger()) {
			AorBisInteger = true;
		}
		
		String operatorStr = "+";
		
		breakdown += a.printMF() + " " + operatorStr + " " + b.printMF(); 
		a.unMix();
		b.unMix();
		
		if(!a.denom.equals(BigInteger.ONE) && !b.denom.equals(BigInteger.ONE)) {
			breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF();
			breakdown += "#@" + "<br>COMMENT" + "You can only add fractions if they have the same denominator. A common denominator means that it can be divided by either of the fractions' denominators without a remainder. If you multiply the first fraction's numerator and denominator by the second fraction's denominator and vice-versa you find a common denominator. There may even be a smaller common denominator.<br>@";
		}
		
		/*
		|	GCD			|	|===|
		|	Common 		|	|===|
		|	Denominator	|	|===|
		*/
		
		BigInteger gcdFactor = (a.denom).gcd(b.denom);
		
		// With coprime denominators their product is the common denominator.
		if(gcdFactor.equals(BigInteger.ONE)) {
			
			a.numer = (a.numer).multiply(b.denom);
			b.numer = (b.numer).multiply(a.denom);
			
			out.numer = (a.numer).add(b.numer);
			out.denom = (a.denom).multiply(b.denom);
			
			// Only updated so the printed step shows both fractions over the common denominator.
			a.denom = out.denom;
			b.denom = out.denom;
			
			if(!AorBisInteger) {
				breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF();
			}
			
		} else {
			
			// Builds the least common denominator. For 1/4 + 1/6 with gcd 2: 6/2=3 and 4/2=2 over
			// 24/2=12, so 3/12 + 2/12 = 5/12.
			a.numer = (a.numer).multiply(b.denom);
			b.numer = (b.numer).multiply(a.denom);
			// Must follow the line above, which still needs the original b.denom.
			b.denom = (b.denom).multiply(a.denom);
			
			a.numer = (a.numer).divide(gcdFactor);
			b.numer = (b.numer).divide(gcdFactor);
			b.denom = (b.denom).divide(gcdFactor);
			
			a.denom = b.denom;
			
			if(!AorBisInteger) {
				breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF();
			}
			
			out.numer = (a.numer).add(b.numer);
			out.denom = a.denom;
			
		}
		
		MixedFraction simpl = new MixedFraction();
		simpl.copyMF(out);
		out.simplify();
		
		if(simpl.printMF().equals(out.printMF())) {
			breakdown += "#=" + out.printMF();
		} else {
			breakdown += "#=" + simpl.printMF() + "#=" + out.printMF();
		}
		
		breakdownCleanUp();
		
		return out;
		
	}
	
	/**
	 * Same steps as addMF with subtract: 1/2 − 1/3 becomes 3/6 − 2/6 = 1/6.
	 */
	MixedFraction subtractMF(MixedFraction b) {
		
		MixedFraction out = new MixedFraction();
		MixedFraction a = new MixedFraction();
		a.copyMF(this);
		
		boolean AorBisInteger = false;
		if(a.isBigInteger() || b.isBigInteger()) {
			AorBisInteger = true;
		}
		
		String operatorStr = "−";
		
		breakdown += a.printMF() + " " + operatorStr + " " + b.printMF(); 
		a.unMix();
		b.unMix();
		
		if(!a.denom.equals(BigInteger.ONE) && !b.denom.equals(BigInteger.ONE)) {
			breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF();
			breakdown += "#@" + "<br>COMMENT" + "You can only subtract fractions if they have the same denominator. A common denominator means that it can be divided by either of the fractions' denominators without a remainder. If you multiply the first fraction's numerator and denominator by the second fraction's denominator and vice-versa you find a common denominator. There may even be a smaller common denominator.<br>@";
		}
		
		/*
		|	GCD			|	|===|
		|	Common 		|	|===|
		|	Denominator	|	|===|
		*/
		
		BigInteger gcdFactor = (a.denom).gcd(b.denom);
		
		if(gcdFactor.equals(BigInteger.ONE)) {
			
			a.numer = (a.numer).multiply(b.denom);
			b.numer = (b.numer).multiply(a.denom);
			
			out.numer = (a.numer).subtract(b.numer);
			out.denom = (a.denom).multiply(b.denom);
			
			a.denom = out.denom;
			b.denom = out.denom;
			
			if(!AorBisInteger) {
				breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF();
			}
			
		} else {
			
			a.numer = (a.numer).multiply(b.denom);
			b.numer = (b.numer).multiply(a.denom);
			b.denom = (b.denom).multiply(a.denom);
			
			a.numer = (a.numer).divide(gcdFactor);
			b.numer = (b.numer).divide(gcdFactor);
			b.denom = (b.denom).divide(gcdFactor);
			
			a.denom = b.denom;
			
			if(!AorBisInteger) {
				breakdown += "#=" + a.printMF() + " " + operatorStr + " " + b.printMF();
			}
			
			out.numer = (a.numer).subtract(b.numer);
			out.denom = a.denom;
			
		}
		
		MixedFraction simpl = new MixedFraction();
		simpl.copyMF(out);
		out.simplify();
		
		if(simpl.printMF().equals(out.printMF())) {
			breakdown += "#=" + out.printMF();
		} else {
			breakdown += "#=" + simpl.printMF() + "#=" + out.printMF();
		}
		
		breakdownCleanUp();
		
		return out;
		
	}
	
	
	//Process Results
	
	//Negatives in denominator
	void rectify() {
		// For example 1/-2 becomes -1/2.
		if( this.denom.signum() == -1 ) {
			this.numer = this.numer.negate();
			this.denom = this.denom.negate();
		}
	}
	
	boolean isBigInteger() {
		// True when there is no fractional part, so the value is prefi alone; denom is not
		// checked.
		return (this.numer).equals(BigInteger.ZERO);
	}
	
	//Has both an integer part and a fractional part
	boolean isMixed() {
		return !this.prefi.equals(BigInteger.ZERO) && !this.numer.equals(BigInteger.ZERO);
	}
	
	void copyMF(MixedFraction mf) {
		// Shares the immutable BigInteger references; fracType and breakdown are not copied.
		this.prefi = mf.prefi;
		this.numer = mf.numer;
		this.denom = mf.denom;
	}
	
	//Improve Breakdown
	void breakdownCleanUp() {
		// Removes repeated steps. Each '#'-separated segment is kept only if no earlier segment
		// equals it once the '=' signs are removed, and kept steps that had '=' are joined with "
		// = ".
		String[] arr = this.breakdown.split("[#]+");
		
		// The first segment also holds any text left by earlier cleanups, which contains no '#'.
		this.breakdown = arr[0];
		for(int i = 1; i < arr.length;i++) {
			boolean isUnique = true;
			boolean equalSign = false;
			
			if(arr[i].contains("=")) {
				// Removes every '='. Earlier segments were already stripped in place, so "=x" is
				// caught as a repeat of "x".
				arr[i] = arr[i].replace("=", "");
				equalSign = true;
			}
			
			for(int j = 0; j < i;j++) {
				if (arr[j].equals(arr[i])) {
					isUnique = false;
				}
			}
			if(isUnique) {
				if(equalSign) {
					this.breakdown += (" = ");
				}
				this.breakdown += arr[i];
			}
		}
		
	}

}
