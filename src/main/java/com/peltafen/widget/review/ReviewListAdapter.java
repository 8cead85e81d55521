/*
 * Feeds a list of Questions to a ListView. Each row holds all three answer widgets and shows only
 * the one matching the question's type. The read-only flag is fixed when the adapter is built, and
 * it binds the chosen widget on every getView. The list is held by reference, so addItems and the
 * widgets' edits change the caller's list directly.
 */
package com.peltafen.widget.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import unnamed.R;
import unnamed.Question;

public class ReviewListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Question> items;

    private boolean readOnly;

    public ReviewListAdapter(Context context, List<Question> questions, boolean readOnly) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = questions;
        this.readOnly = readOnly;
    }

    public void addItems(List<Question> questions) {
        // Appends to the list passed to the constructor, not to a copy.
        items.addAll(questions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Question getItem(int position) {
        // Null only for an empty list; otherwise the position must be in range.
        return (getCount() == 0) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ReviewItemHolder holder;
        Question item;

        item = items.get(position);
        // Writes the row position into the question, so AnswerLayout can number it as position
        // plus one.
        item.checkedCount = position;

        if (view == null) {
            view = inflater.inflate(R.layout.widget_review_item, parent, false);

            holder = new ReviewItemHolder();
            holder.singleChoice = view.findViewById(R.id.item_single_choice);
            holder.multiChoice = view.findViewById(R.id.item_multi_choice);
            holder.comment = view.findViewById(R.id.item_review_comment);

            view.setTag(holder);
        } else {
            holder = (ReviewItemHolder) view.getTag();
        }

        // A recycled row may still show another type's widget, so all three are hidden before one
        // is chosen. A question whose type matches none of them leaves an empty row.
        holder.singleChoice.setVisibility(View.GONE);
        holder.multiChoice.setVisibility(View.GONE);
        holder.comment.setVisibility(View.GONE);

        Question.QuestionType type = item.type;
        if (type == Question.QuestionType.SINGLE_CHOICE) {
            holder.singleChoice.setVisibility(View.VISIBLE);
            // Binding happens on every getView, so each widget must reload all of its state from
            // the question it is given.
            holder.singleChoice.bindReview(item, readOnly);
        } else if (type == Question.QuestionType.MULTI_CHOICE) {
            holder.multiChoice.setVisibility(View.VISIBLE);
            holder.multiChoice.bindReview(item, readOnly);
        } else if (type == Question.QuestionType.COMMENT) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.bindReview(item, readOnly);
        }

        return view;
    }

    class ReviewItemHolder {
        public AnswerBySingleChoice singleChoice;
        public AnswerByMultiChoice multiChoice;
        public AnswerByComment comment;
    }
}
