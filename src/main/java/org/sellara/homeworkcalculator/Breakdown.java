/*
 * Shows a step-by-step evaluation of an arithmetic expression that arrives in the launching intent
 * as space-separated tokens. parseToList reduces the token array in passes. Brackets are solved by
 * recursion, then powers and one-number functions from right to left, then × and ÷, then + and −,
 * both from left to right. calcAtomic computes each single step, either with exact MixedFraction
 * arithmetic or with doubles. While it works, it appends step lines and hints to the shared
 * breakOut string using '@', COMMENT and BOLD_FACE markers. printBreakdown resets that state, runs
 * the evaluation, turns the marked segments into styled HTML in tvOutString and loads it into a
 * WebView; the hints button reruns it with hint segments shown or hidden.
 */
package org.sellara.homeworkcalculator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * All evaluation state lives in instance fields, so printBreakdown must clear breakOut,
 * bracketCount and tvOutString before each run.
 */
public class Breakdown extends ActionBarActivity {

    /**
     * Shows the rounded input expression and the final answer on one line.
     */
    TextView tvIn;
    WebView viewBreakdown;

    /**
     * Compared as strings in rnd and rndl: a token equal to Double.toString(Math.PI),
     * "3.141592653589793", prints as π, and one equal to the string of Math.exp(1) prints as e.
     */
    final double  pi = Math.PI;
    final double  expE = Math.exp(1);
    /**
     * Debug trace, appended to only when the local verbose flag in parseToList is true.
     */
    String outString = "";
    /**
     * Step text built by parseToList and calcAtomic. '@' separates segments, a segment containing
     * COMMENT is a hint rendered only with showHints, and BOLD_FACE inside a segment makes it
     * bold.
     */
    String breakOut = "";
    /**
     * Nesting level of the bracket being solved: -1 outside all brackets, 0 for an outermost one;
     * each level adds one indentStep.
     */
    int bracketDepth = -1;
    /**
     * Counts every "(" met during one run; the first one triggers the one-time "Solve all
     * brackets" hint. Reset to 0 only by printBreakdown.
     */
    int bracketCount = 0;
    /**
     * Prefix for step lines inside brackets, rebuilt from bracketDepth when a bracket opens and
     * when it closes.
     */
    String indent = "";
    /**
     * Non-breaking spaces, so the indentation is not collapsed by HTML whitespace rules in the
     * WebView.
     */
    String indentStep = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    String tvInString = "";
    /**
     * HTML body assembled by appendColoredSizedTextHTML and cleared at the start of each
     * printBreakdown.
     */
    String tvOutString = "";
    /**
     * The expression from the INPUT_DATA extra, such as "2 × ( 3 + 4 )"; every number, operator
     * and bracket must be its own space-separated token for parseToList to find it.
     */
    String inputData = "";
    /**
     * Set by calcAtomic when a step used exact MixedFraction arithmetic; that step's text is then
     * MixedFraction's own breakdown, so callers skip their generic "a op b = c" line.
     */
    boolean fractionOperation = false;
    /**
     * Toggled by the hints button; only decides whether COMMENT segments are rendered.
     */
    boolean showHints = false;


    /**
     * Grouped thousands with at most 3 fraction digits here and 15 in dfl; 1234.56789 prints as
     * "1,234.568" with df and "1,234.56789" with dfl.
     */
    DecimalFormat df = new DecimalFormat("#,###.###");
    DecimalFormat dfl = new DecimalFormat("#,###.###############");
    /**
     * Formats one numeric token for display. A token with "." is a decimal: exact matches of π or
     * e become their symbols, others go through df. A token without "." goes to MixedFraction, so
     * integers and fractions such as "3/4" are printed by printMF.
     */
    private String rnd(String n){
        String answ = "";
        if(n.contains(".")){  //Did original input contain a floating point "."?
            if(n.equals(""+pi)){
                answ = "\u03c0";
            }
            else {
                if(n.equals("" + expE)){
                    answ = "e";
                }
                else {
                    answ = df.format(Double.parseDouble(n));
                }
            }
        }
        else {
            MixedFraction F = new MixedFraction();
            F.setFrac(n);
            answ = F.printMF();
        }
            return answ;
    }
    /**
     * Same as rnd, but decimals keep up to 15 fraction digits through dfl.
     */
    private String rndl(String n){
        String answ = "";
        if(n.contains(".")){  //Did original input contain a floating point "."?
            if(n.equals(""+pi)){
                answ = "\u03c0";
            }
            else {
                if(n.equals("" + expE)){
                    answ = "e";
                }
                else {
                    answ = dfl.format(Double.parseDouble(n));
                }
            }
        }
        else {
            MixedFraction F = new MixedFraction();
            F.setFrac(n);
            answ = F.printMF();
        }
        return answ;
    }
    /**
     * Like rndl, but never substitutes π or e, so the answer in tvIn and in the result block is
     * always shown as digits.
     */
    private String rndlNoConsts(String n){
        String answ = "";
        if(n.contains(".")){  //Did original input contain a floating point "."?
                answ = dfl.format(Double.parseDouble(n));
        }
        else {
            MixedFraction F = new MixedFraction();
            F.setFrac(n);
            answ = F.printMF();
        }
        return answ;
    }

