/*
 * The driver's profile screen: onPreViewReady takes the UserActivity and its cached User, and
 * initViews copies the avatar, name, rating, contact, vehicle and trip count into the layout. It
 * then wires buttons that open the change-password and company-info dialogs. Back closes the whole
 * activity.
 */
package com.peltafen.sdriver.user;

import unnamed.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewValueWidget;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.image.RoundedImageView;

import java.util.Locale;

import unnamed.SettingManager;
import unnamed.UiUtils;
import unnamed.User;

public class UserProfileFragment extends BaseFragment implements BackPressHandler {

  protected UserActivity activity;
  protected User user;
  protected MenuItem menuItem;

  public static UserProfileFragment newInstance() {
    Bundle args = BaseFragment.createArgumentsWithTitle(R.string.user_profile_title,
        R.layout.user_profile_fragment);

    UserProfileFragment fragment = new UserProfileFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onPreViewReady(View view) {
    // initViews reads activity and user, so both must be set here first.
    activity = (UserActivity) getBaseActivity();
    user = activity.user;
    activity.setupBackNavigation();
  }

  @Override
  public void initViews(View view) {
    RoundedImageView avatar = (RoundedImageView) view.findViewById(R.id.user_avatar);
    user.showAvatar(activity.getApplicationContext(), avatar);

    TextView userNameView = (ExtendedTextView) view.findViewById(R.id.user_name_view);
    // Null or empty values leave the layout's default text in place; email, phone, vehicle type
    // and plate follow the same rule.
    if (!TextUtils.isEmpty(user.name)) {
      userNameView.setText(user.name);
    }

    ImageTextViewLayout userStarView = view.findViewById(R.id.user_rating_number);
    // Locale.US keeps a dot as separator with one decimal, e.g. a rate of 4.67 shows as 4.7.
    String rating = String.format(Locale.US, "%.1f", user.rate);
    userStarView.setText("" + rating);

    ExtendedTextViewValueWidget userEmail = view.findViewById(R.id.user_email_view);
    if (!TextUtils.isEmpty(user.email)) {
      userEmail.setValueText(user.email);
    }

    ExtendedTextViewValueWidget userPhone = view.findViewById(R.id.used_phone_view);
    if (!TextUtils.isEmpty(user.phone)) {
      userPhone.setValueText(user.phone);
    }

    ExtendedTextViewValueWidget vehicleTypeView = view.findViewById(R.id.user_vehicle_type);
    // vehicleInfo may be null; then the vehicle type row keeps its default.
    if (user.vehicleInfo != null) {
      if (!TextUtils.isEmpty(user.vehicleInfo.getSeatLabel())) {
        vehicleTypeView.setValueText(user.vehicleInfo.getSeatLabel());
      }
    }

    ExtendedTextViewValueWidget vehiclePlateView = view.findViewById(R.id.user_vehicle_plate);
    if (!TextUtils.isEmpty(user.vehiclePlate)) {
      vehiclePlateView.setValueText(user.vehiclePlate);
    }

    ExtendedTextViewValueWidget tripNumber = view.findViewById(R.id.user_trip_no);
    tripNumber.setValueText(String.valueOf(user.tripNo));
    // Sizes this row's title to its own text.
    tripNumber.getTitleView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

    View changePwBtn = view.findViewById(R.id.ProfileFragment_user_change_pw_btn);
    changePwBtn.setOnClickListener(v -> {
      activity.showDialog(ChangePasswordFragment.newInstance());
    });

    View frame = view.findViewById(R.id.ProfileFragment_user_company_info_btn);
    // Hidden first, then shown with its click handler only when the ENABLE_COMPANY_INFO setting is
    // true.
    UiUtils.hideView(frame);
    if (SettingManager.getSettingBoolean("ENABLE_COMPANY_INFO")) {
      UiUtils.showView(frame);
      frame.setOnClickListener(v -> activity.showDialog(CompanyInfoFragment.newInstance()));
    }

    // Closes any soft keyboard left open when the profile appears.
    UiUtils.hideSoftKeyboard(activity);
  }

  /**
   * Back finishes UserActivity outright instead of leaving it to default handling.
   */
  @Override
  public void onBackPressed() {
    activity.finish();
  }

}
