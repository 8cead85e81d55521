/*
 * A ViewPager that shares touch input with a time picker on page 0 and a date picker on page 1.
 * Horizontal drags past the paging slop go through normal ViewPager dispatch to change page. Every
 * other event goes to the current page's picker and then to the pager's own onTouchEvent.
 * onMeasure sizes the pager to its first page and looks up both pickers.
 */
package com.peltafen.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import unnamed.R;

public class CustomViewPager extends ViewPager {
    private float mTouchSlop;
    private float moveY, moveX, downY, downX;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public CustomViewPager(Context context) {
        super(context);
        init(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context.getApplicationContext()).getScaledPagingTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                // Example with a slop of 16 px: dx 30 and dy 10 counts as horizontal; dx 30 and dy
                // 40 does not, because vertical movement dominates.
                if (isHorizontalSwipe(downX, downY, moveX, moveY)) {
                    return super.dispatchTouchEvent(event);
                }
        }

        switch (getCurrentItem()) {
            case 0:
                if (timePicker != null) timePicker.dispatchTouchEvent(event);
                break;
            case 1:
                if (datePicker != null) datePicker.dispatchTouchEvent(event);
                break;
        }
        // Non-horizontal events skip ViewGroup dispatch. The picker gets them by direct
        // forwarding, and the pager only runs its own onTouchEvent.
        return super.onTouchEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Take the height of the first page
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            if (view != null) {
                // The first child is measured with the pager's own specs, and its height replaces
                // the pager's and is also written into the layout params.
                view.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredSize = view.getMeasuredHeight();
                setMeasuredDimension(getMeasuredWidth(), measuredSize);
                getLayoutParams().height = measuredSize;
            }
        }

        // Repeated on every measure pass; the fields stay null until views with these ids exist
        // under the pager.
        timePicker = findViewById(R.id.timePicker);
        datePicker = findViewById(R.id.datePicker);
    }

    private boolean isHorizontalSwipe(float downX, float downY, float moveX, float moveY) {
        float deltaX = moveX - downX;
        return (Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(moveY - downY));
    }
}
