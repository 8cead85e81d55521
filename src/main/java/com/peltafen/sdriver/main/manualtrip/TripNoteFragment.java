/*
 * Dialog for editing the trip note. It opens with the given text and the cursor at its end. On
 * confirm it closes, puts the trimmed text in the clicked view's tag and calls the listener. The
 * keyboard's Done action works as confirm.
 */
package com.peltafen.sdriver.main.manualtrip;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ButtonTextLayout;

import unnamed.BaseDialogFragment;
import unnamed.R;
import unnamed.UiUtils;

/**
 * Cửa sổ tạo lời nhắn cho tài xế
 */

public class TripNoteFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private MainActivity activity;
    private EditText noteInput;
    private ButtonTextLayout confirmButton;
    private View.OnClickListener listener;
    private String note;

    public static TripNoteFragment newInstance(String note, View.OnClickListener listener) {
        TripNoteFragment fragment = new TripNoteFragment();
        fragment.setArguments(BaseDialogFragment.createDefaultArgs(R.string.manual_trip_note_label, R.layout.manual_trip_note));
        fragment.note = note;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void setupViews(View rootView) {
        // The host must be a MainActivity. Any progress shown is hidden when the dialog opens.
        activity = (MainActivity) getActivity();
        activity.hideProgress();
    }

    @Override
    protected void initContent(View container) {
        noteInput = (EditText) container.findViewById(R.id.book_confirm_note_description);
        noteInput.setOnEditorActionListener(this);
        if (!TextUtils.isEmpty(note)){
            noteInput.setText(note);
            noteInput.setSelection(note.length());
        }
        ((ButtonTextLayout) container.findViewById(R.id.book_note_cancel_button)).setOnClickListener(this);
        confirmButton = (ButtonTextLayout) container.findViewById(R.id.book_note_confirm_button);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than cancel counts as confirm, including confirmButton passed in from
        // onEditorAction.
        if (v.getId() ==  R.id.book_note_cancel_button) {
            onBackPressed();
        } else {
            // Closes first and then reports. The listener reads the note from the view's tag, not
            // from this dialog.
            onBackPressed();
            if (listener != null) {
                v.setTag(noteInput.getText().toString().trim());
                listener.onClick(v);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden on any editor action, but only Done confirms. Returning false
        // lets the default handling run as well.
        UiUtils.hideSoftKeyboard(activity);
        if (actionId == EditorInfo.IME_ACTION_DONE)
            onClick(confirmButton);
        return false;
    }

    /**
     * Affects later clicks only.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The note is read only in initContent, so setting it after the views are built changes
     * nothing shown.
     */
    public void setNote(String note) {
        this.note = note;
    }
}
