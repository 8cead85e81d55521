package unnamed;

import android.renderscript.Element;

public class LoginResponse {
    /**
     * Each constant pairs a login outcome with the string resource shown to the user.
     * getMessageResId returns that id unchanged.
     */
    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public static enum LoginResult {
        UNKNOW                               (R.string.login_unknown),         // không biết lý do (lỗi)
        SUCCESS                              (R.string.login_success),         // đăng nhập thành công
        WRONG_USERNAME                       (R.string.login_wrong_username),  // sai tên đăng nhập
        WRONG_PASSWORD                       (R.string.login_wrong_password),  // sai mật khẩu
        WRONG_CODE                           (R.string.driver_login_wrong_code_alert),  // sai mã lái xe
        NOT_ACTIVE                           (R.string.login_account_not_active), // tài khoản (hoặc dịch vụ) chưa được kích hoạt
        WRONG_VEHICLE_PLATE                  (R.string.login_wrong_plate),     // sai biển xe
        OTHER_DRIVER_LOGIN_VEHICLE           (R.string.login_other_logined_this_account), // xe này đã có người đăng nhập (Mã xe)
        ACOUNT_DELETE                        (R.string.login_account_delete), // tài khoản đã bị xóa
        HAS_DRIVER_LOGIN                     (R.string.login_account_is_logined),      // trước đó đã có lái xe đăng nhập (Mã lái xe)
        UPDATE_SW                            (R.string.login_require_update),  // không cho đăng nhập do phải cập nhập phần mềm trước
        BEFORE_NOT_LOGIN                     (R.string.login_relogin_when_not_login),  // trước đó không đăng nhập -> client phải đăng nhập lại
        ACCOUNT_LOGINING_IN_ORTHER           (R.string.login_accout_login_other_app),
        NEGATIVE_WALLET                      (R.string.login_expired_wallet),
        LOCKED_ACCOUNT                       (R.string.lock_logout_alert),
        REQUIRE_RELOGIN                      (R.string.login_require_relogin),
        WRONG_COMPANY                        (R.string.login_wrong_company);

        private int messageResId;

        private LoginResult(int messageResId) {
            this.messageResId = messageResId;
        }

        public int getMessageResId() {
            return messageResId;
        }
    }

    /**
     * The FieldIndex indices run from 0 to 22 with no gaps, in the same order the fields are
     * declared.
     */
    @FieldIndex(index = 0)
    public LoginResult result;
    @FieldIndex(index = 1)
    public String username;
    @FieldIndex(index = 2)
    public byte[] sessionKey;
    @FieldIndex(index = 3)
    public String token;
    @FieldIndex(index = 4)
    public int sessionId;
    @FieldIndex(index = 5)
    public float balance;
    @FieldIndex(index = 6)
    public long timestamp;
    @FieldIndex(index = 7)
    public String deviceId;
    @FieldIndex(index = 8)
    public long expireTime;
    @FieldIndex(index = 9)
    public int userType;
    @FieldIndex(index = 10)
    public int companyId;
    @FieldIndex(index = 11)
    public int checksumLength;
    @FieldIndex(index = 12)
    public byte flags;
    @FieldIndex(index = 13)
    public int status;
    @FieldIndex(index = 14)
    public String nickname;
    @FieldIndex(index = 15)
    public String email;
    @FieldIndex(index = 16)
    public int version;
    @FieldIndex(index = 17)
    public String plate;
    @FieldIndex(index = 18)
    public byte mode;
    @FieldIndex(index = 19)
    public int checksumSessionKey;
    @FieldIndex(index = 20)
    public int errorCode;
    @FieldIndex(index = 21)
    public String message;
    @FieldIndex(index = 22)
    public float rate;

    /**
     * The key is valid only when the unsigned sum of the sessionKey bytes equals
     * checksumSessionKey. For example, the bytes 0x01 and 0xFF sum to 1 + 255 = 256.
     */
    public boolean isChecksumValid() {
        // A null or empty key is always rejected, even when checksumSessionKey is 0.
        if (sessionKey == null || sessionKey.length == 0) {
            return false;
        }

        int sum = 0;
        for (int ii = 0; ii < sessionKey.length; ii++) {
            // Masking with 0xff reads each byte as 0..255; without the mask, 0xFF would add -1.
            // The int sum can overflow only past about 8.4 million bytes.
            sum += sessionKey[ii] & 0xff;
        }

        boolean isValid = sum == checksumSessionKey;
        // Only a mismatch is logged, and both values are written for comparison.
        if (!isValid) {
            MiscUtil.logBuilderInt(
                    MiscUtil.newBuilderMixed("isCheckSumSessionKey sum = ", sum, "; checksumSessionKey = "),
                    checksumSessionKey);
        }

        return isValid;
    }
}
