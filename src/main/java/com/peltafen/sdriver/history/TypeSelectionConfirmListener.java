/*
 * On OK, writes the chosen trip types into the dialog's type label. It shows the "all" text when
 * every type is checked, or otherwise the sorted labels joined by " ; ".
 */
package com.peltafen.sdriver.history;

import android.content.DialogInterface;

import java.util.Collections;

import unnamed.R;

class TypeSelectionConfirmListener implements DialogInterface.OnClickListener {
    final HistoryFilterDialog owner;

    TypeSelectionConfirmListener(HistoryFilterDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With an empty label array the else branch runs and sets an empty label.
        if (owner.selectedTypes.size() == owner.typeNames.length && owner.typeNames.length > 0) {
            // all is selected
            owner.typeText.setText(R.string.history_type_trip_all);
        } else {
            StringBuilder selectedBuilder = new StringBuilder();
            // Sorting changes the shared list, so later openings see the indexes in order.
            Collections.sort(owner.selectedTypes);
            for (int i = 0; i < owner.selectedTypes.size(); i++) {
                selectedBuilder.append(owner.typeNames[owner.selectedTypes.get(i)]);
                selectedBuilder.append(" ; ");
            }

            String selectedTypes = selectedBuilder.toString();
            if (selectedTypes != null) {
                if (!selectedTypes.isEmpty()) {
                    // Cuts the last two characters of the trailing separator; for example, "A ; B
                    // ; " becomes "A ; B ".
                    owner.typeText.setText(selectedTypes.substring(0, selectedTypes.length() - 2));
                } else {
                    owner.typeText.setText("");
                }
            }
        }
    }
}
