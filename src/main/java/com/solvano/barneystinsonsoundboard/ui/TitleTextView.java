/*
 * A text view that replaces its typeface with a bold font from the app's assets. Each of the three
 * constructors applies it, so inflated and code-built instances look the same.
 */
package com.solvano.barneystinsonsoundboard.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TitleTextView extends AppCompatTextView {
    public TitleTextView(Context context) {
        super(context);
        applyBoldFont(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont(context);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldFont(context);
    }

    private void applyBoldFont(Context context){
        // The bold font file is read from assets again for every instance created.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AmaticSC-Bold.ttf");
        setTypeface(myTypeface);
    }
}
