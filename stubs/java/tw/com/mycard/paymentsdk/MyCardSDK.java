/*
 * Stand-in for the MyCard payment SDK (a billing service that can't be had here): starts the
 * payment screen (PayActivity) for result with request code 9999. Nothing is paid unless a test's
 * own call to pay(authCode) says so; MyCard's side of verification asks isPaid.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class MyCardSDK {
    public static final int REQUEST_CODE = 9999;
    public static final String AUTH_CODE = "authCode";
    private static final Set<String> paid = new HashSet<>();
    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean isTest, String... params) {
        Intent intent = new Intent(activity, PayActivity.class).putExtra(AUTH_CODE, params[0]);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** A test's own call: the user pays the trade of this auth code. */
    public static synchronized void pay(String authCode) {
        paid.add(authCode);
    }

    public static synchronized boolean isPaid(String authCode) {
        return paid.contains(authCode);
    }
}
