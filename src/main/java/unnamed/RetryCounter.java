/*
 * Tracks consecutive retry and error counts against thresholds and shows a single error dialog
 * once errors pile up; resetCounters clears both counts.
 */
package unnamed;

import androidx.annotation.StringRes;

import com.peltafen.base.base.BaseActivity;

public class RetryCounter {
    protected int retryCount;
    protected int errorCount;
    protected SimpleDialog loadingDialog;

    protected boolean shouldRetry(boolean cond) {
        return checkRetry(cond, 5);
    }

    public void setErrorCount(int i) {
        errorCount = i;
    }

    public void reset(){
        resetCounters();
    }

    public void resetCounters() {
        setRetryCount(0);
        setErrorCount(0);
    }

    /**
     * A true condition resets the count and allows. Otherwise, only the call moving retryCount
     * from threshold to threshold+1 returns false: with 5, calls one to five return true and the
     * sixth returns false. The short-circuit then stops counting at threshold+1.
     */
    protected boolean checkRetry(boolean condition, int threshold) {
        if (condition) {
            this.retryCount = 0;
            return true;
        }
        if (this.retryCount <= threshold && ++this.retryCount > threshold) {
            return false;
        }
        return true;
    }

    public int getRetryCount() {
        return retryCount;
    }


    /**
     * Nonzero errors count as success and reset the count; each zero call increments it, and the
     * sixth and later calls show the dialog.
     */
    protected boolean checkFailure(int errors, BaseActivity act, @StringRes int stringRes) {
        if (errors != 0) {
            this.errorCount = 0;
            return true;
        }
        errorCount++;
        if (errorCount > 5) showError(act, stringRes);
        return false;
    }

    /**
     * The parameter shadows the field. Matching maxiumError resets the field; otherwise true comes
     * only on the step from 5 to 6.
     */
    protected boolean checkCount(int errorCount, int maxiumError) {
        if (errorCount == maxiumError) {
            this.errorCount = 0;
            return false;
        }
        if (this.errorCount <= 5 && ++this.errorCount > 5) {
            return true;
        }
        return false;
    }

    public void setRetryCount(int i) {
        retryCount = i;
    }

    protected void showError(BaseActivity act, @StringRes int errorMsg) {
        // Built once with the first message; later messages reuse this dialog until dismissDialog
        // clears it.
        if (loadingDialog == null) {
            loadingDialog = new SimpleDialog(act, errorMsg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showDefault();
        }
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
