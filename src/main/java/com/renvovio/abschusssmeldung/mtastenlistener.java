/*
 * Callback receiving the touched button's view and its released gesture.
 */
package com.renvovio.abschusssmeldung;

import android.view.View;

public interface mtastenlistener {

        void mClick(View v, mButton.RICHTUNG rtg);
}
