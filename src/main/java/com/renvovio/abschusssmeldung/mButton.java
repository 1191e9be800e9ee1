/*
 * Table-row button that sets its size, background tint and text colour in its constructors, then
 * uses Geste to sort each finished touch into a swipe direction, a long press or a click. On
 * release, the result is passed to an optional mtastenlistener. setColor stores the background and
 * text colours, and markiere(boolean) later switches between a black/white highlight and those
 * stored colours. The press position is kept in static fields, so all instances share it.
 */
package com.renvovio.abschusssmeldung;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

// Eigene Tasterklasse
public class mButton extends AppCompatButton {
    /**
     * A swipe counts only if the finger moves more than 30 pixels between press and release,
     * measured in MotionEvent coordinates.
     */
    private final int gestenlaenge = 30;
    public String was;//Bezeichnung
    public String Tisch;
    public int nummer;
    public String Fkt;
    public int temp;
    // setColor's own fallback colours, for buttons whose constructor never calls setColor
    int myColorB = Color.WHITE, myColorS = Color.BLACK;
    /**
     * Shared by every mButton; each ACTION_DOWN on any button overwrites the press position read
     * at the next ACTION_UP.
     */
    static float dx, dy;
    /**
     * Shared by all instances, but setColor loads and mutates a new drawable on each call before
     * assigning it here.
     */
    static Drawable background;
    private mtastenlistener _eListener = null;


    public mButton(Context context) {
        super(context);
        invalidate();
        Geste();
    }

    public mButton(Context c, AttributeSet attrs) {
        super(c, attrs);
        Geste();


    }

    public mButton(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        Geste();


    }

    // Konstruktor nur mit Text
    public mButton(Context context, String txt, int nr, int size) {
        super(context);
        nummer = nr;
        // Line height comes from size/1.3 sp, then the text shrinks to size/1.5 sp; for size 26
        // the row is sized for 20 sp and the text drawn at about 17.3 sp.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (size / 1.3));
        // Width is a fixed 30 pixels; height is 1.4 times the pixel size of the first text size.
        this.setLayoutParams(new TableRow.LayoutParams(30, (int) ((getTextSize()) * 1.4)));
        this.setSingleLine(true);
        this.setBackgroundResource(R.drawable.mybutton_background);
        this.setText(txt);
        this.setTextSize((float) (size / 1.5));
        invalidate();
        Geste();
    }

    // Konstruktor nur mit Text - und Zeile 1
    public mButton(Context context, String txt, int nr, boolean oz1, int size) {
        super(context);
        nummer = nr;
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (size / 1.3));
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The width here is taken from size itself, unlike the other text-only constructor.
        this.setLayoutParams(new TableRow.LayoutParams(size, (int) ((getTextSize()) * 1.4)));
        this.setSingleLine(true);
        this.setBackgroundResource(R.drawable.mybutton_background);
        this.setTextSize((float) (size / 1.5));
        if (oz1) {
            this.setTypeface(this.getTypeface(), Typeface.ITALIC);
            // Three leading spaces indent the italic row-one label.
            this.setText("   " + txt);
            this.setColor("#ffEEf8ff", "#FF000000");
        } else {
            this.setTypeface(this.getTypeface(), Typeface.BOLD);
            this.setText(txt);
        }
        invalidate();
        Geste();
    }

    // Konstruktor mit Text und Listener
    public mButton(Context context, String txt, int nr, int size, boolean typewriter, mtastenlistener l) {
        super(context);
        _eListener = l;
        nummer = nr;
        this.setGravity(Gravity.CENTER);
        this.setSingleLine(true);
        this.setBackgroundResource(R.drawable.mybutton_background);

        // The flag only chooses one of two background tints; the text stays black.
        if (typewriter)
            this.setColor("#CCE5FF", "#000000");
        else
            this.setColor("#fff8cb", "#000000");

        this.setText(txt);
        this.setTextSize(size);
        invalidate();
        Geste();
    }
