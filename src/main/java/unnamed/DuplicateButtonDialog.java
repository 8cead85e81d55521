/*
 * Collects two-button dialog settings in a fluent Builder, then binds them to the
 * dialog_two_button layout when configureDialog runs. The Builder either hands a new dialog to the
 * activity through showIn or returns one tied to the activity through create. Both dialogs keep a
 * reference to the same Builder, which configureDialog reads for title, content, button texts,
 * listeners and cancelability. Each button dismisses the dialog before calling its optional
 * listener.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

/**
 * A dialog with two choices.
 */
public class DuplicateButtonDialog extends BaseDialog {

  public static class Builder {
    private Object content;
    private Object title;

    private Object negativeText;
    private Object positiveText;

    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    /**
     * Defaults to false, so the dialog is non-cancelable unless setCancelable(true) is called.
     */
    private boolean cancelable;

    public Builder() {
    }


    public Builder setContent(Object content) {
      this.content = content;
      return this;
    }

    public Builder setNegativeText(Object text) {
      negativeText = text;
      return this;
    }

    public Builder setPositiveText(Object text) {
      positiveText = text;
      return this;
    }

    public Builder setTitle(Object title) {
      this.title = title;
      return this;
    }

    public Builder setNegativeListener(View.OnClickListener listener) {
      negativeListener = listener;
      return this;
    }

    public Builder setPositiveListener(View.OnClickListener listener) {
      positiveListener = listener;
      return this;
    }

    public Builder setCancelable(boolean cancelable){
      this.cancelable = cancelable;
      return this;
    }

    /**
     * Returns whatever int the activity's showDialogInstance gives back for the shown dialog.
     */
    public int showIn(BaseActivity activity) {
      return activity.showDialogInstance(new DuplicateButtonDialog(this));
    }

    /**
     * Unlike showIn, this builds the dialog with the activity, centred gravity and the false flag,
     * and does not show it.
     */
    public DuplicateButtonDialog create(BaseActivity activity){
      return new DuplicateButtonDialog(activity, this);
    }
  }

  private Builder builder;

  private DuplicateButtonDialog() {
    super(R.layout.dialog_two_button);
  }

  /**
   * Used by showIn; the dialog gets no activity here.
   */
  private DuplicateButtonDialog(Builder builder) {
    super(R.layout.dialog_two_button);
    this.builder = builder;
  }

  /**
   * @param context - a context using this dialog.
   * @param builder - an object will supply data for creating view.
   */
  private DuplicateButtonDialog(BaseActivity context, Builder builder) {
    super(context, R.layout.dialog_two_button, false, Gravity.CENTER);
    this.builder = builder;
  }

  @Override
  public void configureDialog(Dialog dialog) {
    setCancelable(builder.cancelable);
    // Title and button texts are only overwritten when supplied, so the layout's own text stays
    // otherwise; content is set even when null.
    if (builder.title != null) {
      ((ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_alert_title))
          .setValue(builder.title);
    }

    ExtendedTextView contentView =
        ((ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content));
    contentView.setValue(builder.content);
      LogUtils.logDebug("DuplicateButtonDialog: " + contentView.getText().toString());
    ExtendedTextView negativeButton =
        (ExtendedTextView) dialog.findViewById(R.id.negative_btn);

    // Dismissal happens before the listener runs, so the dialog closes even when no listener was
    // set.
    negativeButton.setOnClickListener(v -> {
      dismiss();
        LogUtils.logDebug("DuplicateButtonDialog Click: " + negativeButton.getText().toString());
      if (builder.negativeListener != null) {
        builder.negativeListener.onClick(v);
      }
    });
    if (builder.negativeText != null) {
      negativeButton.setValue(builder.negativeText);
    }

    ExtendedTextView positiveButton =
        (ExtendedTextView) dialog.findViewById(R.id.positive_btn);
    positiveButton.setOnClickListener(v -> {
      dismiss();
        LogUtils.logDebug("DuplicateButtonDialog Click: " + positiveButton.getText().toString());
      if (builder.positiveListener != null) {
        builder.positiveListener.onClick(v);
      }
    });
    if (builder.positiveText != null) {
      positiveButton.setValue(builder.positiveText);
    }
  }
}
