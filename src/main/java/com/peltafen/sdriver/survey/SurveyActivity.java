/*
 * Hosts the survey screens. It reads a SurveyDataModel from the launching intent and opens either
 * one survey's detail or the survey list. The fragments share and change that model through the
 * public surveyData field.
 */
package com.peltafen.sdriver.survey;

import android.content.Intent;
import android.os.Bundle;

import com.peltafen.base.base.NavigationBackActivity;

public class SurveyActivity extends NavigationBackActivity {
    public SurveyDataModel surveyData;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go only to the fragment currently shown and are dropped when there is
        // none.
        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present. A nonzero surveyId opens that survey directly; 0 opens the
        // list.
        surveyData = getIntent().getParcelableExtra("TRANSFER_ACTIVITY");
        if (surveyData.surveyId != 0)
            showFragmentDefault(SurveyDetailFragment.newInstance());
        else
            showFragmentDefault(SurveyListFragment.newInstance());
    }
}
