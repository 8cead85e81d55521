/*
 * Screen that hosts the article list. onCreate records the current time as the last article visit,
 * loads the stored user and shows ArticleFragment. Back always finishes with RESULT_OK, and
 * onDestroy drops ArticleReadStore's cached preferences.
 */
package com.peltafen.sdriver.article;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.NavigationBackActivity;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.User;
import unnamed.UserDao;

public class ArticleActivity extends NavigationBackActivity {
    public User component;

    public User getComponent() {
        return component;
    }

    protected void showListFragment() {
        showFragmentDefault(ArticleFragment.newInstance());
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences.setLastArticleTime(System.currentTimeMillis());
        // The user is loaded before the fragment is shown because ArticleFragment reads
        // getComponent() to build its request.
        component = UserDao.getUser(this);
        showListFragment();
    }

    @Override
    protected void onDestroy() {
        // Only the static SharedPreferences reference is cleared; the saved read ids stay, and the
        // next load fetches preferences again.
        ArticleReadStore.reset();
        super.onDestroy();
    }

    @Override
    public void setBackgroundColor(View rootView) {
        rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.article_bg));
    }
}
