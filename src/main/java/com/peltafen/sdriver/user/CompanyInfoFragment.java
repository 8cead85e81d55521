/*
 * Shows the operator details stored on the current user and lets the driver fetch them again.
 * setupViews takes operatorInfo from the activity's user, initContent fills the name, brand, phone
 * and address rows, and the update button runs RegisterByImeiTask, whose outcome reaches
 * CompanyInfoUpdateCallback.
 */
package com.peltafen.sdriver.user;

import unnamed.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltafen.application.Application;
import com.peltafen.widget.ExtendedTextViewValueWidget;

import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.OperatorInfo;
import unnamed.RegisterByImeiTask;
import unnamed.ApiResponseCallback;
import unnamed.SettingManager;
import unnamed.SimpleDialog;
import unnamed.Toaster;

public class CompanyInfoFragment extends BaseDialogFragment {

  private UserActivity activity;
  private OperatorInfo companyInfo;

  public static CompanyInfoFragment newInstance() {
    CompanyInfoFragment fragment = new CompanyInfoFragment();
    Bundle args = createDefaultArgs(R.string.company_info_title,
        R.layout.company_info_dialog_fragment);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void setupViews(View view) {
    activity = (UserActivity) getActivity();
    activity.setupBackNavigation();

    // Read before initContent, which dereferences it without a null check, so the user must carry
    // operatorInfo.
    companyInfo = activity.user.operatorInfo;
  }

  @Override
  public void initContent(View view) {
    ExtendedTextViewValueWidget nameWidget =
        (ExtendedTextViewValueWidget) view.findViewById(R.id.company_info_name);
    // An empty name hides the row instead of showing a blank value.
    if (!TextUtils.isEmpty(companyInfo.name)) {
      nameWidget.setValueText(companyInfo.name);
    } else {
      nameWidget.setVisibility(View.GONE);
    }

    ExtendedTextViewValueWidget brandNameWidget =
        (ExtendedTextViewValueWidget) view.findViewById(R.id.company_info_brand_name);

    // A non-empty COMPANY_BRAND_NAME setting overrides the operator's own brand name.
    String brand = SettingManager.getSettingString("COMPANY_BRAND_NAME");
    if (!TextUtils.isEmpty(brand)) {
      brandNameWidget.setValueText(brand);
    } else {
      brandNameWidget.setValueText(companyInfo.brandName);
    }

    ExtendedTextViewValueWidget phoneWidget =
        (ExtendedTextViewValueWidget) view.findViewById(R.id.company_info_phone);
    // The phone is shown with its digits grouped by AppUtils; the address is shown as stored.
    phoneWidget.setValueText(AppUtils.formatGroupedDigits(companyInfo.phone));

    ExtendedTextViewValueWidget addressWidget =
        (ExtendedTextViewValueWidget) view.findViewById(R.id.company_info_address);
    addressWidget.setValueText(companyInfo.address);

    View updateBtn = view.findViewById(R.id.company_info_update_btn);
    // The task takes the Application instance from the host activity.
    updateBtn.setOnClickListener(v -> {
      new RegisterByImeiTask(new CompanyInfoUpdateCallback()).register(
          (Application)activity.getApplication());
    });
  }

  /**
   * Decides by requestId alone and ignores the result value: 1 shows a dialog whose button
   * restarts the app, and any other id shows a failure toast.
   */
  public class CompanyInfoUpdateCallback implements ApiResponseCallback {
    @Override
    public <T> void onResult(int requestId, T result) {
      if (requestId == 1) {
        View.OnClickListener listener = v -> {
          activity.restartApp();
        };
        activity.showDialogInstance(new SimpleDialog(activity,
            R.string.company_info_restart_app, listener));
      } else {
        Toaster.show(activity, R.string.company_info_update_fail);
      }
    }
  }

}
