/* Stand-in for the Facebook SDK 4.x: a successful login (its token is AccessToken's current one). */
package com.facebook.login;

public class LoginResult {
}
