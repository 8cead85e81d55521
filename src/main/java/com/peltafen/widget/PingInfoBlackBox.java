package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.AppUtils;
import unnamed.R;

/**
 * Price row of the running trip segment as the taxi meter last reported it: the fare as the
 * value, the segment's distance and the time of that report as the label.
 */
public class PingInfoBlackBox extends PriceLayout {

    public PingInfoBlackBox(Context context) {
        super(context);
    }

    public PingInfoBlackBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * distance is in metres, time is the report's timestamp in milliseconds.
     */
    public void setInfo(long price, double distance, long time) {
        setLabelText(AppUtils.formatDistanceText(distance) + " - " + AppUtils.formatTimeHms(time));
        setValueText(getContext().getString(R.string.widget_ping_money_value, AppUtils.formatNumber(price)));
    }
}
