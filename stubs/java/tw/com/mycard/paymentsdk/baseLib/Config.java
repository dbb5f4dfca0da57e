/* Stand-in for the MyCard payment SDK (can't be had here): the name of the payment result extra. */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
