/*
 * Checks UrlManager's path table and how it reads the host and port from the static APP_LOGIN_URL.
 * Each test sets that URL, and restore puts back the value captured when the instance was built.
 */
package com.sd.quantum.email.manager;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back end's paths and host parts that every client request is built from. */
@RunWith(RobolectricTestRunner.class)
public class UrlManagerTest {

    /**
     * Captured before any test changes the field, so restore can put the run's value back.
     */
    private final String saved = UrlManager.APP_LOGIN_URL;

    @After
    public void restore() {
        UrlManager.APP_LOGIN_URL = saved;
    }

    @Test
    public void pathsCarryThePrefixOfTheirService() {
        UrlManager.APP_LOGIN_URL = "http://127.0.0.1:8080";
        assertEquals("/qmailapp/qssp/user/v1/check_token", UrlManager.getEndUri(0));
        assertEquals("/qmailapp/qssp/user/v1/send_vcode", UrlManager.getEndUri(8));
        assertEquals("/qmailapp/cloudfile/user/v1/fileupload", UrlManager.getEndUri(9));
        assertEquals("/qmailapp/updatems/check/version", UrlManager.getEndUri(11));
        assertEquals("/qmailapp/qmailserver/oapi/ai/chat", UrlManager.getEndUri(13));
        // Index 14 maps to an empty path with this host.
        assertEquals("", UrlManager.getEndUri(14));
    }

    @Test
    public void theTwoDirectHostsHaveNoPrefixAndNoPackageOrAiPath() {
        // With this host the paths lose the "/qmailapp" and service prefix, and indexes 12 and 13
        // give empty paths.
        UrlManager.APP_LOGIN_URL = "https://203.0.113.10:18001";
        assertEquals("/user/v1/login", UrlManager.getEndUri(1));
        assertEquals("/check/version", UrlManager.getEndUri(11));
        assertEquals("", UrlManager.getEndUri(12));
        assertEquals("", UrlManager.getEndUri(13));
    }

    @Test
    public void hostAndPortComeFromTheLoginUrl() {
        UrlManager.APP_LOGIN_URL = "http://localhost:18080";
        assertEquals("localhost", UrlManager.getAppLoginUrlIp());
        assertEquals(18080, UrlManager.getAppLoginUrlPort());
        // Without a port in the URL, both host and port fall back to mail-service.example and 9200
        // rather than coming from the URL.
        UrlManager.APP_LOGIN_URL = "http://localhost";
        assertEquals("mail-service.example", UrlManager.getAppLoginUrlIp());
        assertEquals(9200, UrlManager.getAppLoginUrlPort());
    }
}
