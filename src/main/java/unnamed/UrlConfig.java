/*
 * An immutable value: each field is final and set once by the constructor. UrlConfigAdapter shows
 * name and loginUrl and matches the selection by name.
 */
package unnamed;

/**
 * 一套服务地址配置：名称、版本检查地址、登录服务地址与密钥服务的主机和端口
 */
public class UrlConfig {

    public final String name;
    public final String versionUrl;
    public final String loginUrl;
    public final String cipherIp;
    public final int cipherPort;

    public UrlConfig(String name, String versionUrl, String loginUrl, String cipherIp, int cipherPort) {
        this.name = name;
        this.versionUrl = versionUrl;
        this.loginUrl = loginUrl;
        this.cipherIp = cipherIp;
        this.cipherPort = cipherPort;
    }
}
