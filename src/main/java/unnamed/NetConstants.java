package unnamed;

/**
 * 网络请求常量
 */
public class NetConstants {

    /** The message of the IOException OkHttp gives when a request times out. */
    public static final String TIMEOUT_MESSAGE = "timeout";
}
