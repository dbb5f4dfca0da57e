/*
 * Checks NetHandler against the stub platform and middleware. It covers initialization, guest
 * login by device id and then by saved token, and refusals for wrong keys and unknown tokens. It
 * also covers third-party login and binding, logout, and Google order verification, including the
 * leak check. Most results are "ok json" strings read through json(); the "code" field carries the
 * platform's answer and "joyCode" carries the SDK's own result. The logout and Google calls pass
 * plain JSON, so those tests parse it directly.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.util.PrefsUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class NetHandlerTest extends PlatformRun {

	@Test
	public void initializeStoresDeviceId() {
		// initResult is the initialize answer collected in the PlatformRun setup.
		assertTrue(initResult, initResult.startsWith("true"));
		String deviceId = PrefsUtil.getString(activity, "deviceId");
		assertEquals(TransDbHelper.getInstance(activity).selectDeviceId(), deviceId);
		assertTrue(deviceId.length() > 20); // no usable hardware id here: a made device id
	}

	@Test
	public void quickLoginByDeviceThenBySavedToken() throws Exception {
		String first = login();
		assertTrue(first, first.startsWith("true"));
		String account = net.getUserId();
		// The guest account is the one the stub created for the device id saved in preferences.
		assertEquals(api.deviceAccounts.get(PrefsUtil.getString(activity, "deviceId")), account);
		// The session is base64-encoded UTF-8 JSON whose platformid is the logged-in account.
		JSONObject session = new JSONObject(new String(Base64.decode(net.getSession(), Base64.DEFAULT), "UTF-8"));
		assertEquals(account, session.getString("platformid"));
		assertEquals(1, json(first).getInt("joyCode"));

		// The second login uses the saved token. It gets the same account, creates no new one, and
		// its last two server calls are a token verification followed by LoginVerify.
		String second = login();
		assertTrue(second, second.startsWith("true"));
		assertEquals(account, net.getUserId());
		assertEquals(1, api.accounts.size());
		assertTrue(api.calls.toString(), api.calls.toString().endsWith("VerifyToken.ashx, /LoginVerify.ashx]"));
	}

	@Test
	public void loginRefusedOnWrongKeysOrUnknownToken() throws Exception {
		// A wrong app key makes the platform refuse the login with code 3; a wrong game key is
		// tested next.
		api.appKey = "other-key";
		assertEquals(3, json(login()).getInt("code"));
		api.appKey = "joy-app-key";
		api.gameKey = "other-key";
		assertEquals(3, json(login()).getInt("joyCode")); // the middleware refuses the session
		// The saved token is one the stub never issued: the login is refused with code 5 and the
		// saved value is cleared to "".
		PrefsUtil.putString(activity, "quickLogin", "T-unknown");
		assertEquals(5, json(login()).getInt("code"));
		assertEquals("", PrefsUtil.getString(activity, "quickLogin"));
	}

	@Test
	public void thirdPartyLoginAndBind() throws Exception {
		AtomicReference<String> got = new AtomicReference<>();
		// Logs in with third-party type 3; the stub records the binding under the key
		// "type:openId".
		net.loginThird(activity, 3, "fb-1", (ok, msg) -> got.set(ok + " " + msg));
		assertTrue(await(got).startsWith("true"));
		String facebookAccount = net.getUserId();
		assertEquals(facebookAccount, api.bindings.get("3:fb-1"));

		login();
		// Binding type 6 to the guest account reports true and sets getBind to "1". Repeating the
		// same binding gives code 10, and binding an open id already held by another account gives
		// code 9.
		assertEquals("true", bind(6, "tw-1").split(" ")[0]);
		assertEquals(net.getUserId(), api.bindings.get("6:tw-1"));
		assertEquals("1", net.getBind());
		assertEquals(10, json(bind(6, "tw-1")).getInt("code"));
		assertEquals(9, json(bind(3, "fb-1")).getInt("code"));
	}

	private String bind(int type, String openId) throws Exception {
		AtomicReference<String> got = new AtomicReference<>();
		net.bind(activity, type, openId, (ok, msg) -> got.set(ok + " " + msg));
		return await(got);
	}

	@Test
	public void loginOutThenLoginAgain() throws Exception {
		login();
		String account = net.getUserId();
		String token = PrefsUtil.getString(activity, "token");
		AtomicReference<String> got = new AtomicReference<>();
		// The first logout answers code 1 and clears the saved token; the same token a second time
		// answers code 4.
		net.loginOut(token, 1, got::set);
		assertEquals(1, new JSONObject(await(got)).getInt("code"));
		assertEquals("", PrefsUtil.getString(activity, "token"));
		got.set(null);
		net.loginOut(token, 1, got::set);
		assertEquals(4, new JSONObject(await(got)).getInt("code"));
		assertTrue(login().startsWith("true"));
		assertEquals(account, net.getUserId());
		// A network failure during login reports joyCode 2.
		server.stop();
		server.useAsProxy(); // nothing answers there now
		assertEquals(2, json(login()).getInt("joyCode"));
	}

	@Test
	public void googleOrderVerifyAndLeaks() throws Exception {
		login();
		AtomicReference<String> got = new AtomicReference<>();
		net.requestGooglePayOrder(activity, "gem", "0.99", "USD", "cp", got::set);
		// The order number comes back as plain JSON; trans() turns it into a purchase of the
		// logged-in user.
		TransInf paid = trans(new JSONObject(await(got)).getString("order"), net.getUserId());
		got.set(null);
		net.verifyGooglePay(activity, paid, got::set);
		assertEquals(1, new JSONObject(await(got)).getInt("code"));
		got.set(null);
		// Verifying the same purchase a second time is refused with code 9.
		net.verifyGooglePay(activity, paid, got::set);
		assertEquals(9, new JSONObject(await(got)).getInt("code"));

		got.set(null);
		net.requestGooglePayOrder(activity, "gem", "0.99", "USD", "cp", got::set);
		String leakOrder = new JSONObject(await(got)).getString("order");
		TransDbHelper db = TransDbHelper.getInstance(activity);
		// The leak table holds this user's real order, another user's order and one with no
		// signature. Only the other user's order must survive verifyLeakGooglePay.
		db.insert(trans(leakOrder, net.getUserId()));
		db.insert(trans("G-other", "someone-else"));
		TransInf noReceipt = trans("G-none", net.getUserId());
		noReceipt.googleSignature = "";
		db.insert(noReceipt); // refused, yet dropped: it can never be verified
		net.verifyLeakGooglePay(activity);
		until(() -> db.select().size() == 1);
		assertTrue(api.orders.get(leakOrder).getBoolean("verified"));
		assertEquals("G-other", db.select().get(0).order);
	}

	/**
	 * Builds a purchase whose purchase data names the same productId as the sku "gem" and has a
	 * non-empty signature.
	 */
	private static TransInf trans(String order, String account) {
		TransInf t = new TransInf();
		t.order = order;
		t.sku = "gem";
		t.googlePurchaseData = "{\"productId\":\"gem\"}";
		t.googleSignature = "sig";
		t.accountid = account;
		return t;
	}
}
