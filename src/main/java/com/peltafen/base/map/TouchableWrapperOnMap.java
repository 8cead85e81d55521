/*
 * A FrameLayout that reports touches to its Context before normal dispatch. Down and move events
 * go to the drag listener and up events go to the release listener. The event then continues
 * unchanged to the children, such as a wrapped map view. The Context must implement both listener
 * interfaces, or construction throws a ClassCastException whose message is the context's toString.
 */
package com.peltafen.base.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapperOnMap extends FrameLayout {
    private TouchDragListener dragListener;
    private TouchUpListener upListener;

    public TouchableWrapperOnMap(Context context) {
        super(context);

        try {
            dragListener = (TouchDragListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }

        try {
            upListener = (TouchUpListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cancel and secondary-pointer events fall to the default case and are not reported.
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragListener.onDrag(ev);
                break;

            case MotionEvent.ACTION_UP:
                upListener.onRelease(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                dragListener.onDrag(ev);
                break;

            default:
                break;
        }
        // The listener calls do not consume the event. The normal dispatch still decides the
        // return value.
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchUpListener {
        void onRelease(MotionEvent ev);
    }

    public interface TouchDragListener {
        void onDrag(MotionEvent ev);
    }
}
