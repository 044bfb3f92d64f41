package com.sd.quantum.email.cipher;

import com.quantumctek.qct_sdk.ISDK;

/**
 * 查询密钥总量与已用量（字节）
 */
public class CipherInquire {

    /**
     * The key amount the key source in use holds, or 0 while the SDK is not set up.
     */
    public static long getTotal() {
        ISDK isdk = CipherCache.getIsdk();
        return isdk == null ? 0 : isdk.QCT_GetKeyTotal();
    }

    /**
     * The key amount used so far, or 0 while the SDK is not set up.
     */
    public static long getConsume() {
        ISDK isdk = CipherCache.getIsdk();
        return isdk == null ? 0 : isdk.QCT_GetKeyConsume();
    }
}
