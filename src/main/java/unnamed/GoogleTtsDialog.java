/*
 * Checks that the Google TTS engine is installed and can speak Vietnamese. checkTtsPackage shows
 * this install prompt when the package is missing; otherwise it starts the CHECK_TTS_DATA activity
 * with request code 99. The host must pass that activity result to onActivityResult, which either
 * creates a TextToSpeech bound to the engine or opens the voice data installer. onInit then checks
 * the "vi" locale and reports the outcome to listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.peltafen.base.base.ActivityResultListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.Locale;

public class GoogleTtsDialog extends BaseDialog implements ActivityResultListener, TextToSpeech.OnInitListener {

	View.OnClickListener clickListener;
	private BaseActivity activity;
	public final String ttsPackageName;
	/**
	 * Optional; when it is null, the ready and unavailable outcomes go unreported.
	 */
	public TtsCallback listener;
	public TextToSpeech tts;

	public GoogleTtsDialog(BaseActivity activity) {
		super(activity, R.layout.dialog_two_button, false, 17);
		this.activity = activity;
		this.ttsPackageName = activity.getString(R.string.TTS_PACKAGE_GOOGLE_TTS);
	}

	/**
	 * Sets the install prompt text and gives both buttons listeners that hold this dialog.
	 */
	@Override
	public void configureDialog(final Dialog dialog) {
		((ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content)).setValue(Integer.valueOf(R.string.setting_require_install_tts_alert));
		((ExtendedTextView) dialog.findViewById(R.id.positive_btn)).setOnClickListener(new TtsPositiveClickListener(this));
		((ExtendedTextView) dialog.findViewById(R.id.negative_btn)).setOnClickListener(new TtsNegativeClickListener(this));
	}

	/**
	 * Returns false after showing the prompt when the engine package is missing, and true once the
	 * data check has been launched.
	 */
	public boolean checkTtsPackage() {
		if (!UiUtils.isPackageInstalled(this.activity, this.ttsPackageName)) {
			showDefault();
			return false;
		}
		launchCheckTtsData();
		return true;
	}

	public void launchCheckTtsData() {
		LogUtils.logDebug("GoogleTTSDialog choiceTtsApp ===");
		Intent checkIntent = new Intent();
		checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
		// Request code 99 must match the check in onActivityResult.
		this.activity.startActivityForResult(checkIntent, 99);
	}

	/**
	 * Opens the system TTS settings through an action read from resources; any failure to start it
	 * is logged and swallowed.
	 */
	public void openTtsSettings() {
		try {
			Intent installIntent = new Intent();
			installIntent.setAction(this.activity.getString(R.string.OS_TTS_SETTINGS));
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.activity.startActivity(installIntent);
		} catch (Exception e) {
			LogUtils.logException("", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.logDebug("GoogleTTSDialog onActivityResult ===" + requestCode);
		if (requestCode == 99) {
			// Any other result opens the voice data installer.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// This dialog is the init listener, so onInit follows asynchronously.
				this.tts = new TextToSpeech(this.activity, this, this.ttsPackageName);
				return;
			}
			Intent installIntent = new Intent();
			installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
			this.activity.startActivity(installIntent);
		}
	}

	@Override
	public void onInit(int status) {
		LogUtils.logDebug("onInit status ================" + status);
		// 0 is TextToSpeech.SUCCESS and -1 is TextToSpeech.ERROR; any other status is ignored.
		if (status == 0) {
			Locale locale = new Locale("vi");
			int result = this.tts.isLanguageAvailable(locale);
			LogUtils.logDebug("TextToSpeech LANG_NOT_SUPPORTED = " + result);
			// The listener decides what to do, and setLanguage is skipped.
			if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
				if (this.listener != null) {
					this.listener.onLanguageUnavailable(this.tts);
				}
				return;
			}
			result = this.tts.setLanguage(locale);
			// -1 and -2 are LANG_MISSING_DATA and LANG_NOT_SUPPORTED; in that case the user is
			// told and the listener is not called.
			if (result == -1 || result == -2) {
				Toaster.show(this.activity, Integer.valueOf(R.string.setting_not_support_language_alert));
				return;
			} else if (this.listener != null) {
				this.listener.onLanguageReady(this.tts);
				return;
			} else {
				return;
			}
		} else if (status == -1) {
			Toaster.show(this.activity, Integer.valueOf(R.string.setting_init_tts_error));
		}
	}

	/** The dismiss button: runs clickListener when one is set, else closes the dialog. */
	public void onButtonClicked() {
		if (this.clickListener != null) {
			this.clickListener.onClick(null);
		} else {
			dismiss();
		}
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface TtsCallback {
		boolean onLanguageReady(TextToSpeech textToSpeech);

		boolean onLanguageUnavailable(TextToSpeech textToSpeech);
	}
}
