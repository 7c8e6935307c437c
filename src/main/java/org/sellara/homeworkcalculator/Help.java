/*
 * Shows the help screen: on creation it makes the help layout its whole content and does nothing
 * else.
 */
package org.sellara.homeworkcalculator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class Help extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