    /**
     * Opens the Help activity; bound to the PEMDAS help button.
     */
    public void getHelp() {
        Intent intent= new Intent(this, Help.class);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakdown);
        Intent intent = getIntent();
        // printBreakdown splits inputData before its try block, so this extra must be present when
        // the activity starts.
        inputData =  intent.getStringExtra("INPUT_DATA");
        tvIn = (TextView)findViewById(R.id.inputBreakdown);
        viewBreakdown = (WebView) findViewById(R.id.outputBreakdownWebView);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The second banner requests an ad on only about 30% of launches, decided by one
        // Math.random() draw per onCreate.
        AdView mAdView2 = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        if(Math.random()< 0.3)
        mAdView2.loadAd(adRequest2);


        Button butHelp = (Button) findViewById(R.id.buttonHelpPEMDAS);
        Button butHints = (Button) findViewById(R.id.buttonHints);
        butHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHelp();
            }
        });
        // Flips showHints and rebuilds everything, including the evaluation, because hint
        // visibility is decided while the HTML is generated, not inside the page.
        butHints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showHints)
                    showHints = false;
                else
                    showHints = true;
                printBreakdown();
                viewBreakdown.reload();
            }
        });
        printBreakdown();

    }

    /**
     * Rebuilds both views from inputData. It writes the problem line and the bracket question into
     * breakOut, then evaluates a fresh token array with parseToList, which appends every step. It
     * sets tvIn to the rounded input plus the answer, renders breakOut segment by segment as HTML,
     * and adds the final answer block.
     */
    public void printBreakdown(){

        breakOut = "";
        bracketCount = 0;
        // Each marker group ends with "@" so the following text starts a new segment; "COMMENT"
        // makes this segment a hint.
        breakOut = breakOut+"COMMENT"+"Here is our problem:<br>"+"@";
        tvOutString = "";
        String[] parsedInput = inputData.split("[ ]+");
        // The arrow stays a plain segment, and the expression after "@BOLD_FACE" forms a separate
        // bold segment.
        breakOut = breakOut+"\u2192 "+"@BOLD_FACE";
        for(int i = 0;i < parsedInput.length;i++){
            //Print numbers rounded, keep operators as they are
            if(isNumeric(parsedInput[i]))
                breakOut = breakOut+rnd(parsedInput[i])+" ";
            else
                breakOut = breakOut+parsedInput[i]+" ";

        }
        breakOut = breakOut+"=?<br><br>"+"@";

        // The bracket question and its Yes/No answer stay in this same COMMENT segment, because no
        // "@" follows them.
        breakOut = breakOut+"@"+"COMMENT"+"Let's break it all down.<br>"+"Are there any brackets? ";
        if (inputData.contains("(")){
            breakOut = breakOut+"Yes. <br>";
        }else
            breakOut = breakOut+"No. <br>";

        parsedInput = inputData.split("[ ]+");

        // The display string is built from this array before parseToList runs, because that call
        // overwrites and shifts the array's entries in place.
        String tvPrintString = "";
        for(int i = 0; i < parsedInput.length;i++){
            //Print numbers rounded, keep operators as they are
            if(isNumeric(parsedInput[i]))
                tvPrintString = tvPrintString+rnd(parsedInput[i])+" ";
            else
                tvPrintString = tvPrintString+parsedInput[i]+" ";

        }

        // Any exception from evaluation or rendering, such as an operator with no left operand,
        // skips every view update that follows it.
        try {

            String fractAnsw = parseToList(parsedInput);
                tvIn.setTextSize(20);
                tvIn.setText(Html.fromHtml(tvPrintString + " = " + rndlNoConsts(fractAnsw)));


            String [] breakOutWords={""};
            // Splitting on runs of '@' means adjacent markers such as "@@" produce no empty
            // segments between them.
            breakOutWords = breakOut.split("[@]+");
            Boolean firstOut = false;
            String colorText = "white";
            String colorComment = "yellow";
            // Text segments are drawn white at size 20. Hint segments lose their COMMENT marker
            // and are drawn yellow at size 12, and only when showHints is set.
            for(int i = 0;i < breakOutWords.length;i++){
                if (breakOutWords[i].contains("COMMENT") == false){
                    appendColoredSizedTextHTML(tvOutString, breakOutWords[i], colorText, 20);
                    firstOut = true;
                }else{
                    if(showHints) {
                        appendColoredSizedTextHTML(tvOutString, breakOutWords[i].replace("COMMENT", ""), colorComment, 12);
                    }
                    firstOut = false;
                }
            }

            appendColoredSizedTextHTML(tvOutString,"<br>That's our answer!<br>", colorComment, 12);
            // A "/" in the answer means it is an exact fraction. It is then shown three ways:
            // printMF of an unMix-ed copy, the fraction through rndlNoConsts, and its decimal
            // value. Any other answer is shown once.
            if(fractAnsw.contains("/") ==true) {
                MixedFraction afracTV = new MixedFraction();
                MixedFraction afracmixedTV = new MixedFraction();
                afracTV.setFrac(fractAnsw);
                afracmixedTV.copyMF(afracTV);
                afracmixedTV.unMix();
                String res = "  " + afracmixedTV.printMF() + "<br> = " + rndlNoConsts(fractAnsw) + "<br> = " + rndlNoConsts("" + afracTV.decimal())+"<br>";
                appendColoredSizedTextHTML(tvOutString, res, colorText, 30);
            }
            else {
                appendColoredSizedTextHTML(tvOutString, "  " + rndlNoConsts(fractAnsw)+"<br>", colorText, 30);
            }
            // The arrow, ×, ÷, minus sign, π and √ are replaced by numeric character references,
            // so the page handed to loadData carries these symbols as ASCII text.
            tvOutString = tvOutString.replace("\u2192","&#x2192");
            tvOutString = tvOutString.replace("\u00d7","&#xD7");
            tvOutString = tvOutString.replace("\u00f7","&#xF7");
            tvOutString = tvOutString.replace("\u2212","&#x2212");
            tvOutString = tvOutString.replace("\u03c0","&#x03C0");
            tvOutString = tvOutString.replace("\u221a","&#x221a");

            // Loading about:blank first clears the previous page before the new HTML is loaded.
            viewBreakdown.loadUrl("about:blank");
            viewBreakdown.loadData("<html> <body style=\"background-color: #26272c\"> "+tvOutString+" </body> </html>", "text/html", "utf-8");
        }catch (Exception e){
            // Unparsable input: leave the views as they are
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.breakdown, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends text to a TextView and colors only the appended range, found from the text length
     * before and after the append. The cast requires the view's text to be Spannable. BOLD_FACE is
     * stripped and bolds the range, as in the HTML variant.
     */
    static public void appendColoredText(TextView tv, String text, int color) {
        Boolean bold = false;
        if(text.contains("BOLD_FACE")) {
            text = text.replace("BOLD_FACE", "");
            bold = true;
        }
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();

        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
        if(bold)
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
    }

    /**
     * Same as appendColoredText, plus an AbsoluteSizeSpan whose size is in dip because its second
     * argument is true.
     */
    static public void appendColoredSizedText(TextView tv, String text, int color, int size) {
        Boolean bold = false;
        if(text.contains("BOLD_FACE")) {
            text = text.replace("BOLD_FACE", "");
            bold = true;
        }
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();


        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
        spannableText.setSpan(new AbsoluteSizeSpan(size,true),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(bold)
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
    }
    /**
     * The collective argument is not read. Output always goes to the tvOutString field. The
     * BOLD_FACE marker is stripped from the text and makes it bold.
     */
    public void appendColoredSizedTextHTML(String collective, String theText, String theColor, int theSize) {
        Boolean bold = false;
        if(theText.contains("BOLD_FACE")) {
            theText = theText.replace("BOLD_FACE", "");
            bold = true;
        }
        if(bold)
            theText = "<b>"+theText+"</b>";
        // Each piece becomes an inline span with a pixel size and the same background colour as
        // the page body, so pieces run on one line unless the text carries its own <br>.
        tvOutString = tvOutString+"<span style=\"font-size: "+theSize+"px; color: "+theColor+"; background-color: #26272c\">"+theText+"</span>";


    }


     /**
      * Reduces a token array to one token and returns it, appending step lines and hints to
      * breakOut. Each outer pass runs four sweeps: brackets, powers and functions from right to
      * left, × and ÷, then + and -. The array is changed in place and never shrinks; problemSize
      * is its logical length. Passes repeat while more than one token remains, at most 10 times,
      * and parsedIn[0] is returned even when that limit is hit.
      */
     public String parseToList(String[] parsedIn){
        int numBrackets = 0;
        int numAtomicOps = 0;
        boolean verbose = false;
        String answString = "";
        int problemSize = parsedIn.length;
        int passCount = 0;
        String oppString = "";
        while(passCount < 10&&problemSize > 1){
            passCount++; // This is just a safety net to make sure this loop is not running indefinitely
            for(int i = 0;i < problemSize;i++){
                int leftBCntr = 0;
                if(verbose){
                    for(int k = 0; k < parsedIn.length;k++){
                        outString = outString+parsedIn[k]+",";
                    }
                    outString = outString+"  o="+"()"+" a="+problemSize;
                }

                // On "(" the forward scan finds the matching ")": leftBCntr starts at 1, rises on
                // each "(" and falls on each ")", and the index where it returns to 0 is the
                // match. Setting j to problemSize ends the scan.
                if(parsedIn[i].equals("(")){
                    int indLeftBracket = i;
                    leftBCntr++;
                    bracketCount++;
                    // The general bracket hint appears only for the first "(" of a whole run,
                    // because bracketCount is a field shared by all recursive calls.
                    if(bracketCount == 1){
                        breakOut = breakOut+"@"+"COMMENT"+"Solve all brackets. Innermost brackets are solved first!<br>"+"@";
                    }
                    for(int j = indLeftBracket+1;j < problemSize; j++){
                        if(parsedIn[j].equals("("))
                            leftBCntr++;
                        if(parsedIn[j].equals(")")){
                            leftBCntr--;
                            numBrackets++;
                        }
                        if(leftBCntr == 0){
                            int indRightBracket = j;
                            j= problemSize;
                            // Here we found the matching closing bracket, let's resolve what's inside!
                            indent = "";
                            // bracketDepth rises before the indent is built, so an outermost
                            // bracket (depth 0) has no indent and its contents get one indentStep.
                            bracketDepth++;
                            for(int k = 0;k < bracketDepth;k++)
                                indent = indent+indentStep;
                            breakOut = breakOut+indent+"@"+"COMMENT"+" Solve bracket"+ "@"+" (<br>";
                            indent = indent+indentStep;
                            if(verbose){
                                outString = outString+"()="+indLeftBracket+","+indRightBracket;
                                outString = outString+"<br>";
                            }
                            // The tokens strictly between the brackets are copied out and
                            // evaluated by a recursive call. That call handles any brackets nested
                            // inside and returns a single token.
                            String [] sub = new String[(indRightBracket-indLeftBracket-1)];
                            int cntr = 0;
                            for(int k = indLeftBracket+1; k < indRightBracket;k++){
                                sub[cntr] = parsedIn[k];
                                cntr++;
                            }
                            String firstInBracket = parsedIn[indLeftBracket+1];
                            String subString = parseToList(sub);
                            indent = "";
                            for(int k = 0;k < bracketDepth;k++)
                                indent = indent+indentStep;
                            breakOut = breakOut+indent+")<br>";
                            breakOut = breakOut+"@"+"COMMENT"+"That was the result of this bracket!<br>"+"@";
                            bracketDepth--;

                            numAtomicOps++;
                            // The result replaces "(", and everything through ")" is shifted out.
                            // For "2 × ( 3 + 4 )", "(" is at 2 and ")" at 6, and sub is "3 + 4".
                            // Index 2 gets the result and problemSize drops by 4, from 7 to 3;
                            // entries past index 2 are stale and ignored.
                            parsedIn[indLeftBracket] = subString;
                            parsedIn = removeElements(parsedIn,indLeftBracket+1,(indRightBracket+1));
                            problemSize = problemSize-(indRightBracket-indLeftBracket);
                            indLeftBracket = 0;
                            indRightBracket = indLeftBracket;
                            if(verbose){
                                for(int k = 0; k < sub.length;k++){
                                    outString = outString+sub[k]+",";
                                }
                                outString = outString+" ! "+"o="+"()"+" a="+problemSize;
                                outString = outString+"<br>"+parsedIn[0];
                            }
                            // After every reduction the whole remaining expression is reprinted as
                            // a bold segment, ending with "= ?" while more than one token remains.
                            breakOut = breakOut+indent+"\u2192 "+"@BOLD_FACE";
                            for(int k = 0;k < problemSize;k++){
                                if(isNumeric(parsedIn[k]))
                                    breakOut = breakOut+rnd(parsedIn[k])+" ";
                                else
                                    breakOut = breakOut+parsedIn[k]+" ";
                            }
                            if(problemSize>1)
                                breakOut = breakOut+"= ?<br><br>";
                            else
                                breakOut = breakOut+"<br>"+"@";
                        }
                    }
                }
            }

                // Index 0 is the binary power and indices 2 to 10 are the one-number functions
                // tested below; index 1 is not compared anywhere. sliceSize is the number of
                // tokens a binary step removes: the operator and the right operand.
                String[] monoOps = {"^", "something", "\u221a","cos", "sin","tan", "acos", "asin", "atan","ln", "exp"};
                int sliceSize = 2;
                // Going right to left makes stacked powers and nested functions evaluate innermost
                // first. For "2 ^ 3 ^ 2", the step at i=3 puts 3 ^ 2 into index 2 and problemSize
                // drops from 5 to 3. i becomes 2, and the loop's decrement reaches the first "^"
                // at 1, which combines 2 with that result.
                for(int i = problemSize-1; i >= 0; i--){ // right to left
                    if(parsedIn[i].equals(monoOps[0])){
                        String commentOutput = "";
                        // oppString tracks hints. The first power or function writes its priority
                        // hint and records "^" or "#". A later one writes the right-to-left hint
                        // and records "^^" or "##". After that no hint is written until oppString
                        // changes again.
                        if(oppString.contains("##")||oppString.contains("^^")){
                        }
                        else {
                            if(oppString.contains("^")||oppString.contains("#")){
                                commentOutput = "@COMMENTIf powers or single number operators are stacked they are calculated right-to-left: 2^3^2 = 2^(3^2)!<br>";
                                commentOutput = commentOutput+"@";
                                oppString = oppString+"^^";
                            }
                            else{
                                if(bracketCount == 0)
                                    commentOutput = "@COMMENTPowers (^) go before \u00d7 and \u00f7.<br>";
                                else
                                    commentOutput = "@COMMENTPowers (^) go before \u00d7 and \u00f7.<br>";
                                commentOutput = commentOutput+"@";
                                oppString = oppString+"^";
                            }
                        }
                        breakOut = breakOut+commentOutput;
                    // "^" at index 0 has no left operand; reading parsedIn[-1] throws, and
                    // printBreakdown's catch absorbs it.
                    String [] subSub = new String[sliceSize+1];
                    subSub[0] = parsedIn[i-1];
                    subSub[1] = parsedIn[i];
                    subSub[2] = parsedIn[i+1];
                    parsedIn[i-1] = calcAtomic(subSub);
                        // The generic step line is written only when calcAtomic did not use
                        // fractions, since a fraction step has already appended MixedFraction's
                        // breakdown.
                        if(!fractionOperation)
                    breakOut = breakOut+indent+rnd(subSub[0])+" "+subSub[1]+" "+rnd(subSub[2])+" = "+rnd(parsedIn[i-1])+"<br>";
                    parsedIn = removeElements(parsedIn,i,(i+sliceSize));
                    problemSize = problemSize-1*sliceSize;
                        breakOut = breakOut+indent+"\u2192 "+"@BOLD_FACE";
                        for(int k = 0;k < problemSize;k++){
                            if(isNumeric(parsedIn[k]))
                                breakOut = breakOut+rnd(parsedIn[k])+" ";
                            else
                                breakOut = breakOut+parsedIn[k]+" ";
                        }
                    if(problemSize>1)
                            breakOut = breakOut+"= ?<br><br>";
                        else
                            breakOut = breakOut+"<br>"+"@";
                    // i now points at the result, so the function check below looks at it in this
                    // same iteration. The loop's decrement then moves to the token left of the
                    // result.
                    i = i-1;
                    }
                    // One-number functions take the token to their right. For "sin cos 0", cos at
                    // index 1 is met first and its result replaces index 1; then sin at index 0
                    // applies to that result.
                    if(parsedIn[i].equals(monoOps[2])||parsedIn[i].equals(monoOps[3])||parsedIn[i].equals(monoOps[4])||parsedIn[i].equals(monoOps[5])||parsedIn[i].equals(monoOps[6])||parsedIn[i].equals(monoOps[7])||parsedIn[i].equals(monoOps[8])||parsedIn[i].equals(monoOps[10])||parsedIn[i].equals(monoOps[9])){
                        String commentOutput = "";
                        if(oppString.contains("##")||oppString.contains("^^")){
                        }
                        else{
                            if(oppString.contains("#")||oppString.contains("^")){
                                commentOutput = "@COMMENTIf there are nested one number operators or powers they are solved right-to-left.<br>";
                                commentOutput = commentOutput+"@";
                                oppString = oppString+"##";
                            }
                            else{
                                commentOutput = "@COMMENTOperators that take just one number (like here: "+parsedIn[i]+") have the same priority as powers and are solved before \u00d7 and \u00f7.<br>";
                                commentOutput = commentOutput+"@";
                                oppString = oppString+"#";
                            }
                        }
                        breakOut = breakOut+commentOutput;
                    // A two-element slice sends calcAtomic to its one-operand branch. Only the
                    // operand at i+1 is shifted out, so problemSize drops by 1 and i needs no
                    // adjustment.
                    String [] subSub = new String[sliceSize];
                    subSub[0] = parsedIn[i];
                    subSub[1] = parsedIn[i+1];
                    parsedIn[i] = calcAtomic(subSub);
                        if(!fractionOperation)
                    breakOut = breakOut+indent+subSub[0]+" "+rnd(subSub[1])+" = "+rnd(parsedIn[i])+"<br>";
                    parsedIn = removeElements(parsedIn,i+1,(i+sliceSize));
                    problemSize = problemSize-1;
                        breakOut = breakOut+indent+"\u2192 "+"@BOLD_FACE";
                        for(int k = 0;k < problemSize;k++){
                            if(isNumeric(parsedIn[k]))
                                breakOut = breakOut+rnd(parsedIn[k])+" ";
                            else
                                breakOut = breakOut+parsedIn[k]+" ";
                        }
                    if(problemSize>1)
                            breakOut = breakOut+"= ?<br><br>";
                        else
                            breakOut = breakOut+"<br>"+"@";
                    }
                }


                // Tokens must match these exactly: Unicode × and ÷ signs, ASCII "+" and "-".
                String[] ops = {"\u00d7", "\u00f7","+", "-"};
                oppString = "";
                // Stepping i back after each reduction keeps equal-priority operations in reading
                // order. For "6 ÷ 2 × 3", ÷ at 1 leaves its result at 0 with problemSize 3. i
                // returns to 0, and the loop's increment finds × at 1, giving (6 ÷ 2) × 3.
                for(int i = 0;i < problemSize;i++){
                    if(parsedIn[i].equals(ops[0])||parsedIn[i].equals(ops[1])){
                        String commentOutput = "";
                        // The first × or ÷ in this sweep writes the priority hint and sets "^";
                        // the second writes the left-to-right hint and sets "^^"; later ones write
                        // none.
                        if(oppString.equals("^^")){
                        }
                        else {
                            if(oppString.equals("^")){
                                commentOutput = "@COMMENT\u00d7 and \u00f7 are solved in left-to-right order.<br>";
                                commentOutput = commentOutput+"@";
                                oppString = "^^";
                            }
                            else{
                                commentOutput = "@COMMENT\u00d7 and \u00f7 are calculated before + and -.<br>";
                                commentOutput = commentOutput+"@";
                                oppString = "^";
                            }
                        }
                        breakOut = breakOut+commentOutput;
                    String [] subSub = new String[sliceSize+1];
                    // A binary operator at index 0 makes parsedIn[i-1] throw, ending the
                    // evaluation in printBreakdown's catch.
                    subSub[0] = parsedIn[i-1];
                    subSub[1] = parsedIn[i];
                    subSub[2] = parsedIn[i+1];
                    parsedIn[i-1] = calcAtomic(subSub);
                        if(!fractionOperation)
                    breakOut = breakOut+indent+rnd(subSub[0])+" "+subSub[1]+" "+rnd(subSub[2])+" = "+rnd(parsedIn[i-1])+"<br>";
                    parsedIn = removeElements(parsedIn,i,(i+sliceSize));
                    problemSize = problemSize-1*sliceSize;
                        breakOut = breakOut+indent+"\u2192 "+"@BOLD_FACE";
                        for(int k = 0;k < problemSize;k++){
                            if(isNumeric(parsedIn[k]))
                                breakOut = breakOut+rnd(parsedIn[k])+" ";
                            else
                                breakOut = breakOut+parsedIn[k]+" ";
                        }
                    if(problemSize>1)
                            breakOut = breakOut+"= ?<br><br>";
                        else
                            breakOut = breakOut+"<br>"+"@";
                    i = i-1;
                    }
                }
                // + and - use the same scheme and come last in each pass; oppString is cleared so
                // their two hints start over.
                oppString = "";
                for(int i = 0;i < problemSize;i++){
                    if(parsedIn[i].equals(ops[2])||parsedIn[i].equals(ops[3])){
                        String commentOutput = "";
                        if(oppString.equals("^^")){
                        }
                        else {
                            if(oppString.equals("^")){
                                commentOutput = "@COMMENT+ and - are solved in left-to-right order.<br>";
                                commentOutput = commentOutput+"@";
                                oppString = "^^";
                            }
                            else{
                                commentOutput = "@COMMENT+ and - are calculated after we solved everything else.<br>";
                                commentOutput = commentOutput+"@";
                                oppString = "^";
                            }
                        }
                        breakOut = breakOut+commentOutput;
                    String [] subSub = new String[sliceSize+1];
                    subSub[0] = parsedIn[i-1];
                    subSub[1] = parsedIn[i];
                    subSub[2] = parsedIn[i+1];
                    parsedIn[i-1] = calcAtomic(subSub);
                        if(!fractionOperation)
                    breakOut = breakOut+indent+rnd(subSub[0])+" "+subSub[1]+" "+rnd(subSub[2])+" = "+rnd(parsedIn[i-1])+"<br>";
                    parsedIn = removeElements(parsedIn,i,(i+sliceSize));
                    problemSize = problemSize-1*sliceSize;
                        breakOut = breakOut+indent+"\u2192 "+"@BOLD_FACE";
                        for(int k = 0;k < problemSize;k++){
                            if(isNumeric(parsedIn[k]))
                                breakOut = breakOut+rnd(parsedIn[k])+" ";
                            else
                                breakOut = breakOut+parsedIn[k]+" ";
                        }
                    if(problemSize>1)
                            breakOut = breakOut+"= ?<br><br>";
                        else
                            breakOut = breakOut+"<br>"+"@";
                    i = i-1;
                    }
                }

        }
        // With a one-token input the loop never runs, and that token is returned unchanged.
        answString = parsedIn[0];
        return answString;
    }
    /**
     * True when Double.parseDouble accepts the string, which includes forms such as "1e3", "NaN"
     * and "Infinity". Otherwise, a string with "/" counts as numeric if every even-position piece
     * parses after splitting on runs of "/", so for "3/4" only "3" is checked. An empty string is
     * false.
     */
    public static boolean isNumeric(String s) {
        boolean ans = true;
        try
        {
        double d = Double.parseDouble(s);
         }
        catch(NumberFormatException nfe){
            if(s.contains("/")){
                String[] frac = s.split("[/]+");
                try {
                    for(int i = 0; i < frac.length;i += 2){
                        double d = Double.parseDouble(frac[i]);
                    }

                } catch (Exception e) {
                    ans = false;
                }
            }
            else
                ans = false;
        }
        return ans;
    }
    /**
     * Shifts entries from stopInd onward left by stopInd-startInd, overwriting indices startInd to
     * stopInd-1, and returns the same array. Its length is unchanged and the last diff entries
     * keep their old values, so callers track the logical length themselves.
     */
    private String[] removeElements(String[] input, int startInd, int stopInd)
    {
        int diff = stopInd-startInd;
        for(int i = startInd;i < input.length-diff;i++){
            input[i] = input[i+diff];

        }return input;
    }

    /**
     * Computes one step from a two-token slice (function, operand) or a three-token slice (left,
     * operator, right) and returns the result as a string. fractionOperation is cleared first so
     * the flag describes only this step. "ERR" is returned when no branch matches.
     */
    private String calcAtomic(String[] inString){
        double in1,in2;
        fractionOperation = false;
        // Functions always work in doubles. A fraction operand goes through MixedFraction.decimal,
        // trigonometric functions use radians, and ln is the natural logarithm from Math.log.
        if(inString.length == 2){
            if(inString[1].contains("/")){
                MixedFraction b = new MixedFraction();
                b.setFrac(inString[1]);
                in1 = b.decimal();
            }
            else
                in1 = Double.parseDouble(inString[1]);
            if(inString[0].equals("\u221a")){
                return ""+Math.sqrt(in1);}
            if(inString[0].equals("cos")){
                return ""+Math.cos(in1);}
            if(inString[0].equals("sin")){
                return ""+Math.sin(in1);}
            if(inString[0].equals("tan")){
                return ""+Math.tan(in1);}
            if(inString[0].equals("acos")){
                return ""+Math.acos(in1);}
            if(inString[0].equals("asin")){
                return ""+Math.asin(in1);}
            if(inString[0].equals("atan")){
                return ""+Math.atan(in1);}
            if(inString[0].equals("ln")){
                return ""+Math.log(in1);}
            if(inString[0].equals("exp")){
                return ""+Math.exp(in1);}
        }
        if(inString.length == 3){
            // If either operand has a ".", both become doubles: "2.5" + "1" gives "3.5".
            // Double.toString writes a "." for every finite value, so later steps on such a result
            // stay in doubles too.
            if (inString[0].contains(".") == true || inString[2].contains(".")==true){
                if(inString[0].contains("/") == true){
                    MixedFraction b = new MixedFraction();
                    b.setFrac(inString[0]);
                    in1 = b.decimal();
                }
                else
                    in1 = Double.parseDouble(inString[0]);
                if(inString[2].contains("/") == true){
                    MixedFraction b = new MixedFraction();
                    b.setFrac(inString[2]);
                    in2 = b.decimal();
                }
                else
                    in2 = Double.parseDouble(inString[2]);
                if(inString[1].equals("+")){
                    return ""+(in1+in2);}
                if(inString[1].equals("-")){
                    return ""+(in1-in2);}
                if(inString[1].equals("\u00d7")){
                    return ""+in1*in2;}
                if(inString[1].equals("\u00f7")){
                    return ""+in1/in2;}
                if(inString[1].equals("^")){
                    return ""+Math.pow(in1,in2);}
            }
            else {
                // Both operands are exact here. MixedFraction does the arithmetic, aFrac.breakdown
                // is appended to breakOut as the step's explanation, and toStringMF gives the
                // result token.
                MixedFraction aFrac, bFrac, cFrac;
                aFrac = new MixedFraction();
                bFrac = new MixedFraction();
                cFrac = new MixedFraction();
                aFrac.setFrac(inString[0]);
                bFrac.setFrac(inString[2]);
                if (inString[1].equals("+")) {
                    cFrac = aFrac.addMF(bFrac);
                    breakOut = breakOut+aFrac.breakdown+"<br>";
                    fractionOperation = true;
                    return cFrac.toStringMF();

                }
                if (inString[1].equals("-")) {
                    cFrac = aFrac.subtractMF(bFrac);
                    breakOut = breakOut+aFrac.breakdown+"<br>";
                    fractionOperation = true;
                    return cFrac.toStringMF();
                }
                if (inString[1].equals("\u00d7")) {
                    cFrac = aFrac.multiplyMF(bFrac);
                    breakOut = breakOut+aFrac.breakdown+"<br>";
                    fractionOperation = true;
                    return cFrac.toStringMF();}
                if (inString[1].equals("\u00f7")) {
                    cFrac = aFrac.divideMF(bFrac);
                    breakOut = breakOut+aFrac.breakdown+"<br>";
                    fractionOperation = true;
                    return cFrac.toStringMF();}
                if (inString[1].equals("^")) {
                    // The power stays exact only when bFrac.numer is zero and bFrac.prefi is
                    // positive. Any other exponent falls back to Math.pow on the decimal values,
                    // giving a double string and no fraction breakdown.
                    if(bFrac.numer.equals(BigInteger.ZERO) && (bFrac.prefi.signum() > 0))
                    {cFrac = aFrac.powerMF(bFrac.prefi);
                        breakOut = breakOut+aFrac.breakdown+"<br>";
                        fractionOperation = true;
                        return cFrac.toStringMF();
                        }
                    else
                    return ""+Math.pow(aFrac.decimal(),bFrac.decimal());}
            }
        }
        // Reached when no operator matched, for example an ASCII "*", or when the slice has
        // another length.
        return "ERR";
    }
}
