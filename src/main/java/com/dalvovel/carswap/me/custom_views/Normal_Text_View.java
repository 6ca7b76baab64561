/*
 * Subclass of AppCompatTextView that adds no behavior; each of its three constructors passes its
 * arguments straight to the parent.
 */
package com.dalvovel.carswap.me.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's plain text view, used in layouts for text buttons.
 */
public class Normal_Text_View extends AppCompatTextView {

    public Normal_Text_View(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout; attributes set in XML arrive in attrs.
     */
    public Normal_Text_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Normal_Text_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
