/*
 * Hosts the support screens. onCreate reads the SupportDataModel passed by the caller and opens
 * SupportFragment, and later screens are switched through setPayload. Picker results are passed on
 * to the fragment currently shown, which is how FeedbackFragment receives its pictures.
 */
package com.peltafen.sdriver.support;

import android.content.Intent;
import android.os.Bundle;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.NavigationBackActivity;

import unnamed.HelperResponseHandler;

public class SupportActivity extends NavigationBackActivity {

    public HelperResponseHandler.ItemsPayload callback;

    public SupportDataModel transferData;
    /**
     * Holds the last non-fragment value given to setPayload, returned by getPayload.
     */
    public Object payload;

    public Object getPayload() {
        return payload;
    }

    public <T> void setPayload(final T data) {
        // A screen of the support flow is shown; any other value is kept for the next screen.
        if (data instanceof BaseFragment) {
            showFragmentDefault((BaseFragment) data);
            return;
        }
        payload = data;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results are dropped when no fragment is shown.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent lacks the extra. FeedbackFragment reads its title and type when it
        // sends feedback.
        transferData = getIntent().getParcelableExtra("TRANSFER_ACTIVITY");
        setPayload(SupportFragment.newInstance());
    }
}
