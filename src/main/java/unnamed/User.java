package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.peltafen.widget.image.RoundedImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Session and profile state for the logged-in user, mostly filled by applyLogin.
 */
public class User implements RequestContext {

	/**
	 * Source-only marker that limits flag parameters to the FLAG_ constants.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface UserFlag {}
	public static final int FLAG_1 = 0x1;
	public static final int FLAG_2 = 0x2;
	public static final int FLAG_4 = 0x4;
	public static final int FLAG_8 = 0x8;
	public static final int FLAG_16 = 0x10;
	public static final int FLAG_32 = 0x20;
	public static final int FLAG_64 = 0x40;


	public static class UserStats {
		@SerializedName("rank")
		public int rank;
		@SerializedName("rateMark")
		public float rateMark;
		@SerializedName("completeTrips")
		public int completeTrips;
		@SerializedName("cancelTrips")
		public int cancelTrips;
		@SerializedName("onlineTime")
		public int onlineTime;

		public int extraStat;
	}

	public static class UserOptions {
		@SerializedName("VTP")
		public String vtpCode;
	}


	public String	note			= "";
	public String	address			= "";
	public long		modifiedTime;
	public String	email;
	public VehicleInfo vehicleInfo;
	public String	phone			= "";
	public String	city			= "";
	public String deviceId;
	public String fullName			= "";
	public boolean isVerified;
	public boolean closed;
	// Stored with the account, so a relogin from the stored account sends the login's token.
	@JsonKey(isParamType = true, name = "token")
	public String token				= "";
	public long lastUpdateTime		= 0;
	public long createdTime;
	@JsonKey(isParamType = true, name = "expireTime")
	public long expireTime;
	@JsonKey(isParamType = true, name = "tripNo")		public int tripNo								= 0;
	public boolean isDeleted		= false;
	public String plate				= "";
	public float balance;
	public OperatorInfo operatorInfo;
	public String language;

	@JsonKey(isParamType = true, name = "isRecvCity")
	public boolean isRecvCity;

	@JsonKey(isParamType = true, name = "blackboxBookId")
	public int blackboxBookId;

	@JsonKey(isParamType = true, name = "serverAppType")
	public int serverAppType;

	public Bitmap avatarBitmap;

	// The driver's profile, as UserDao stores it and the login and profile screens use it.
	public long id;
	public String username;
	public String password;
	public String name;
	public String avatarLink;
	public String vehiclePlate;
	public String vehicleNo;
	/** Text a black box's Bluetooth name must hold to be listed; empty lists every device. */
	public String bluetoothNameFilter = "";
	public String driverCode;
	public int watchKm;
	public float rate;
	public long workingTime;
	/** Last time the account was saved (login, registration); UserDao's update date. */
	public long updateDate;
	/** The company code typed at login. */
	public String companyCode;
	/** Profile code (preference key VP). */
	public String profile;
	/** Code of the driver's RF card, kept as the card's note. */
	public String cardCode;
	public boolean needUpdate;
	/** Whether the account was active when it was read from the database. */
	public boolean initialActive;
	/** Whether the user has flag 32, as of the last load. */
	public boolean flagEnabled;
	private boolean outWorking;

	private UserStats stats;
	private boolean active			= true;
	@JsonKey(isParamType = true, name = "state")
	public int state;
	public boolean dirty;
	public ConnectionStatus connectionStatus		= ConnectionStatus.ONLINE;

	@JsonKey(isParamType = true, name = "versionServer")
	private int versionServer;

	@JsonKey(isParamType = true, name = "optionJson")
	private String optionJson;


	/**
	 * Stats start from the values saved in preferences.
	 */
	public User() {
		stats = AppPreferences.getReportingMark();
	}

