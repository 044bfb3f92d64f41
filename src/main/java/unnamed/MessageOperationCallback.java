/*
 * Result callback of a mail operation; both methods do nothing unless overridden.
 */
package unnamed;

/**
 * 邮件操作结果回调，默认什么也不做
 */
public class MessageOperationCallback {

    public void onSuccess() {
    }

    public void onFailure(String err) {
    }
}
