package unnamed;

public class FeeOptions {
	public int pricing = 0;
	public int discount = 0;
	public int surcharge = 0;
	public int tax = 0;

	/**
	 * The name given to JsonKey is the key; for additionalFeeType it is spelled
	 * "addtionalFeeType", unlike the field.
	 */
	@JsonKey(isParamType = true, name = "acronyms")
	public int acronyms = 0;

	@JsonKey(isParamType = true, name = "region")
	public int region = 0;

	@JsonKey(isParamType = true, name = "quotation")
	public int quotation = 0;

	@JsonKey(isParamType = true, name = "addtionalFeeType")
	public int additionalFeeType = 0;

	@JsonKey(isParamType = true, name = "advertisement")
	public int advertisement = 0;


	/**
	 * Distinct powers of two, so flags can be combined with OR: FLAG_BOLD | FLAG_UNDERLINE = 5.
	 */
	public static final int FLAG_BOLD = 1;
	public static final int FLAG_ITALIC = 2;
	public static final int FLAG_UNDERLINE = 4;
	public static final int FLAG_STRIKE = 8;


}
