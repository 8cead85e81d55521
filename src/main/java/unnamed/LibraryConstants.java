package unnamed;

/**
 * 该库定义的常量
 */
public final class LibraryConstants {

    // 调试标志
    public static final boolean DEBUG = false;

    // 库包名
    public static final String LIBRARY_PACKAGE = "com.nostra13.universalimageloader";

    // 构建类型（'debug', 'release' 等）
    public static final String BUILD_TYPE = "release";

    // 构建风味
    public static final String BUILD_FLAVOR = "";

    // 版本代码
    public static final int VERSION_CODE = 40;

    // 版本名
    public static final String VERSION_NAME = "1.9.5";
}
