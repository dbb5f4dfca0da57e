/* Stand-in for Twitter Kit's login button (a view; the project only names its class). */
package com.twitter.sdk.android.core.identity;

public class TwitterLoginButton {
}
