/*
 * Text view that applies the Roboto Regular typeface from FontCache in every constructor, skipping
 * it in layout-editor preview, where isInEditMode is true.
 */
package cz.ixroza.cycleplanner.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.ixroza.cycleplanner.utils.FontCache;

public class TextViewRR extends TextView {

    public TextViewRR(Context context) {
        super(context);
        // In the editor preview the default typeface is kept.
        if (!isInEditMode()) {
            //Custom cache font
            init(context);
        }
    }

    public TextViewRR(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            //Custom cache font
            init(context);
        }
    }

    public TextViewRR(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            //Custom cache font
            init(context);
        }
    }

    /**
     * The path is the key passed to FontCache, so renaming or moving the font file means changing
     * this string.
     */
    private void init(Context context) {
        Typeface tf = FontCache.getFont(context, "fonts/Roboto-Regular.ttf");
        setTypeface(tf);
    }

}
