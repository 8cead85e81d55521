package com.peltafen.sdriver.main.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.sdriver.main.MainActivity;

/**
 * The status icons shown over the main screen's map while the main frame is hidden. Back goes
 * from the map to the main frame.
 */
public class ViewOnMap extends StateViewOnMapWidget implements BackPressHandler {

    public ViewOnMap(Context context) {
        super(context);
    }

    public ViewOnMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        Context context = getContext();
        while (!(context instanceof MainActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((MainActivity) context).setMainFrameVisibility(View.VISIBLE);
    }
}
