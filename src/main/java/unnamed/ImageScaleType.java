/*
 * Six image scale modes; the constants carry no data or behaviour of their own.
 */
package unnamed;

public enum ImageScaleType {

	NONE,
	NONE_SAFE,
	IN_SAMPLE_POWER_OF_2,
	IN_SAMPLE_INT,
	EXACTLY,
	EXACTLY_STRETCHED;

}
