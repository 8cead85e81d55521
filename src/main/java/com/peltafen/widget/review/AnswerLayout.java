/*
 * Supplies the frame each review row shares: a question number, the question text, an error line
 * and a lock overlay, plus a container that subclasses fill through inflateContent. Both
 * constructors run initViews, which inflates the frame and then calls inflateContent. bindReview
 * stores the question and read-only flag, then shows the error line, calling updateErrorMessage,
 * only when the question's visible flag is false.
 */
package com.peltafen.widget.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.Question;

public class AnswerLayout extends LinearLayout {

    protected LinearLayout container;
    protected Question item;
    protected ExtendedTextView titleView;
    protected ExtendedTextView errorView;
    protected View lockView;
    protected boolean readOnly;
    protected ExtendedTextView questionNameView;

    public AnswerLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = LinearLayout.inflate(getContext(), R.layout.widget_answer_layout, this);

        titleView = view.findViewById(R.id.answer_layout_title);
        questionNameView = view.findViewById(R.id.answer_layout_question_name);
        container = view.findViewById(R.id.answer_layout_container);
        lockView = view.findViewById(R.id.answer_layout_lock);
        lockView.setClickable(false);

        errorView = view.findViewById(R.id.answer_layout_selected_error);
        errorView.setVisibility(GONE);

        // This runs inside the superclass constructor, before subclass field initializers. A
        // subclass field given an initializer would overwrite what its inflateContent assigned.
        inflateContent(container);
    }

    protected void inflateContent(ViewGroup viewGroup) {
    }

    public AnswerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setQuestionNumber(int questionNumber) {
        titleView.setText(this.getContext().getString(R.string.survey_question_number, String.valueOf(questionNumber)));
    }

    public void setQuestionName(String questionName) {
        questionNameView.setText(questionName);
    }

    public void bindReview(Question element, boolean readOnly) {
        this.readOnly = readOnly;
        this.item = element;
        setQuestionName(element.text);
        // ReviewListAdapter stores the row position in checkedCount, so position 0 is shown as
        // question 1.
        setQuestionNumber(element.checkedCount + 1);

        // The lock overlay is always visible but takes clicks only when editing is allowed.
        lockView.setClickable(!readOnly);
        lockView.setVisibility(View.VISIBLE);

        // QuestionList.validateAll sets visible to false for questions that fail isValid, which is
        // what brings up the error line here.
        if (element.visible) {
            errorView.setVisibility(GONE);
        } else {
            errorView.setVisibility(VISIBLE);
            updateErrorMessage();
        }
    }

    public void updateErrorMessage() {

    }
}
