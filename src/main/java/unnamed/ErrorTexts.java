package unnamed;

/**
 * 加密相关的错误提示
 */
public class ErrorTexts {

    /** the key SDK failed or gave no answer */
    public static final String defaultError = "加密工具异常，请稍后重试";

    /** the key SDK is not started */
    public static final String TOOL_INIT_FAILED = "加密工具初始化失败，请询问管理人员";
}
