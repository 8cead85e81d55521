/*
 * Click listener for the change-password confirm button that forwards every click to the
 * fragment's submit().
 */
package com.peltafen.sdriver.user;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final ChangePasswordFragment fragment;

    SubmitClickListener(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submit();
    }
}
