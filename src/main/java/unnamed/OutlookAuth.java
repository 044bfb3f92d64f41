package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Outlook's OAuth sign-in, a sign-in service that this build does not reach. authorize hands the
 * activity a result at once, and handleResult reports that the sign-in is not available.
 */
public class OutlookAuth {

    private static final String RESULT = "outlook_auth_result";

    /**
     * The result of a sign-in.
     */
    public interface Callback {
        void onSuccess(String accessToken);

        void onFailure(String errorInfo);
    }

    /**
     * Starts the sign-in; the result comes back to the activity's onNewIntent.
     */
    public void authorize(Activity activity) {
        activity.startActivity(new Intent(activity, activity.getClass()).putExtra(RESULT, true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Reads a sign-in result; other intents are left alone.
     */
    public void handleResult(Intent intent, Activity activity, Callback callback) {
        if (intent.getBooleanExtra(RESULT, false)) {
            callback.onFailure("Outlook sign-in is not available");
        }
    }
}
