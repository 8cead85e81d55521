/*
 * Shows the signed-in user's QR code, or an error panel when the user has none. onCreate inflates
 * qrcode_view into fragmentContainer, loads the user through UserDao, reads an optional
 * QRCodeTransfers from the intent extra "TRANSFER_ACTIVITY", and parses the user's options. A
 * non-empty vtpCode is shown as text and copied, with any transfer amount and bank code, into a
 * QRCodeTransferRequest that UiUtils.showQrCode draws into the image view. Otherwise the error
 * view is shown with a not-supported subtitle. QRCodeTransfers is the Parcelable carried in the
 * intent, and QRCodeTransferRequest is the payload whose JSON keys come from Gson annotations.
 */
package com.peltafen.sdriver.qrcode;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.widget.ErrorView;
import com.google.gson.annotations.SerializedName;

import unnamed.FieldIndex;
import unnamed.LogUtils;
import unnamed.ParcelHelper;
import unnamed.R;
import unnamed.UiUtils;
import unnamed.User;
import unnamed.UserDao;

public class QRCodeActivity extends NavigationBackActivity {

    //region Variables
    public User qrCodeManager;
    /**
     * Null when the launching intent has no "TRANSFER_ACTIVITY" extra.
     */
    protected QRCodeTransfers transfers;
    private ImageView qrImageView;
    //endregion

    //region Auxiliary methods
    private void showCodeNotSupported() {
        // The view is looked up inside the layout that onCreate inflates into fragmentContainer,
        // so this must run after that inflate.
        final ErrorView errorView = fragmentContainer.findViewById(R.id.qr_errorview);
        errorView.setVisibility(View.VISIBLE);
        errorView.setSubtitle(R.string.qrcode_code_not_support);
    }

    private void showQrCode(User.UserOptions options) {
        final View qrCodeSupport = fragmentContainer.findViewById(R.id.qrcode_support);
        qrCodeSupport.setVisibility(View.VISIBLE);

        final ImageView imageView = fragmentContainer.findViewById(R.id.qrcode_imageView);
        final TextView textView = fragmentContainer.findViewById(R.id.qrcode_text);

        // The same vtpCode is both the visible text and the request's customerMobile field.
        textView.setText(options.vtpCode);
        QRCodeTransferRequest request = new QRCodeTransferRequest();
        request.customerMobile = options.vtpCode;
        // Without transfer data, transAmount stays 0 and bankCode stays null in the request.
        if (transfers != null) {
            request.transAmount = transfers.amount;
            request.bankCode = transfers.bankCode;
        }

        // The request object is handed over whole, with a width and height of 720 each.
        UiUtils.showQrCode(request, imageView, 720, 720);
    }
    //endregion

    //region Getters && Setters
    public User getQrCodeManager() {
        return qrCodeManager;
    }
    //endregion

    //region Override methods
    @Override
    public void onBackPressed() {
        // Finishes this activity directly instead of passing the back press to the base class.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflation comes first because both display helpers find their views inside
        // fragmentContainer.
        FrameLayout.inflate(this, R.layout.qrcode_view, fragmentContainer);

        qrCodeManager = UserDao.getUser(this);

        transfers = getIntent().getParcelableExtra("TRANSFER_ACTIVITY");
        LogUtils.logDebug("QRCodeActivity QRCodeTransfers===");
        LogUtils.logDetailed(transfers);

        // A null options object, a null vtpCode or an empty vtpCode all lead to the not-supported
        // view.
        User.UserOptions userOptions = qrCodeManager.parseOptions();

        if (userOptions == null || userOptions.vtpCode == null || userOptions.vtpCode.isEmpty()) {
            showCodeNotSupported();
        }
        else
            showQrCode(userOptions);
    }

    @Override
    public void setBackgroundColor(View view) {
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.article_bg));
    }
    //endregion

    //region Inner classes
    public static class QRCodeTransfers implements Parcelable {
        /**
         * Android rebuilds the object from a Parcel through this field, which delegates to
         * QRCodeTransfersCreator.
         */
        public static final Creator<QRCodeTransfers> CREATOR = new QRCodeTransfersCreator();

        /**
         * amount and bankCode carry FieldIndex values 1 and 2; the Parcel constructor and
         * writeToParcel both hand this object to ParcelHelper, so reading and writing must stay in
         * step.
         */
        @FieldIndex(index = 1)
        public int amount;

        @FieldIndex(index = 2)
        public String bankCode;

        //region Constructors
        public QRCodeTransfers() {
            super();
        }

        //region Parcelable

        public QRCodeTransfers(Parcel in) {
            ParcelHelper.readFields(in, this);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flags argument is not forwarded; 0 is passed instead.
            ParcelHelper.writeFields(this, dest, 0);
        }

        //endregion

        //endregion
    }

    public static class QRCodeTransferRequest {
        @SerializedName("bankCode")
        public String bankCode;

        @SerializedName("cust_mobile")
        public String customerMobile;

        @SerializedName("trans_amount")
        public int transAmount;

        @SerializedName("transfer_type")
        public String transferType = "MYQR";
    }
    //endregion
}