	public void applyLogin(LoginResponse response) {
		token = response.token;
		tripNo = response.sessionId;
		balance = response.balance;
		// The server sends seconds. 1000 s becomes 1000000 ms, minus the session delta.
		expireTime = response.expireTime * 1000L - SessionStore.getDeltaTime();
		deviceId = response.deviceId;
		// Goes through the setter so Serializer gets the same version.
		setVersionServer(response.status);
		operatorInfo = new OperatorInfo();
		operatorInfo.type = response.userType;
		email = response.email;
		vehicleInfo = new VehicleInfo(response.version);
		plate = response.plate;
		// The wait screen's driver card: the reply's username is the driver's name on success
		// (the error text otherwise), its nickname the driver code.
		name = response.username;
		driverCode = response.nickname;
		// state holds the flag bits that hasFlag, setFlag and clearFlag work on.
		state = response.errorCode;
		serverAppType = response.flags;
		optionJson = response.message;
		// The updated rate is persisted at once, so the next User constructed reads it back.
		stats.rateMark = response.rate;
		AppPreferences.setReportingMark(stats);
	}

	public boolean hasUpdateTime() {
		return this.lastUpdateTime != 0;
	}

	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	public ConnectionStatus getOnlineMode() {
		return this.connectionStatus;
	}

	public void setVersionServer(int versionServer) {
		this.versionServer = versionServer;
		Serializer.setVersion(versionServer);
	}

	public boolean isFlagOne() {
		return hasFlag(FLAG_1);
	}

	public boolean isOffline() {
		return this.connectionStatus == ConnectionStatus.OFFLINE;
	}

	public boolean isOnline() {
		return this.connectionStatus == ConnectionStatus.ONLINE;
	}

	public boolean isFlagTwo() {
		return hasFlag(FLAG_2);
	}

	public boolean isOutWorking() {
		return this.outWorking;
	}

	public void setOutWorking(boolean outWorking) {
		this.outWorking = outWorking;
	}

	public boolean isActive() {
		return this.active;
	}

	/** Logged in when the stored row was inactive, which a successful login writes. */
	public boolean isLoggedIn() {
		return !initialActive;
	}

	/** The session ends at the expiry time that the login reply set. */
	public boolean isExpired() {
		return System.currentTimeMillis() > expireTime;
	}

	public boolean hasFlag(@UserFlag int flag) {
		return BitFlags.isSet(state, flag);
	}

	public void clearFlag(@UserFlag int flag) {
		// Clearing FLAG_2 from state 0x7 leaves 0x5, and other bits are unchanged.
		state &= ~flag;
	}

	public int getVersionServer() {
		// 0 means no version was set, and it is reported as 5.
		if (this.versionServer == 0)
			return 5;
		return this.versionServer;
	}

	public void showAvatar(final Context context, RoundedImageView imageView) {
		if (imageView == null) {
			Log.d("User", "showAvatar: RoundedImageView is null");
			return;
		}

		if (avatarBitmap != null) {
			imageView.setImageBitmap(avatarBitmap);
		} else {
			// plate is used as the avatar image source. An empty value falls back to the default
			// icon.
			if (TextUtils.isEmpty(plate)) {
				imageView.setImageResource(R.drawable.ic_user_menu);
			} else {
				// The loader is initialised on every call, before display.
				ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
				ImageLoader.getInstance().displayImage(plate, imageView, new AvatarLoadingListener(this, imageView));
			}
		}
	}

	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public UserStats getStats() {
		return stats;
	}

	public void setFlag(@UserFlag int flag) {
		state |= flag;
	}

	/**
	 * Malformed option JSON gives an empty UserOptions and no exception.
	 */
	public UserOptions parseOptions() {
		LogUtils.logDebug("optionJson ==" + optionJson);
		try {
			Gson gson = new GsonBuilder().create();
			return gson.fromJson(optionJson, UserOptions.class);
		} catch (Exception e) {
			LogUtils.logDetailed(e);
			return new UserOptions();
		}
	}

	/** Set once the server acknowledges the driver's logout; the state update sends it as LOGOUT. */
	public boolean loggedOut;

	/** The vehicle's airport type bit, sent in the state update. */
	public int airportVehicleType;
}
