/*
 * Runs the login connection off the UI thread. onPreExecute shows a waiting dialog, doInBackground
 * connects the shared TcpClient with the LoginAckHandler, and onPostExecute either reports failure
 * or lets the handler show its waiting state.
 */
package com.peltafen.sdriver.login;

import android.os.AsyncTask;

import unnamed.DialogHelper;
import unnamed.LogUtils;
import unnamed.R;
import unnamed.TcpClient;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

    private LoginActivity activity;
    private LoginAckHandler loginCallback;

    public LoginTask(LoginActivity activity, LoginAckHandler callback) {
        this.activity = activity;
        this.loginCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean connect = false;

        try {
            final Thread.State state = TcpClient.getInstance().getState();

            // A client that is connected, or whose state has left NEW, is disconnected first, with
            // a 200 ms pause before reconnecting; any exception leaves the result false.
            if (TcpClient.getInstance().isConnected() || state != Thread.State.NEW) {
                TcpClient.getInstance().disconnect();
                Thread.sleep(200L);
            }

            connect = TcpClient.getInstance().connect(loginCallback);
        } catch (Exception e) {
            LogUtils.logException(LoginTask.class.getName(), e);
        }

        return connect;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogHelper.showProgress(activity, Integer.valueOf(R.string.dialog_waiting_title));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        final LoginAckHandler loginCallback = this.loginCallback;

        // On failure every dialog, including the progress one, is closed before the error shows;
        // on success the handler takes over the waiting display.
        if (result == false) {
            activity.dismissAllDialogs();
            activity.showError(Integer.valueOf(R.string.login_alert_false));
        } else {
            loginCallback.showWaiting();
        }
    }
}
