/*
 * Dialog that sends the back key to its owning fragment's onBackPressed and skips the dialog's own
 * default back handling.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

class BackPressDialog extends Dialog {
  final BaseDialogFragment owner;

  BackPressDialog(BaseDialogFragment baseDialogFragment, Context context, int theme) {
    super(context, theme);
    this.owner = baseDialogFragment;
  }

  @Override
  public void onBackPressed() {
    this.owner.onBackPressed();
  }
}
