/*
 * Renders SurveySummary rows with a title, a from–to date range and an icon. Completed surveys are
 * drawn in the time color on a gray background; open ones use the title color on white. Row views
 * are recycled through a holder stored in each row's tag.
 */
package com.peltafen.sdriver.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.R;
import unnamed.MiscUtil;
import unnamed.SurveySummary;

/**
 * Adapter show data for the survey list
 */
public class SurveyListAdapter extends BaseAdapter {
    private List<SurveySummary> items;
    private LayoutInflater inflater;
    /** Ngày tháng cho text option. */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /* Màu cho text option, include icon. */
    private final int timeColor, titleColor;

    public SurveyListAdapter(Context context, List<SurveySummary> itemSet) {
        items = itemSet;
        // Both colors are resolved once here instead of on every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleColor = ContextCompat.getColor(context, R.color.toolbar_header_color);
        timeColor = ContextCompat.getColor(context, R.color.survey_item_time);
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyListHolder holder;
        SurveySummary item = items.get(position);

        if (convertView == null) {
            holder = new SurveyListHolder();
            convertView = inflater.inflate(R.layout.survey_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.support_item_image);
            holder.titleView = (ExtendedTextView) convertView.findViewById(R.id.survey_item_text);
            holder.timeView = (ExtendedTextView) convertView.findViewById(R.id.survey_item_time);
            convertView.setTag(holder);
        } else {
            holder = (SurveyListHolder) convertView.getTag();
        }

        // add day
        holder.timeView.setText(MiscUtil.newBuilder("Từ: ").append(dateFormat.format(new Date(item.startTime * 1000L)))
                .append(" - Đến: ").append(dateFormat.format(new Date(item.endTime * 1000L))).toString());

        holder.titleView.setText(item.title);
        // Both branches set the icon filter, both text colors and the background, because
        // convertView may be a recycled row from the other state. Skipping one would let a
        // completed row's gray leak onto an open row.
        if (item.completed) {
            holder.icon.setColorFilter(timeColor);
            holder.titleView.setTextColor(timeColor);
            holder.timeView.setTextColor(timeColor);
            convertView.setBackgroundResource(R.color.gray_sub);
        } else {
            holder.icon.setColorFilter(titleColor);
            holder.titleView.setTextColor(titleColor);
            holder.timeView.setTextColor(timeColor);
            convertView.setBackgroundResource(R.color.white_full);
        }

        return convertView;
    }

    @Override
    public SurveySummary getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Chứa các view của item detail.
     */
    class SurveyListHolder {
        public ImageView icon;
        public ExtendedTextView timeView;
        public ExtendedTextView titleView;
    }

}
