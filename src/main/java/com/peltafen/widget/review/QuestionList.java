package com.peltafen.widget.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import unnamed.R;
import unnamed.Question;

public class QuestionList extends LinearLayout {
    private ListView listView;
    private boolean readOnly;
    private ReviewListAdapter adapter;
    private List<Question> items;

    /**
     * Never read by the code in this class.
     */
    private int mode = 1;

    public QuestionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LinearLayout.inflate(getContext(), R.layout.widget_list_review, this);
        listView = view.findViewById(R.id.question_list_view);
    }

    /**
     * Takes effect at the next setItems, because the flag is handed to the adapter when it is
     * created.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;

    }

    /**
     * setItems must have run first. Every question is checked, not just up to the first failure,
     * so all errors show at once.
     */
    public boolean validateAll() {
        boolean valid = true;
        for (int i = 0; i < items.size(); i++) {
            Question question = items.get(i);

            // Reset first so a question that has since become valid loses its error.
            question.visible = true;
            if (!question.isValid()) {
                question.visible = false;
                valid = false;
            }
        }

        // refresh the list so that errors are shown
        adapter.notifyDataSetChanged();

        return valid;
    }

    public void setItems(List<Question> items) {
        this.items = items;
        // Each call creates the adapter around the same list object, with the read-only flag
        // as it stands now.
        if (this.adapter == null) {
            this.adapter = new ReviewListAdapter(getContext(), this.items, readOnly);
            listView.setAdapter(adapter);
        } else {
            this.adapter = new ReviewListAdapter(getContext(), this.items, readOnly);
            listView.setAdapter(adapter);
        }
    }

    public ListView getListView() {
        return listView;
    }
}
