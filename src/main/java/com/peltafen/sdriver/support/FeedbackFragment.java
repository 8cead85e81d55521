/*
 * Lets a user of the support flow write feedback with a title, a body and at most one picture from
 * the camera or gallery, then sends it to the server. The host SupportActivity is taken in
 * onPreViewReady. Pickers are started through the host with request code 1 for the camera and 2
 * for the gallery, and the host forwards the result to onActivityResult here. availableImageSlots
 * counts free picture places: a pick lowers it, onRemove raises it, and tapping the picture while
 * it is zero does nothing. submitFeedback validates the text, downsizes and compresses the picture
 * and starts the request; onResult receives the reply and on success returns to SupportFragment.
 */
package com.peltafen.sdriver.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressHandler;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.SdkLevel;
import com.peltafen.widget.ExpandableRowLayout;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageWithItemRemove;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.ServiceApiRequest;
import unnamed.DialogHelper;
import unnamed.DriverFeedbackMessage;
import unnamed.R;
import unnamed.LogUtils;
import unnamed.ApiResponseCallback;
import unnamed.SettingManager;
import unnamed.Toaster;
import unnamed.UiUtils;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, ApiResponseCallback, ImageWithItemRemove.OnRemoveListener, BackPressHandler {

    /**
     * Longest side in pixels that loadScaledBitmap aims for before the picture is compressed.
     */
    protected static final int MAX_IMAGE_SIZE = 720;
    /**
     * Static, so the camera's file is still known when the result comes back, and
     * createTempImageFile can delete the previous file.
     */
    protected static File capturedImageFile;
    /**
     * Set by onActivityResult and cleared by onRemove. submitFeedback attaches a picture only
     * while this is non-null.
     */
    protected Uri selectedImageUri;
    private SupportActivity activity22;
    private ExtendedEditText titleInput;
    private ExtendedEditText contentInput;
    private Dialog imageSourceDialog;
    private ImageWithItemRemove imageItem;
    private int availableImageSlots = 1;

    /**
     * The chooser dialog is dismissed first. If no app can handle the pick intent, the exception
     * is caught and no picker opens.
     */
    private void openGallery() {
        imageSourceDialog.dismiss();
        try {
            Intent imagePicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity22.startActivityForResult(imagePicker, 2);
        } catch (ActivityNotFoundException exc) {
        }
    }

    /**
     * The camera writes its full image to a new temp file passed as EXTRA_OUTPUT, and result code
     * 1 later reads that file's path. Any failure is logged and no camera opens.
     */
    private void openCamera() {
        imageSourceDialog.dismiss();
        try {
            Intent cameraLauncher = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capturedImageFile = createTempImageFile();
            Uri fileUri = UiUtils.getFileUri(activity22, capturedImageFile);
            // From Nougat onward the file is shared through the Uri from UiUtils.getFileUri, so
            // the receiving app is granted read access to it.
            if (SdkLevel.isAtLeastNougat()) {
                cameraLauncher.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cameraLauncher.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            activity22.startActivityForResult(cameraLauncher, 1);
        } catch (Exception e) {
            LogUtils.logDetailed(e);
        }
    }

    /**
     * A new dialog is built on each tap. Both rows report to this fragment's onClick, which tells
     * them apart by view id.
     */
    private void showImageSourceDialog() {
        imageSourceDialog = new Dialog(activity22, R.style.Theme_Dialog);
        LinearLayout dialogContent = (LinearLayout) LinearLayout.inflate(activity22, R.layout.dialog_select_image, null);
        ((ExpandableRowLayout) dialogContent.findViewById(R.id.selector_camara_btn)).setOnClickListener(this);
        ((ExpandableRowLayout) dialogContent.findViewById(R.id.selector_album_btn)).setOnClickListener(this);
        imageSourceDialog.setContentView(dialogContent);
        imageSourceDialog.show();
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(createArgumentsWithTitle(R.string.feedback, R.layout.feedback_fragment));
        return fragment;
    }

    /**
     * Deletes the file of any earlier capture before creating a new one, so repeated captures do
     * not leave earlier files behind.
     */
    public static File createTempImageFile() throws IOException {
        if (capturedImageFile != null) {
            capturedImageFile.delete();
        }
        return File.createTempFile("temp", ".PNG", Environment.getExternalStorageDirectory());
    }

    /**
     * Title and body are checked after trimming, title first. Each failure shows its own toast and
     * sends nothing, while the text that is sent is untrimmed.
     */
    protected void submitFeedback() {
        if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            Toaster.show(activity22, R.string.feedback_validate_title);
            return;
        }

        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            Toaster.show(activity22, R.string.feedback_validate_content);
            return;
        }

        DialogHelper.showProgress(activity22, null);
        ServiceApiRequest task = new DriverFeedbackMessage(this);
        DriverFeedbackMessage.FeedbackRecord data =
                new DriverFeedbackMessage.FeedbackRecord();

        data.subject = "";
        data.body = titleInput.getText().toString();
        data.reply = contentInput.getText().toString();
        data.subject = activity22.transferData.transferTitle;
        data.score = activity22.transferData.transferType;
        data.attachments = new ArrayList<DriverFeedbackMessage.Payload>();
        // If the picture cannot be decoded, it is left out without notice and the feedback goes
        // without it.
        if (selectedImageUri != null) {
            Bitmap bitmap = loadScaledBitmap(selectedImageUri);
            if (bitmap != null) {
                DriverFeedbackMessage.Payload image = new DriverFeedbackMessage.Payload(compressBitmap(bitmap));
                data.attachments.add(image);
            }
        }
        // The reply comes to onResult because this fragment was passed to DriverFeedbackMessage as
        // the callback.
        task.startTask(data, 1, false);
    }

    @Override
    public void onPreViewReady(final View view) {
        // The host must be a SupportActivity. Every other method here relies on activity22 being
        // set at this point.
        activity22 = (SupportActivity) getActivity();
        activity22.setupBackNavigation();
        view.setBackgroundColor(ContextCompat.getColor(activity22, R.color.white_full));
    }

    @Override
    public void onRemove(final View view) {
        selectedImageUri = null;
        availableImageSlots++;
        ImageWithItemRemove item = (ImageWithItemRemove) view;
        item.setImageResource(R.drawable.ic_image_bkg);
        item.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.setRemoveVisibility(View.GONE);
    }

    @Override
    public void initViews(final View view) {
        titleInput = (ExtendedEditText) view.findViewById(R.id.feedback_sent_title);
        contentInput = (ExtendedEditText) view.findViewById(R.id.feedback_sent_content);
        IconTextButton hotline = (IconTextButton) view.findViewById(R.id.feedback_hotline);
        String phoneNumber = SettingManager.getSettingString("HOTLINE_NUMBER");

        // The hotline button shows only when the HOTLINE_NUMBER setting is non-empty, and tapping
        // it dials that number.
        if (!TextUtils.isEmpty(phoneNumber)) {
            hotline.setVisibility(View.VISIBLE);
            hotline.setText(phoneNumber);
            hotline.setOnClickListener(v -> UiUtils.dialPhone(activity22, phoneNumber));
        } else {
            hotline.setVisibility(View.GONE);
        }

        view.findViewById(R.id.feedback_sent_btn).setOnClickListener(this);
        imageItem = (ImageWithItemRemove) view.findViewById(R.id.feedback_image_first);
        imageItem.setImageResource(R.drawable.ic_image_bkg);
        imageItem.setVisibility(View.VISIBLE);
        imageItem.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageItem.setRemoveVisibility(View.GONE);
        imageItem.setOnRemoveListener(this);
        imageItem.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled picker leaves the current picture and the slot count unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        try {
            switch (requestCode) {
                case 1:
                    // For the camera, the Uri is built from the temp file's path instead of being
                    // read from the intent, because the output location was set through
                    // EXTRA_OUTPUT.
                    selectedImageUri = Uri.parse(capturedImageFile.getAbsolutePath());
                    break;
                case 2:
                    selectedImageUri = data.getData();
                    break;
                default:
                    break;
            }
            imageItem.setImageUri(selectedImageUri);
            imageItem.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            imageItem.setRemoveVisibility(View.VISIBLE);
            availableImageSlots--;
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen is swapped, so it does not stay open over
        // SupportFragment.
        UiUtils.hideSoftKeyboard(activity22);
        activity22.setPayload(SupportFragment.newInstance());
    }

    @Override
    public void onClick(final View view) {
        final int v = view.getId();
        if (v == R.id.feedback_sent_btn) {
            // Without a network, nothing is validated or sent.
            if (!activity22.ensureNetworkConnected()) return;
            submitFeedback();
        } else if (v == R.id.selector_camara_btn) {
            openCamera();
        } else if (v == R.id.selector_album_btn) {
            openGallery();
        } else if (v == R.id.feedback_image_first) {
            // Zero means a picture is already chosen, and it must be removed before another can be
            // picked.
            if (availableImageSlots == 0) return;
            showImageSourceDialog();
        }
    }

    @Override
    public <T> void onResult(final int status, final T data) {
        activity22.dismissAllDialogs();
        if (data != null && ((DriverFeedbackMessage.FeedbackAck) data).acknowledged) {
            Toaster.show(activity22, R.string.feedback_send_success);
            onBackPressed();
        } else {
            Toaster.show(activity22, R.string.feedback_send_fail);
        }
    }

    private byte[] compressBitmap(final Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 50, held in memory as the attachment bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Returns the factor that brings the longest side near reqSize, rounded to the nearest whole
     * number. Example: a 2000 by 1500 image with reqSize 720 gives round(2000 / 720 = 2.78) = 3. A
     * longest side of 1000 gives round(1.39) = 1, and any side up to 720 also gives 1, so no
     * downscaling happens.
     */
    public int calculateInSampleSize(final BitmapFactory.Options opt, final int reqSize) {
        final int height = opt.outHeight;
        final int width = opt.outWidth;
        int max = Math.max(height, width);
        if (max > reqSize) {
            return Math.round((float) max / reqSize);
        }
        return 1;
    }

    /**
     * Finds the file path from the MediaStore DATA column, or from the Uri itself when the query
     * returns no cursor. It then decodes twice: first only the bounds, to pick a sample size, then
     * the pixels at that size. RGB_565 uses two bytes per pixel. Returns null when the file cannot
     * be decoded.
     */
    public Bitmap loadScaledBitmap(final Uri imageUri) {
        String imagePath = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity22.getContentResolver().query(imageUri, projection, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
            } finally {
                cursor.close();
            }
        } else {
            imagePath = imageUri.getPath();
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = true;
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        opt.inSampleSize = calculateInSampleSize(opt, MAX_IMAGE_SIZE);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, opt);
    }
}
