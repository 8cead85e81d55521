package unnamed;

/**
 * Kinds of parsed result. Declaration order fixes each constant's ordinal.
 */
public enum ParsedResultType {
	/**
	 * 联系人信息类型
	 */
	ADDRESSBOOK,
	/**
	 * 电子邮件类型
	 */
	EMAIL_ADDRESS,
	/**
	 * 产品类型
	 */
	PRODUCT,
	/**
	 * URI 类型
	 */
	URI,
	/**
	 * 文本类型
	 */
	TEXT,
	/**
	 * 地理位置
	 */
	GEO,
	/**
	 * 电话类型
	 */
	TEL,
	/**
	 * sms 类型
	 */
	SMS,
	/**
	 * 日历类型
	 */
	CALENDAR,
	/**
	 * wifi 类型
	 */
	WIFI,
	/**
	 * ISBN 类型
	 */
	ISBN,
	/**
	 * vin 类型
	 */
	VIN
}
