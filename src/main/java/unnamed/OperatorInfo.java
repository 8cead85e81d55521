package unnamed;

/**
 * The taxi company (operator) the driver works for: the one row of CompanyDao's Company table,
 * filled from the registration replies and carried by the User.
 */
public class OperatorInfo {
    /** The company id (column id). */
    public int id;
    public String name;
    public String brandName;
    public String address;
    public String xnCode;
    public String phone;
    public String contactPhone;
    public String linkLogo;
    public String code;
    public String licenceKey;

    // From the registration by key (RegisterActivity)
    public String message;
    public String tag;
    public String keyValue;
    public String token;
    public String operator;

    // From the registration by IMEI (RegisterByImeiTask)
    public String imei;
    public String plateNumber;
    public int driverId;

    // Sent with the login (LoginActivity.buildLoginModel) and set from its reply (User.applyLogin)
    public String appVersion;
    public String osVersion;
    public int operatorId;
    public int type;
}
