/*
 * Keeps owner.selectedTypes in step with the multi-choice list: checking a row adds its index
 * once, and unchecking removes it.
 */
package com.peltafen.sdriver.history;

import android.content.DialogInterface;

class TypeChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final HistoryFilterDialog owner;

    TypeChoiceListener(HistoryFilterDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked && !owner.selectedTypes.contains(which)) {
            owner.selectedTypes.add(which);
        } else if (owner.selectedTypes.contains(which)) {
            // Integer.valueOf selects remove(Object) rather than removal by position.
            owner.selectedTypes.remove(Integer.valueOf(which));
        }
    }
}
