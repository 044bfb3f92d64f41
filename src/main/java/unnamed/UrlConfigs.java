package unnamed;

import com.sd.quantum.email.manager.UrlManager;

import java.util.Collections;
import java.util.List;

/**
 * 可选的服务地址配置（测试模式下选择）
 */
public class UrlConfigs {

    /** The built-in service, as UrlManager names it. */
    public static final List<UrlConfig> LIST = Collections.singletonList(
            new UrlConfig("CONFIG1", UrlManager.APP_VERSION_URL, UrlManager.APP_LOGIN_URL, UrlManager.CIPHER_IP, UrlManager.CIPHER_PORT));
}
