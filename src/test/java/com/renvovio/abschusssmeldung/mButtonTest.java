/*
 * Builds one mButton whose listener collects each reported RICHTUNG, then checks how gestures map
 * to directions and which text colours markiere and setColor give. touch() presses at (100,100)
 * and lifts at the given point after the given hold time, so each gesture differs only in its end
 * point and duration.
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class mButtonTest {
    private final List<mButton.RICHTUNG> reported = new ArrayList<>();
    private final mButton button = new mButton(RuntimeEnvironment.getApplication(), "A", 1, 20, true, (v, r) -> reported.add(r));

    private void touch(float x, float y, long heldMillis) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMillis, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void gesturesReachTheListener() {
        // Moves of 40 pixels left, right, up and down give the four directions. A 10-pixel move
        // with a short hold still counts as a click, and staying put for 1500 ms counts as a long
        // click.
        touch(60, 100, 50);
        touch(140, 100, 50);
        touch(100, 60, 50);
        touch(100, 140, 50);
        touch(110, 90, 50);
        touch(100, 100, 1500);
        assertEquals(List.of(mButton.RICHTUNG.LINKS, mButton.RICHTUNG.RECHTS, mButton.RICHTUNG.OBEN,
                mButton.RICHTUNG.UNTEN, mButton.RICHTUNG.CLICK, mButton.RICHTUNG.LONG_CLICK), reported);
    }

    @Test
    public void markingTurnsBlackAndWhiteAndBack() {
        assertEquals(Color.BLACK, button.getCurrentTextColor());
        button.markiere(true);
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        button.markiere(false);
        assertEquals(Color.BLACK, button.getCurrentTextColor());
        button.markiere();
        assertEquals(Color.RED, button.getCurrentTextColor());
        // Built with the four-argument constructor, then marked and unmarked, this button returns
        // to black.
        mButton plain = new mButton(RuntimeEnvironment.getApplication(), "B", 2, 20);
        plain.markiere(true);
        plain.markiere(false);
        assertEquals(Color.BLACK, plain.getCurrentTextColor());
        // With both colours set to black, marking leaves the text black.
        button.setColor("#000000", "#000000");
        button.markiere(true);
        assertEquals(Color.BLACK, button.getCurrentTextColor());
    }
}
