/*
 * A dialog that shows one trip's rating detail. newInstance stores the activity, the list row and
 * the fetched response in plain fields and puts the title, the layout and a boolean flag into the
 * arguments through createArgs. initContent shows the response status and lists detail.items
 * through a RateMarkDetailAdapter. The three fields are set only by newInstance and are not part
 * of the arguments.
 */
package com.peltafen.sdriver.ratemark;

import android.os.Bundle;
import android.view.View;

import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialogFragment;
import unnamed.R;
import unnamed.RatingHistoryDetailRequest;
import unnamed.RatingHistoryTask;

public class RateMarkDetailFragment extends BaseDialogFragment {
    private RateMarkActivity activity;
    private RatingHistoryTask.RatingHistoryItem item;
    private RatingHistoryDetailRequest.RatingHistoryResponse detail;

    public static RateMarkDetailFragment newInstance(RateMarkActivity activity,
                                                     RatingHistoryTask.RatingHistoryItem item,
                                                     RatingHistoryDetailRequest.RatingHistoryResponse detail) {
        RateMarkDetailFragment fragment = new RateMarkDetailFragment();
        fragment.activity = activity;
        fragment.item = item;
        fragment.detail = detail;

        final Bundle args = createArgs(
                R.string.rm_detail_fragment_title,
                R.layout.rate_mark_detail_dialog_fragment,
                true);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initContent(View content) {
        // Nothing is filled when no row was given.
        if (item == null) {
            return;
        }

        // This view shows detail.status.
        ExtendedTextView dateTime = content.findViewById(R.id.rm_detail_address_from);
        dateTime.setText(detail.status);

        ExtendedRecyclerView listDetails = content.findViewById(R.id.rm_detail_list);
        // The whole list arrives at once, so pull-to-refresh is turned off.
        listDetails.setRefreshEnabled(false);
        listDetails.showListWithListener(new RateMarkDetailAdapter(activity, detail.items));
    }
}
