/*
 * Lists a question's options as checkboxes that can be ticked independently, with one shared text
 * box for the option last clicked. A click toggles that option's selected flag and points the box
 * at it through the box's tag. The TextWatcher then copies every edit into that option's payload.
 * bindReview clears the box if its tag belongs to another question, then passes the question's own
 * options list to setChoices, which sorts it in place. In read-only mode the adapter copies each
 * option's expanded flag into selected while drawing rows and fills the box with the option's
 * description.
 */
package com.peltafen.widget.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.NestedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.R;
import unnamed.Question;
import unnamed.SortableItem;

public class AnswerByMultiChoice extends AnswerLayout implements AdapterView.OnItemClickListener, TextWatcher {
    /**
     * After setChoices this is the Question's own options list, so toggling selected here changes
     * the question itself.
     */
    private List<SortableItem> choices;
    private MultiChoiceAdapter adapter;

    private ExtendedEditText commentInput;
    private NestedListView choiceList;

    public AnswerByMultiChoice(Context context) {
        super(context);
    }

    @Override
    protected void inflateContent(ViewGroup viewGroup) {
        View layout;
        layout = LinearLayout.inflate(getContext(), R.layout.widget_answer_choice, viewGroup);
        commentInput = layout.findViewById(R.id.review_comment_needed);
        commentInput.addTextChangedListener(this);
        commentInput.setVisibility(View.GONE);

        choiceList = layout.findViewById(R.id.single_gridview);
        choiceList.setOnItemClickListener(this);
        choices = new ArrayList<>();

        adapter = new MultiChoiceAdapter(getContext());
        choiceList.setAdapter(adapter);

        errorView.setText(R.string.survey_not_answer);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Read-only rows ignore clicks; their ticks come from the expanded flags in getView.
        if (readOnly) {
            return;
        }

        SortableItem item = (SortableItem) adapterView.getItemAtPosition(position);
        item.selected = !item.selected;
        // The tag is kept even when unticking, so the hidden box still refers to this option until
        // another click or a rebind.
        commentInput.setTag(item);

        // The box appears only for an option that is both selected and enabled.
        if (item.selected && item.enabled) {
            commentInput.setVisibility(View.VISIBLE);
            // The tag is already set, so this setText fires afterTextChanged and writes the text
            // back to the same option; a null payload therefore becomes "".
            if (item.payload != null) {
                commentInput.setText(item.payload.toString());
            } else {
                commentInput.setText("");
            }
        } else {
            commentInput.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The tag is null before the first click and after bindReview clears it, so edits then go
        // nowhere.
        if (commentInput.getTag() != null) {
            ((SortableItem) commentInput.getTag()).payload = editable.toString();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @SuppressLint("NewApi")
    private class MultiChoiceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private final int headerColor;
        private final int blackColor;
        private final int backgroundColor1;
        private final int backgroundColor2;

        public MultiChoiceAdapter(Context context) {
            // Colours are resolved once per adapter rather than on every getView.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerColor = ContextCompat.getColor(context, R.color.toolbar_header_color);
            blackColor = ContextCompat.getColor(context, R.color.black_full);
            backgroundColor1 = ContextCompat.getColor(context, R.color.survey_bkg1);
            backgroundColor2 = ContextCompat.getColor(context, R.color.survey_bkg2);
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public SortableItem getItem(int position) {
            // Returns null only for an empty list; otherwise the position must be in range.
            return (getCount() == 0) ? null : choices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ChoiceItemHolder holder;
            SortableItem item;

            item = choices.get(position);

            if (view == null) {
                holder = new ChoiceItemHolder();
                view = inflater.inflate(R.layout.widget_review_item_choice, parent, false);

                holder.textView = view.findViewById(R.id.item_choice_text);
                holder.iconView = view.findViewById(R.id.item_choice_image);

                view.setTag(holder);
            } else {
                holder = (ChoiceItemHolder) view.getTag();
            }
            // Rows alternate shades: positions 0, 2 and 4 take backgroundColor1, while 1 and 3
            // take backgroundColor2.
            if (position % 2 == 0) {
                view.setBackgroundColor(backgroundColor1);
            } else {
                view.setBackgroundColor(backgroundColor2);
            }

            if (readOnly) {
                // Drawing a row overwrites selected with expanded. When several rows are selected
                // and enabled, the last one drawn sets the box text, and this branch never hides
                // the box.
                item.selected = item.expanded;
                if (item.selected && item.enabled) {
                    AnswerByMultiChoice.this.commentInput.setVisibility(View.VISIBLE);
                    AnswerByMultiChoice.this.commentInput.setText(item.description);
                }
            }

            if (item.selected) {
                holder.iconView.setImageResource(R.drawable.ic_checked);
                holder.iconView.setColorFilter(headerColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_check_box);
                holder.iconView.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
            }
            holder.textView.setText(item.name);

            return view;
        }

        class ChoiceItemHolder {
            public ExtendedTextView textView;
            public ImageView iconView;
        }
    }

    public AnswerByMultiChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindReview(Question element, boolean readOnly) {
        super.bindReview(element, readOnly);

        // Unlike the base class, the wording is reset on every bind, whether or not the error line
        // is visible.
        if (!element.valid) {
            errorView.setText(R.string.survey_not_enter_text_answer_when_choice);
        } else {
            errorView.setText(R.string.survey_not_answer);
        }

        // A recycled row may still hold another question's option; its box is cleared first.
        if (!element.options.contains(commentInput.getTag())) {
            // The tag is cleared before setText("") so the watcher does not blank the old option's
            // payload.
            commentInput.setTag(null);
            commentInput.setText("");
            commentInput.setVisibility(View.GONE);
        }

        List<SortableItem> options = element.options;
        // Collections.sort reorders element.options itself, so the Question sees the sorted order
        // too; SortableItem must be Comparable.
        setChoices(options);

        commentInput.setEnabled(!readOnly);
    }

    @Override
    public void updateErrorMessage() {
        // The base bindReview calls this only when the question failed validation.
        if (!item.valid) {
            errorView.setText(R.string.survey_not_enter_text_answer_when_choice);
        } else {
            errorView.setText(R.string.survey_not_answer);
        }
    }

    public void setChoices(List<SortableItem> choices) {
        this.choices = choices;
        Collections.sort(this.choices);
        adapter.notifyDataSetChanged();
    }
}
