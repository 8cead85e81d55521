/*
 * Shows a cost figure or a cost range under a header, or an error block when there is no positive
 * amount. Every constructor ends in initAttributes, which picks one of two layouts from a styled
 * boolean and caches the child views. setValue and setRange then switch between the error and info
 * blocks and format amounts through the shared unit string. showError also restores the default
 * header.
 */
package com.peltafen.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import unnamed.R;
import unnamed.MiscUtil;
import unnamed.AppUtils;

public class CostEstimateWidget extends LinearLayout {
    private ExtendedTextView valueTextView;
    private ExtendedTextView headerTextView;
    private boolean highlightState;
    private View trackingView;

    private View errorLayout;
    private View infoLayout;

    public CostEstimateWidget(Context context) {
        super(context);
        // With null attributes obtainStyledAttributes yields only defaults, so this constructor
        // always gets the non-highlight layout.
        initAttributes(context, null);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CostEstimateWidget);

        highlightState = a.getBoolean(R.styleable.CostEstimateWidget_ceHighLightState, false);

        // The highlight flag only picks which layout is inflated. The ids looked up below must
        // exist in both layouts, because findViewById returns null for a missing id and later
        // setters would then dereference null.
        if (highlightState)
            inflate(getContext(), R.layout.widget_cost_estimate_highlight, this);
        else
            inflate(getContext(), R.layout.widget_cost_estimate, this);
        headerTextView = findViewById(R.id.widget_cost_estimate_header_textview);
        valueTextView = findViewById(R.id.widget_cost_estimate_value);
        errorLayout = findViewById(R.id.widget_cost_estimate_layut_error);
        infoLayout = findViewById(R.id.widget_cost_estimate_layout_info);

        trackingView = findViewById(R.id.widget_cost_estimate_header_tracking);

        // Recycling comes after every read, so the array must not be touched past this point.
        a.recycle();
    }

    public void setDefaultHeader() {
        headerTextView.setText(getContext().getString(R.string.widget_cost_estimate_header));
    }

    public void showError() {
        errorLayout.setVisibility(VISIBLE);
        infoLayout.setVisibility(GONE);
        setDefaultHeader();
    }

    public CostEstimateWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public CostEstimateWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public CostEstimateWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttributes(context, attrs);
    }

    public void setHeader(@StringRes int resId) {
        // The header may be hidden by the layout, so setting a text also forces it visible.
        if (headerTextView.getVisibility() != VISIBLE) {
            headerTextView.setVisibility(VISIBLE);
        }
        headerTextView.setText(resId);
    }

    public void setValue(float value) {
        // Zero or a negative amount means no estimate. The error block replaces the info block and
        // the header falls back to its default.
        if (value <= 0) {
            showError();
            return;
        }

        if (errorLayout.getVisibility() == VISIBLE) {
            errorLayout.setVisibility(GONE);
        }
        infoLayout.setVisibility(VISIBLE);

        valueTextView.setText(getContext().getString(R.string.widget_cost_unit, AppUtils.formatRoundedThousands(value)));
    }

    public void setRange(float lowValue, float highValue) {
        // The error appears only when both ends are non-positive; a single positive end is still
        // shown on its own.
        if (lowValue <= 0 && highValue <= 0) {
            showError();
            return;
        }

        if (errorLayout.getVisibility() == VISIBLE) {
            errorLayout.setVisibility(GONE);
        }
        infoLayout.setVisibility(VISIBLE);

        // Builds "low - high" when both ends are positive, just "low" when only low is, and just
        // "high" when only high is. For example, low 0 with a positive high skips this block and
        // its separator. The joined text then becomes the argument of the unit string.
        String valueText = "";
        if (lowValue > 0) {
            valueText = MiscUtil.newBuilder("")
                    .append(AppUtils.formatRoundedThousands(lowValue))
                    .toString();

            if (highValue > 0) {
                valueText = MiscUtil.concatPair(valueText, " - ");
            }
        }

        if (highValue > 0) {
            valueText = MiscUtil.newBuilder(valueText)
                    .append(AppUtils.formatRoundedThousands(highValue))
                    .toString();
        }

        valueText = getContext().getString(R.string.widget_cost_unit, valueText);

        valueTextView.setText(valueText);
    }

    public View getTrackingView() {
        return trackingView;
    }
}
