/*
 * Starts the framework's account chooser for sign-in or binding and keeps the type, mode and
 * listener in fields until onActivityResult gets the REQUEST_SIGN_IN answer. The chosen account
 * name then goes to NetHandler.bind or loginThird, whose answer is handed to the listener. Shares
 * start a send intent under REQUEST_SHARE and are reported as a joyCode JSON string. A new call
 * before the previous answer overwrites the stored listener, so only one sign-in and one share
 * wait at a time.
 */
package com.zenranex.joy;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in through the framework's account chooser: the chosen account name is the
 * third-party id that NetHandler logs in or binds with type 4 (Google), 7 (Google+) or 10 (Google
 * Games). Google+ shares are send intents. Both screens answer through onActivityResult.
 */
public class GoogleAuthApp {
	/**
	 * These codes let onActivityResult tell a sign-in answer from a share answer; the host
	 * activity must forward its results with them unchanged.
	 */
	public static final int REQUEST_SIGN_IN = 9001;
	public static final int REQUEST_SHARE = 9002;

	public interface GoogleAuthAppListener {
		void onAuthFinished(boolean isSuc, String msg);
	}

	private int mType;
	private boolean mBind;
	private GoogleAuthAppListener mListener;
	private GoogleAuthAppListener mShareListener;

	/** The account chooser needs no set-up. */
	public void init(Activity activity) {
	}

	public void login(Activity activity, GoogleAuthAppListener listener) {
		signIn(activity, 4, false, listener);
	}

	/**
	 * Takes the type from the caller, whereas the other sign-in entry points fix it.
	 */
	public void loginGooglePlus(Activity activity, int type, GoogleAuthAppListener listener) {
		signIn(activity, type, false, listener);
	}

	public void loginGoogleGames(Activity activity, GoogleAuthAppListener listener) {
		signIn(activity, 10, false, listener);
	}

	public void bind(Activity activity, GoogleAuthAppListener listener) {
		signIn(activity, 4, true, listener);
	}

	public void bindGooglePlus(Activity activity, GoogleAuthAppListener listener) {
		signIn(activity, 7, true, listener);
	}

	private void signIn(Activity activity, int type, boolean bind, GoogleAuthAppListener listener) {
		mType = type;
		mBind = bind;
		mListener = listener;
		// Only accounts of type com.google are offered in the chooser.
		activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
				new String[] {"com.google"}, false, null, null, null, null), REQUEST_SIGN_IN);
	}

	public void shareGooglePlusLink(Activity activity, String message, String url, GoogleAuthAppListener listener) {
		share(activity, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, message + " " + url), listener);
	}

	public void shareGooglePlusPhoto(Activity activity, String message, String imageUrl, GoogleAuthAppListener listener) {
		share(activity, new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_TEXT, message)
				.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl)), listener);
	}

	private void share(Activity activity, Intent intent, GoogleAuthAppListener listener) {
		mShareListener = listener;
		activity.startActivityForResult(intent, REQUEST_SHARE);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A share answer reports joyCode 1 when the screen returned RESULT_OK and 4 otherwise,
		// then clears its listener; the check below then returns because the code is not
		// REQUEST_SIGN_IN.
		if (requestCode == REQUEST_SHARE && mShareListener != null) {
			boolean ok = resultCode == Activity.RESULT_OK;
			mShareListener.onAuthFinished(ok, jsonFromResult(ok ? 1 : 4, null));
			mShareListener = null;
		}
		if (requestCode != REQUEST_SIGN_IN || mListener == null) {
			return;
		}
		// The listener is moved into a local and the field cleared before any network call, so a
		// repeated result for the same request finds no listener and is ignored.
		final GoogleAuthAppListener listener = mListener;
		mListener = null;
		String account = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		// A cancelled chooser, or one that returned no account name, reports failure with joyCode
		// 4 without contacting the platform.
		if (resultCode != Activity.RESULT_OK || account == null) {
			listener.onAuthFinished(false, jsonFromResult(4, "sign-in cancelled"));
		} else if (mBind) {
			NetHandler.getInstance().bind(activity, mType, account, new NetHandler.OnBind() {
				@Override
				public void onBind(boolean flag, String msg) {
					listener.onAuthFinished(flag, msg);
				}
			});
		} else {
			NetHandler.getInstance().loginThird(activity, mType, account, new NetHandler.OnLogin() {
				@Override
				public void onLogin(boolean flag, String msg) {
					listener.onAuthFinished(flag, msg);
				}
			});
		}
	}

	/** The account chooser keeps no connection between the activity's start and stop. */
	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * Builds {"joyCode":n,"data":...}; a null data leaves the key out, because JSONObject.put
	 * removes the key for a null value.
	 */
	final String jsonFromResult(int joyCode, String data) {
		JSONObject json = new JSONObject();
		try {
			json.put("joyCode", joyCode);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
