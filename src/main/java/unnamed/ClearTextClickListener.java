/*
 * Click handler that clears the text in the owner InputPanel's edit field.
 */
package unnamed;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final InputPanel owner;

    ClearTextClickListener(InputPanel owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        owner.editLayout.getEditText().setText("");
    }
}
