package unnamed;

import android.content.Context;

/**
 * Stand-in for the token store of Outlook's OAuth sign-in, a sign-in service that this build does not reach: no
 * account is signed in, and a token refresh fails.
 */
public class t1 {

    /**
     * The result of a token refresh.
     */
    public interface OnAuthCallBack {
        void onSuccess(String accessToken);

        void onFailure(String errorMsg);
    }

    /**
     * True when an Outlook account is signed in.
     */
    public static boolean c() {
        return false;
    }

    /**
     * Refreshes the access token of the signed-in account.
     */
    public static void d(Context context, OnAuthCallBack callback) {
        callback.onFailure("Outlook sign-in is not available");
    }
}