// end Konstruktor

    // setzen des Event-listeners
    public void setOnmtastenlistener(mtastenlistener l) {
        _eListener = l;
    }

    // Textfarbe auf Rot setzen
    public void markiere() {
        this.setTextColor(Color.RED);
    }
    public boolean mark = false;
    public boolean istoffen = false;

    // Hintergrundfarbe und Textfarbe setzen
    public void setColor(String B, String S) {
        // If either string fails to parse, both colours fall back to white on black.
        try {
            myColorB = Color.parseColor(B);
            myColorS = Color.parseColor(S);
        } catch (Exception e) {
            myColorB = Color.WHITE;
            myColorS = Color.BLACK;
        }
        background = ContextCompat.getDrawable(this.getContext(), R.drawable.mybutton_background);
        // MULTIPLY tints the drawable's own colours, and mutate() keeps the filter off other users
        // of the same resource.
        background.mutate().setColorFilter(new PorterDuffColorFilter(myColorB, PorterDuff.Mode.MULTIPLY));
        this.setBackground(background);
        this.setTextColor(myColorS);
        this.invalidate();
    }

    // Merken ob der Taster rot gefärbt ist; bei true Textfarbe auf Rot setzen
    public void set_red(boolean m)
    {
        // Passing false records the state but leaves the text colour unchanged.
        mark = m;
        if (m) {
            try {
                this.setTextColor(Color.RED);
            } catch (Exception e) {
            }
        }
    }

    // Markierung umschalten: schwarz/weiß oder wieder die eingestellten Farben
    public void markiere(boolean m)
    {
        // A button with black background and black text is left untouched, and mark is not
        // updated.
        if (myColorB == Color.BLACK && myColorS == Color.BLACK) return;

        mark = m;

        try {
            if (m)
            {
                // Reloading the resource replaces the drawable set in setColor before the filter
                // is applied; mutate() keeps the filter off other buttons' backgrounds.
                this.setBackgroundResource(R.drawable.mybutton_background);
                this.getBackground().mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                this.setTextColor(Color.WHITE);
            }
            else
            {
                this.setBackgroundResource(R.drawable.mybutton_background);
                this.getBackground().mutate().setColorFilter(myColorB, PorterDuff.Mode.MULTIPLY);
                this.setTextColor(myColorS);
            }
        } catch (Exception e) {
        }

    }

    // Dipixel zu Pixel
    public int dipToPixel(int dpValue) {
        // Truncates the result, for example 10 dp at density 2.5 gives 25 pixels.
        float d = getResources().getDisplayMetrics().density;
        return (int) (dpValue * d);
    }

    // Für die Gesten nn.Rechts/Links/Click
    private void Geste() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // Returning false for ACTION_DOWN keeps the normal button press and click handling
                // working.
                switch (me.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        dx = me.getX();
                        dy = me.getY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Checks run horizontal first, so a diagonal swipe counts as left or
                        // right; pressing at x=100 and releasing at x=60 passes 100 > 90 and gives
                        // LINKS.
                        if (dx > me.getX()+gestenlaenge) richtung = RICHTUNG.LINKS;
                        else if (dx < me.getX()-gestenlaenge) richtung = RICHTUNG.RECHTS;
                        else if (dy > me.getY()+gestenlaenge) richtung = RICHTUNG.OBEN;
                        else if (dy < me.getY()-gestenlaenge) richtung = RICHTUNG.UNTEN;
                        else if (me.getEventTime() - me.getDownTime() > 1000) richtung = RICHTUNG.LONG_CLICK;    // 1Sek lange gedrückt
                        else richtung = RICHTUNG.CLICK;
                        if (_eListener != null) {
                            _eListener.mClick(v, richtung);
                        }
                }
                // The listener never consumes the event, so any ordinary OnClickListener on the
                // button still fires.
                return false;
            }
        });
    }

    /**
     * Stays null until the first release, then holds the last classified gesture.
     */
    private RICHTUNG richtung = null;

    // Aufzählung
    public enum RICHTUNG {
        /**
         * OBEN and UNTEN share the value 2, so getReturnValue cannot tell them apart.
         */
        LINKS(0), RECHTS(1), OBEN(2), UNTEN(2), CLICK(3), LONG_CLICK(4), NONE(5);

        private final int value;

        RICHTUNG(int value) {
            this.value = value;
        }

        public int getReturnValue() {
            return value;
        }
    }
}
