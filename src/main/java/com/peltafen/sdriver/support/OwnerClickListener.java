/*
 * Forwards any click on its view to the support fragment held by the given SurveyLoadCallback, by
 * calling requestSurvey.
 */
package com.peltafen.sdriver.support;

import android.view.View;

class OwnerClickListener implements View.OnClickListener {
    final SupportFragment.SurveyLoadCallback owner;

    OwnerClickListener(final SupportFragment.SurveyLoadCallback callback) {
        owner = callback;
    }

    @Override
    public void onClick(final View view) {
        owner.supportFragment.requestSurvey();
    }
}
