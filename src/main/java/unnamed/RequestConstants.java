/*
 * Key names for parameters and results, plus a 10000 ms timeout and a retry limit.
 */
package unnamed;

public class RequestConstants {
    public static final String PARAM_KEY = "Param";
    public static final String RESULT_KEY = "Result";

    public static final int TIMEOUT_MS = 10000;
    public static final int MAX_RETRIES = 3;
}
