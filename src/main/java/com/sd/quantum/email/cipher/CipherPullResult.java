/*
 * Carries a key pull's outcome as a result code and a message, and offers only getters.
 */
package com.sd.quantum.email.cipher;

/**
 * 拉取密钥结果：result 为 0 表示成功
 */
public class CipherPullResult {

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
