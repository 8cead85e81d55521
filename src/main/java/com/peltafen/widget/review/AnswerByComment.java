/*
 * Shows a question's free-text answer in an editable box and writes each edit straight back to the
 * bound Question's comment field. The AnswerLayout constructor calls inflateContent to build the
 * box before any bind. bindReview then loads the stored comment, or in read-only mode the first
 * option's description, and enables the box only when editing is allowed.
 */
package com.peltafen.widget.review;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peltafen.widget.ExtendedEditText;

import unnamed.R;
import unnamed.Question;
import unnamed.SortableItem;

public class AnswerByComment extends AnswerLayout implements TextWatcher {
    private ExtendedEditText commentInput;

    public AnswerByComment(Context context) {
        super(context);
    }

    @Override
    protected void inflateContent(ViewGroup viewGroup) {
        View view = LinearLayout.inflate(getContext(), R.layout.widget_answer_comment, viewGroup);
        commentInput = view.findViewById(R.id.review_comment_content);
        commentInput.addTextChangedListener(this);
        // The error wording is fixed here; AnswerLayout decides whether errorView is shown.
        errorView.setText(R.string.survey_not_enter_text_answer);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Programmatic setText calls from bindReview also land here, so a read-only bind copies
        // the option's description into item.comment.
        item.comment = editable.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int after) {

    }

    public String getCommentText() {
        return commentInput.getText().toString();
    }

    public AnswerByComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCommentText(String comment) {
        // A null comment shows as an empty box rather than failing in setText.
        commentInput.setText(comment != null ? comment : "");
    }

    @Override
    public void bindReview(Question item, boolean readOnly) {
        super.bindReview(item, readOnly);

        // super.bindReview has already set item, so the watcher fired by this setText writes into
        // the new question, not the previous one.
        setCommentText(item.comment);
        if (this.readOnly) {
            // With no options the stored comment stays in the box.
            SortableItem orderableItem = item.options.isEmpty() ? null : item.options.get(0);
            if (orderableItem != null) {
                setCommentText(orderableItem.description);
            }
        }
        commentInput.setEnabled(!readOnly);
    }
}
