// Stand-in for the support library's internal ActionMenuView (appcompat-v7), which no registry
// here serves: only its LayoutParams, a LinearLayout.LayoutParams, is used.
package android.support.v7.internal.view.menu;

import android.widget.LinearLayout;

/**
 * Not a View here, unlike appcompat's.
 */
public class ActionMenuView {

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
