package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text button of a dialog's button row (e.g. cancel and confirm of the trip note). It is an
 * IconTextButton, so it takes the same attributes and drops repeated taps within 500 ms.
 */
public class ButtonTextLayout extends IconTextButton {

    public ButtonTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
