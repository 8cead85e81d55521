/*
 * Shows a question's options as radio buttons, where a click selects exactly the clicked option,
 * plus a text box tied to it. A click sets selected on every option from an id comparison and
 * points the box at the clicked option through its tag. The TextWatcher then copies each edit into
 * that option's payload. bindReview clears a box left over from another question, then hands the
 * question's own options list to setChoices, which sorts it in place. In read-only mode the
 * adapter takes selected from each option's expanded flag and shows the option's description in
 * the box.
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

@SuppressLint("NewApi")
public class AnswerBySingleChoice extends AnswerLayout implements AdapterView.OnItemClickListener, TextWatcher {
    /**
     * After setChoices this is the Question's options list, so the selected flags set here are the
     * question's own.
     */
    private List<SortableItem> choices;
    private SingleChoiceAdapter adapter;
    private View rootView;
    private ExtendedEditText commentInput;
    private NestedListView choiceList;

    public AnswerBySingleChoice(Context context) {
        super(context);
    }

    @Override
    protected void inflateContent(ViewGroup viewGroup) {
        rootView = LinearLayout.inflate(getContext(), R.layout.widget_answer_choice, viewGroup);
        commentInput = rootView.findViewById(R.id.review_comment_needed);
        commentInput.setVisibility(View.GONE);
        commentInput.addTextChangedListener(this);

        choiceList = rootView.findViewById(R.id.single_gridview);
        choiceList.setOnItemClickListener(this);
        choices = new ArrayList<>();

        adapter = new SingleChoiceAdapter(getContext());
        choiceList.setAdapter(adapter);

        errorView.setText(R.string.survey_not_answer);
    }

    /**
     * The View parameter is the clicked row and hides the rootView field inside this method.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View rootView, int position, long id) {
        if (readOnly) {
            return;
        }

        SortableItem item = (SortableItem) adapterView.getItemAtPosition(position);
        // Every option whose id equals the clicked one becomes selected and all others are
        // cleared. For ids 3, 5 and 7, clicking 5 leaves only 5 selected.
        for (int i = 0; i < choices.size(); i++) {
            SortableItem sortableItem = choices.get(i);

            if (item.id == sortableItem.id) {
                sortableItem.selected = true;
            } else {
                sortableItem.selected = false;
            }
        }
        // The tag tells afterTextChanged which option owns the typed text.
        commentInput.setTag(item);

        // After the loop the clicked item is always selected, so the box shows exactly when that
        // option is enabled.
        if (item.selected && item.enabled) {
            commentInput.setVisibility(View.VISIBLE);
            // The tag is already set, so this setText fires afterTextChanged and stores the text
            // back; a null payload ends up as "".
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
        // With no tag, after a rebind cleared it, edits are not stored anywhere.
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

    private class SingleChoiceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private final int headerColor;
        private final int blackColor;
        private final int backgroundColor1;
        private final int backgroundColor2;

        /**
         * Colours are resolved once here instead of per row.
         */
        public SingleChoiceAdapter(Context context) {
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
            // Null only when the list is empty; any other position must be valid.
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

            // Even positions use backgroundColor1 and odd positions use backgroundColor2.
            if (position % 2 == 0) {
                view.setBackgroundColor(backgroundColor1);
            } else {
                view.setBackgroundColor(backgroundColor2);
            }

            if (readOnly) {
                // In read-only mode expanded decides the radio state. The last selected and
                // enabled row drawn sets the box text, and this path never hides the box.
                item.selected = item.expanded;

                if (item.selected && item.enabled) {
                    AnswerBySingleChoice.this.commentInput.setVisibility(View.VISIBLE);

                    AnswerBySingleChoice.this.commentInput.setText(item.description);
                }
            }

            // A selected option gets the tinted radio-on icon and any other option gets the black
            // radio-off icon.
            if (item.selected) {
                holder.iconView.setImageResource(R.drawable.ic_btn_radio_on);
                holder.iconView.setColorFilter(headerColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_btn_radio_off);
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

    public AnswerBySingleChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindReview(Question element, boolean readOnly) {
        super.bindReview(element, readOnly);
        // A recycled row may still hold another question's option; its box is cleared first.
        if (!element.options.contains(commentInput.getTag())) {
            // The tag is dropped before the text is cleared so the watcher does not erase the old
            // option's payload.
            commentInput.setTag(null);
            commentInput.setText("");
            commentInput.setVisibility(View.GONE);
        }
        // This class never resets the error wording during a bind; it changes only through
        // updateErrorMessage, which the base bindReview calls for invalid questions.
        setChoices(element.options);
        commentInput.setEnabled(!readOnly);
    }

    @Override
    public void updateErrorMessage() {
        if (!item.valid) {
            errorView.setText(R.string.survey_not_enter_text_answer_when_choice);
        } else {
            errorView.setText(R.string.survey_not_answer);
        }
    }

    public void setChoices(List<SortableItem> choices) {
        this.choices = choices;
        // Sorting mutates the caller's list, so element.options is reordered as well.
        Collections.sort(this.choices);
        adapter.notifyDataSetChanged();
    }
}
