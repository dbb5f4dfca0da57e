/*
 * Stand-in for the MyCard payment screen: answers at once with the trade's state
 * (payResult 3 when paid through MyCardSDK.pay, else 0 = unpaid).
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authCode = getIntent().getStringExtra(MyCardSDK.AUTH_CODE);
        JSONObject result = new JSONObject();
        try {
            result.put("returnCode", "1").put("payResult", MyCardSDK.isPaid(authCode) ? "3" : "0")
                    .put("authCode", authCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
        finish();
    }
}
