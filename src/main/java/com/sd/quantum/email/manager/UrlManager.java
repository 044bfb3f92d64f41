/*
 * Builds the app's server endpoints from one base address. At class load the static fields are set
 * in textual order: APP_LOGIN_URL first, then strings that append a path from getEndUri, or a host
 * and port taken out of it. These values are computed once, so assigning a new APP_LOGIN_URL later
 * leaves CIPHER_IP, CIPHER_PORT and the joined URLs unchanged unless they are reassigned too.
 */
package com.sd.quantum.email.manager;

import android.text.TextUtils;

public class UrlManager
{
  /**
   * Must stay declared before the fields below, because their initializers and getEndUri read it
   * and would otherwise find it still null.
   */
  public static String APP_LOGIN_URL = "https://mail-service.example:9200";
  public static String APP_VERSION_URL_BASE = APP_LOGIN_URL;
  /**
   * With the base above, type 11 takes the second path set and gives the base plus
   * /qmailapp/updatems/check/version with the query up to channel=; callers append a channel, then
   * APP_VERSION_URL_BASE_END and a version.
   */
  public static String APP_VERSION_URL_BASE_HEAD = APP_VERSION_URL_BASE + getEndUri(11) + "?product=mail" + "&platform=android" + "&arch=arm" + "&spm=gdrk" + "&channel=";
  public static String APP_VERSION_URL_BASE_END = "&version=";

  public static String APP_VERSION_URL = "https://update.mail-service.example/check/version?product=mail" + "&platform=android" + "&arch=arm" + "&spm=gdrk" + "&channel=stable" + "&version=";

  /**
   * Split out of APP_LOGIN_URL at class load; the base above yields its host name here and port
   * 9200 below.
   */
  public static String CIPHER_IP = getAppLoginUrlIp();
  public static int CIPHER_PORT = getAppLoginUrlPort();
  public static String APP_AI_ADDRESS_OLLAMA = APP_LOGIN_URL + getEndUri(13);

  public static String CLOUD_UPLOAD_FILE = APP_LOGIN_URL + getEndUri(9);
  public static String CLOUD_DOWNLOAD_FILE = APP_LOGIN_URL + getEndUri(10);
  public static String AUTHORIZATION_CODE_URL = "https://m.mail-service.example/mail/authorization_code.html";
  public static String AUTHORIZATION_CODE_URL_EN = "https://m.mail-service.example/mail/authorization_code_en.html";
  public static String PROTECTION_POLICY_URL = "https://m.mail-service.example/mail/protection_policy.html";
  public static String PROTECTION_POLICY_URL_EN = "https://m.mail-service.example/mail/protection_policy_en.html";
  public static String SERVICE_AGREEMENT_URL = "https://m.mail-service.example/mail/service_agreement.html";
  public static String SERVICE_AGREEMENT_URL_EN = "https://m.mail-service.example/mail/service_agreement_en.html";
  public static final String apkName = "email.apk";
  public static boolean ExternalLogin = false;



  /**
   * type 请求网络类型
   * 0 通过token获取用户信息使用
   * 1 登录使用
   * 2 注销登录使用
   * 3 用户信息修改使用
   * 4 检查应用帐号使用
   * 5 直接获取账户数据
   * 6 注册使用
   * 7 加入组织使用
   * 8 发送验证码使用
   * 9 上传文件
   * 10 下载文件
   * 11 检查版本
   * 12 下载安装包
   * 13 AI 对话
   */
  public static String getEndUri(final int type)
  {




    // An exact string match against two fixed bases selects the short path set. That set has no
    // entry for 12 or 13, so those types return the empty string.
    if (UrlManager.APP_LOGIN_URL.equals("https://203.0.113.10:18001") || UrlManager.APP_LOGIN_URL.equals("https://10.88.4.83:18001"))
    {
      if (type == 0)
      {
        return "/user/v1/check_token";
      }
      else if (type == 1)
      {
        return "/user/v1/login";
      }
      else if (type == 2)
      {
        return "/user/v1/unregister";
      }
      else if (type == 3)
      {
        return "/user/v1/update_info";
      }
      else if (type == 4)
      {
        return "/user/v1/check_appaccount";
      }
      else if (type == 5)
      {
        return "/user/v1/get_Account_Info";
      }
      else if (type == 6)
      {
        return "/user/v1/register";
      }
      else if (type == 7)
      {
        return "/user/v1/join_org";
      }
      else if (type == 8)
      {
        return "/user/v1/send_vcode";
      }
      else if (type == 9)
      {
        return "/user/v1/fileupload";
      }
      else if (type == 10)
      {
        return "/user/v1/filedownload";
      }
      else if (type == 11)
      {
        return "/check/version";
      }
    }
    else
    {
      if (type == 0)
      {
        return "/qmailapp/qssp/user/v1/check_token";
      }
      else if (type == 1)
      {
        return "/qmailapp/qssp/user/v1/login";
      }
      else if (type == 2)
      {
        return "/qmailapp/qssp/user/v1/unregister";
      }
      else if (type == 3)
      {
        return "/qmailapp/qssp/user/v1/update_info";
      }
      else if (type == 4)
      {
        return "/qmailapp/qssp/user/v1/check_appaccount";
      }
      else if (type == 5)
      {
        return "/qmailapp/qssp/user/v1/get_Account_Info";
      }
      else if (type == 6)
      {
        return "/qmailapp/qssp/user/v1/register";
      }
      else if (type == 7)
      {
        return "/qmailapp/qssp/user/v1/join_org";
      }
      else if (type == 8)
      {
        return "/qmailapp/qssp/user/v1/send_vcode";
      }
      else if (type == 9)
      {
        return "/qmailapp/cloudfile/user/v1/fileupload";
      }
      else if (type == 10)
      {
        return "/qmailapp/cloudfile/user/v1/filedownload";
      }
      else if (type == 11)
      {
        return "/qmailapp/updatems/check/version";
      }
      else if (type ==12)
      {
        return "/qmailapp/updatems/system/file/download/mail";
      }
      else if (type ==13)
      {
        return "/qmailapp/qmailserver/oapi/ai/chat";
      }
    }
    // Reached for any type outside 0 to 13, and for 12 or 13 on the short set, so a URL built by
    // concatenation ends up as just the base.
    return "";

  }

  public static String getAppLoginUrlIp()
  {
    String urlIp = "mail-service.example";
    String url = APP_LOGIN_URL;
    if (!TextUtils.isEmpty(url))
    {
      String[] urlSpHttp = url.split(":");
      if (urlSpHttp.length == 3)
      {
        if (!TextUtils.isEmpty(urlSpHttp[1]))
        {
          urlIp = urlSpHttp[1];
          if (urlIp.startsWith("//"))
          {
            // Splitting on the two slashes leaves an empty first piece, so index 1 holds the host.
            String[] urlIpUp = urlIp.split("//");
            urlIp = urlIpUp[1];
          }
          return urlIp;
        }
      }
    }
    return urlIp;
  }

  public static int getAppLoginUrlPort()
  {
    int port = 9200;
    // Uses the same three-piece split. Without exactly three pieces, or with an empty last piece,
    // 9200 is kept; a non-numeric third piece makes parseInt throw NumberFormatException.
    String[] urlSpHttp = APP_LOGIN_URL.split(":");
    if (urlSpHttp.length == 3)
    {
      if (!TextUtils.isEmpty(urlSpHttp[2]))
      {
        port = Integer.parseInt(urlSpHttp[2]);
        return port;
      }
    }
    return port;
  }

}
