/*
 * A text view that replaces its typeface with a regular-weight font from the app's assets. Each of
 * the three constructors applies it, so the font is used whether the view is built in code or
 * inflated from XML.
 */
package com.solvano.barneystinsonsoundboard.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ItemTextView extends AppCompatTextView {
    public ItemTextView(Context context) {
        super(context);
        applyRegularFont(context);
    }

    public ItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont(context);
    }

    public ItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRegularFont(context);
    }

    private void applyRegularFont(Context context) {
        // The font is loaded from the asset file again for every instance created.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/AmaticSC-Regular.ttf");
        setTypeface(myTypeface);
    }
}
