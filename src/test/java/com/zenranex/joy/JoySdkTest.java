/*
 * Exercises the JoySdk facade the way a game calls it: login, binding, logout, Google Play and
 * MyCard payments, Facebook, Twitter and Google+ sharing, friend lists, lifecycle forwarding and
 * the crash handler. initSdk clears the JoySdk singleton and the Facebook access token. init then
 * registers a listener that turns every callback into a line such as login 3 followed by JSON,
 * stored in got. Tests call the SDK, act as any screen it starts through answer, and take
 * callbacks in order with next, parsing their JSON with body. Server state is read through api and
 * graph, and billing goes to an in-process Store bound by openStore.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.zenranex.joysdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.GraphApi;
import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.PayActivity;

/** The platform SDK facade as a game uses it: JoySdk with an Activity and a listener. */
public class JoySdkTest extends PlatformRun {
	/**
	 * Synchronized because the listener may be called from worker threads while next reads and
	 * removes entries on the test thread.
	 */
	final List<String> got = Collections.synchronizedList(new ArrayList<>());
	JoySdk sdk;

	@Before
	public void initSdk() throws Exception {
		// Clearing the private singleton field makes getInstance build a new JoySdk for every
		// test.
		Field instance = JoySdk.class.getDeclaredField("mJoySdk");
		instance.setAccessible(true);
		instance.set(null, null);
		// No Facebook login is carried over from an earlier test.
		AccessToken.setCurrentAccessToken(null);
		sdk = JoySdk.getInstance();
		init();
	}

	/**
	 * Registers the recording listener and expects init to report code 1; tests call it again
	 * after changing the environment so that the SDK picks up the change.
	 */
	private void init() throws Exception {
		sdk.init(activity, new JoySdkListener() {
			public void onInitFinished(String result) { got.add("init " + result); }
			public void onLoginFinished(int type, String result) { got.add("login " + type + " " + result); }
			public void onLogOutFinished() { got.add("logout"); }
			public void onPayFinished(int type, String result) { got.add("pay " + type + " " + result); }
			public void onShareFinished(int type, String result) { got.add("share " + type + " " + result); }
			public void onFriendsFinished(int type, String code, String result) { got.add("friends " + type + " " + code + " " + result); }
		});
		assertTrue(next("init").contains("\"code\":1"));
	}

	/** The listener's next result, which must start with prefix. */
	private String next(String prefix) throws Exception {
		// Callbacks must be taken in the order they arrive; a wrong prefix fails the test with the
		// whole line as the message.
		until(() -> !got.isEmpty());
		String result = got.remove(0);
		assertTrue(result, result.startsWith(prefix));
		return result;
	}

	/** Answers the screen that the last call started for result, as that screen would. */
	private Intent answer(int resultCode, Intent data) {
		// The started intent is returned so that a test can check what was launched; the request
		// code is whichever one the SDK chose.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		sdk.onActivityResult(started.requestCode, resultCode, data);
		return started.intent;
	}

	/**
	 * Logs in with type, accepts the sign-in screen with signIn, and returns the JSON of the login
	 * callback.
	 */
	private JSONObject login(int type, Intent signIn) throws Exception {
		sdk.login(activity, type);
		answer(Activity.RESULT_OK, signIn);
		return body(next("login " + type));
	}

	private static JSONObject body(String result) throws Exception {
		// Parses from the first brace, so pay 234 {"code":1} gives {"code":1}; a line with no
		// brace makes substring(-1) throw.
		return new JSONObject(result.substring(result.indexOf('{')));
	}

	@Test
	public void guestLogin() throws Exception {
		// Type 1 opens no sign-in screen, and the user id is the device account the server
		// created.
		sdk.login(activity, 1);
		JSONObject result = body(next("login 1"));
		assertEquals(api.deviceAccounts.values().iterator().next(), result.getString("userid"));
		assertEquals("haiwai", result.getString("channel"));
	}

	@Test
	public void thirdPartyLoginsAndBinds() throws Exception {
		Intent facebook = new Intent().putExtra("user_id", "fb-1").putExtra("access_token", "fb-token");
		// Each sign-in binds a key of the form type:id to the account; types 3 and 6 take the id
		// from user_id, while 4, 7 and 10 use the account name.
		assertEquals(1, login(3, facebook).getInt("joyCode"));
		assertEquals(net.getUserId(), api.bindings.get("3:fb-1"));
		Intent twitter = new Intent().putExtra("token", "t").putExtra("secret", "s").putExtra("user_id", 42L);
		String twitterAccount = login(6, twitter).getString("userid");
		assertEquals(twitterAccount, api.bindings.get("6:42"));
		for (int type : new int[] {4, 7, 10}) {
			login(type, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "g" + type + "@example.com"));
			assertEquals(net.getUserId(), api.bindings.get(type + ":g" + type + "@example.com"));
		}

		// From a guest account, bind links each sign-in to that guest and reports isbind 1.
		sdk.login(activity, 1);
		String guest = body(next("login 1")).getString("userid");
		// putExtra changes and returns the intents used above, so facebook and twitter now carry
		// the ids fb-2 and 43.
		Intent[] signIns = {facebook.putExtra("user_id", "fb-2"), new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "b4@example.com"),
				twitter.putExtra("user_id", 43L), new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "b7@example.com")};
		String[] keys = {"3:fb-2", "4:b4@example.com", "6:43", "7:b7@example.com"};
		int[] types = {3, 4, 6, 7};
		for (int i = 0; i < types.length; i++) {
			sdk.bind(activity, types[i]);
			answer(Activity.RESULT_OK, signIns[i]);
			assertEquals("1", body(next("login " + types[i])).getString("isbind"));
			assertEquals(guest, api.bindings.get(keys[i]));
		}
	}

	@Test
	public void cancelledSignInsReportFailure() throws Exception {
		// A cancelled sign-in gives joyCode 4 and no session.
		for (int type : new int[] {3, 4, 6}) {
			sdk.login(activity, type);
			answer(Activity.RESULT_CANCELED, new Intent());
			JSONObject result = body(next("login " + type));
			assertEquals(4, result.getInt("joyCode"));
			assertFalse(result.has("session"));
		}
		sdk.login(activity, 3);
		// A successful result carrying an error extra also gives 4, and none of these attempts
		// creates a binding.
		answer(Activity.RESULT_OK, new Intent().putExtra("error", "key hash refused"));
		assertEquals(4, body(next("login 3")).getInt("joyCode"));
		assertTrue(api.bindings.isEmpty());
	}

	@Test
	public void tokenListLoginAndLogOut() throws Exception {
		// Type 8 shows a dialog listing accounts; the device id is set first, and tapping the
		// first row logs in with one of the server's device accounts.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		sdk.login(activity, 8);
		until(() -> ShadowDialog.getLatestDialog() != null);
		ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.lj_linerListView);
		accounts.getAdapter().getView(0, null, accounts).performClick();
		assertTrue(api.deviceAccounts.containsValue(body(next("login 8")).getString("userid")));
		login(3, new Intent().putExtra("user_id", "fb-1").putExtra("access_token", "fb-token"));
		// Logging out after a type 3 login clears the Facebook access token.
		sdk.logOut();
		next("logout");
		assertNull(AccessToken.getCurrentAccessToken());
	}

	/** The test's own store: whatever it is asked to sell is paid; it keeps what is not consumed. */
	static class Store extends IInAppBillingService.Stub {
		/**
		 * Purchase JSON strings the store still holds; buying an owned sku answers response code
		 * 7, and consuming removes entries whose data contains the token.
		 */
		final List<String> owned = new ArrayList<>();
		/**
		 * The developer payload of the latest buy request; tests use it as the SDK's order id and
		 * wait for it to be set, which shows that the buy screen was requested.
		 */
		String payload;

		/**
		 * Every sku is priced at 990000 micros in USD.
		 */
		public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
			Bundle answer = new Bundle();
			ArrayList<String> details = new ArrayList<>();
			for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
				details.add("{\"productId\":\"" + sku + "\",\"price_amount_micros\":\"990000\",\"price_currency_code\":\"USD\"}");
			}
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String developerPayload) {
			payload = developerPayload;
			Bundle answer = new Bundle();
			if (owned.stream().anyMatch(purchase -> purchase.contains("\"productId\":\"" + sku + "\""))) {
				answer.putInt("RESPONSE_CODE", 7); // item already owned
				return answer;
			}
			// Any buy intent will do because tests answer the purchase screen themselves through
			// onActivityResult.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public Bundle getPurchases(int api, String pkg, String type, String continuationToken) {
			Bundle answer = new Bundle();
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
			// One signature for each owned purchase, so the two lists have the same length.
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "sig")));
			return answer;
		}

		public int consumePurchase(int api, String pkg, String purchaseToken) {
			owned.removeIf(purchase -> purchase.contains(purchaseToken));
			return 0;
		}

		/**
		 * Records a purchase of sku under the latest payload with the token pt- plus that payload,
		 * so payload G1 gives pt-G1, and returns its JSON for the purchase result.
		 */
		String purchase(String sku) {
			String data = "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"pt-" + payload
					+ "\",\"developerPayload\":\"" + payload + "\"}";
			owned.add(data);
			return data;
		}
	}

	/**
	 * Makes every bindService connect to store, installs the Play services package so the SDK
	 * finds it, and runs init again so the SDK binds under this setup.
	 */
	private Store openStore() throws Exception {
		Store store = new Store();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, store);
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(services);
		init();
		return store;
	}

	@Test
	public void googlePayWithoutStoreIsUnpaid() throws Exception {
		sdk.login(activity, 1);
		next("login 1");
		// Without Play services, pay reports code 0, the server's order stays unverified, and no
		// transaction is stored.
		sdk.pay("gem1", "role=1", 234);
		JSONObject result = body(next("pay 234"));
		assertEquals("gem1", result.getString("sku"));
		assertEquals(0, result.getInt("code"));
		assertFalse(api.orders.get(result.getString("order")).getBoolean("verified"));
		assertTrue(TransDbHelper.getInstance(activity).select().isEmpty());
	}

	@Test
	public void googlePayPaidThroughOwnStore() throws Exception {
		Store store = openStore();
		sdk.login(activity, 1);
		next("login 1");
		// Sku prices come back through the pay callback with the same type.
		sdk.querySkus(new ArrayList<>(Arrays.asList("gem1")), 234);
		assertEquals("990000", body(next("pay 234")).getJSONArray("skus").getJSONObject(0).getString("price_amount_micros"));
		sdk.pay("gem1", "role=1", 234);
		// Waiting for the payload ensures the buy intent was requested before the test answers
		// with a purchase.
		until(() -> store.payload != null);
		sdk.onActivityResult(GooglePay.REQUEST_CODE, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", store.purchase("gem1")).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		// A verified purchase reports code 1, is consumed in the store and leaves no transaction
		// row; the order's money is the price in micros.
		assertEquals(1, body(next("pay 234")).getInt("code"));
		JSONObject order = api.orders.get(store.payload);
		assertTrue(order.getBoolean("verified"));
		assertEquals("990000", order.getString("money"));
		assertTrue(store.owned.isEmpty());
		assertTrue(TransDbHelper.getInstance(activity).select().isEmpty());
	}

	@Test
	public void googlePayRefusedCancelledOrUnverifiedThenLeakConsumed() throws Exception {
		Store store = openStore();
		sdk.pay("gem1", "", 234);
		assertEquals(4, body(next("pay 234")).getInt("code")); // no login: the platform refuses the order
		assertNull(store.payload);
		sdk.login(activity, 1);
		next("login 1");
		sdk.pay("gem1", "", 234);
		until(() -> store.payload != null);
		// Cancelling the purchase screen reports code 0 and stores nothing.
		sdk.onActivityResult(GooglePay.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
		assertEquals(0, body(next("pay 234")).getInt("code"));
		TransDbHelper db = TransDbHelper.getInstance(activity);
		assertTrue(db.select().isEmpty());

		store.payload = null;
		sdk.pay("gem1", "", 234);
		until(() -> store.payload != null);
		// With the server expecting a different app key, verification fails, giving code 3 and a
		// transaction row kept under the order id.
		api.appKey = "other-key";
		sdk.onActivityResult(GooglePay.REQUEST_CODE, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", store.purchase("gem1")).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		assertEquals(3, body(next("pay 234")).getInt("code"));
		assertEquals(store.payload, db.select().get(0).order);
		api.appKey = "joy-app-key";
		// With the key restored, checking ongoing purchases verifies and consumes the kept
		// purchase and deletes its row.
		sdk.checkOngoingPurchases(Arrays.asList(store.payload));
		next("pay 236");
		until(() -> db.select().isEmpty() && store.owned.isEmpty());
		String leaked = store.payload;
		assertTrue(api.orders.get(leaked).getBoolean("verified"));
		// Checking the already consumed order again lists it in result.
		sdk.checkOngoingPurchases(Arrays.asList(leaked));
		assertEquals("[\"" + leaked + "\"]", body(next("pay 236")).getJSONArray("result").toString());
		sdk.pay("gem1", "", 234); // bought again
		// The old payload is still set, so the wait is for a new one.
		until(() -> !leaked.equals(store.payload));
		sdk.onActivityResult(GooglePay.REQUEST_CODE, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", store.purchase("gem1")).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		assertEquals(1, body(next("pay 234")).getInt("code"));
	}

	@Test
	public void skusAndOngoingPurchasesNeedPlayServices() throws Exception {
		// Without Play services, querySkus reports No Google framework and the ongoing check
		// reports fail.
		sdk.querySkus(new ArrayList<>(Arrays.asList("gem1")), 234);
		assertEquals("pay 238 No Google framework", next("pay 238"));
		sdk.checkOngoingPurchases(Arrays.asList("G1"));
		assertEquals("fail", body(next("pay 236")).getString("msg"));

		Store store = openStore();
		store.payload = "G1";
		store.purchase("gem1");
		// The store still owns G1, so it is consumed; only G2, which it does not own, is listed in
		// result.
		sdk.checkOngoingPurchases(Arrays.asList("G1", "G2"));
		JSONObject result = body(next("pay 236"));
		assertEquals("consume", result.getString("msg"));
		assertEquals("[\"G2\"]", result.getJSONArray("result").toString());
	}

	@Test
	public void myCardPayAndLeakCheck() throws Exception {
		sdk.login(activity, 1);
		next("login 1");
		// In the first round MyCardSDK marks the stored auth paid before the pay screen runs,
		// giving joyCode 1. In the second round it does not, giving 4, and the leak check
		// afterwards verifies the order and removes its row.
		for (int i = 0; i < 2; i++) {
			sdk.myCardPay(false, activity, "card", "150", "TWD", "server1", "Card", "fac", "s1", "", "item1");
			until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
			MyCardInf stored = TransDbHelper.getInstance(activity).selectMycardList().get(0);
			if (i == 0) {
				MyCardSDK.pay(stored.mycardauth);
			}
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			// The pay screen is built from the started intent, so its own result code and data are
			// what get passed back.
			PayActivity screen = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
			sdk.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			assertEquals(i == 0 ? 1 : 4, body(next("pay " + JoySdkListener.PAY_TYPE_MYCARD)).getInt("joyCode"));
			if (i == 1) {
				MyCardSDK.pay(stored.mycardauth);
				sdk.myCardPaySingleLeak();
				until(() -> TransDbHelper.getInstance(activity).selectMycardList().isEmpty());
				assertTrue(api.orders.get(stored.order).getBoolean("verified"));
			}
		}
	}

	@Test
	public void otherResultsAreNoMyCardResult() throws Exception {
		sdk.myCardPay(false, activity, "card", "150", "TWD", "server1", "Card", "fac");
		next("pay " + JoySdkListener.PAY_TYPE_MYCARD); // not logged in: no middle order
		sdk.login(activity, 4);
		// A cancelled type 4 sign-in with no data is reported as a login, and nothing else reaches
		// the listener.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals(4, body(next("login 4")).getInt("joyCode"));
		assertTrue(got.isEmpty());
	}

	@Test
	public void facebookShares() throws Exception {
		// The link share screen receives the link as contentUrl, and the share is reported with an
		// empty result.
		sdk.sharedFbLink("title", "text", "http://img.example/1.png", "http://link.example", null);
		assertEquals("http://link.example", answer(Activity.RESULT_OK, new Intent().putExtra("postId", "p1")).getStringExtra("contentUrl"));
		assertEquals("share " + JoySdkListener.SHARE_TYPE_SEND_FACEBOOKLINK + " ", next("share"));

		GraphApi graph = GraphApi.register(server).addUser("fb-1", "Me", true, "fb-token");
		Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// Shared once with a token the graph knows and once with one it refuses; both runs report
		// the same finished callback, and the log shows the second post's id and the OAuth error.
		for (String token : new String[] {"fb-token", "unknown"}) {
			sdk.sharedFbBitmapPhoto(Arrays.asList(photo, photo), Arrays.asList("friend-1"), Arrays.asList("c1", "c2"), null, null);
			// No Facebook app: publish permission is asked first, then each photo is posted to the Graph API.
			assertEquals("[publish_actions]", answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-1")
					.putExtra("access_token", token)).getStringArrayListExtra("permissions").toString());
			assertEquals("share " + JoySdkListener.SHARE_TYPE_SEND_FACEBOOKPHOTO_FINISHED + " ", next("share"));
			sdk.logOut();
			next("logout");
		}
		// Only the run with the known token posted, so the two posts carry the two captions in
		// order.
		List<JSONObject> posts = graph.posts.get("fb-1");
		assertEquals("c1 c2", posts.get(0).getString("caption") + " " + posts.get(1).getString("caption"));
		assertTrue(posts.get(1).getString("source").startsWith("iVBORw0KGgo")); // PNG bytes
		String logs = ShadowLog.getLogsForTag("JoySdk").toString();
		assertTrue(logs, logs.contains("postId=fb-1_2") && logs.contains("Invalid OAuth access token"));

		// With the Facebook app installed, photos go to its dialog together with their captions
		// and are reported as an invite-complete share; without captions, the bundle holds none.
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);
		sdk.sharedFbImageUrlPhoto(Arrays.asList("http://img.example/2.png"), Arrays.asList("friend-1"), Arrays.asList("caption"), null, null);
		Bundle shared = answer(Activity.RESULT_OK, new Intent()).<Bundle>getParcelableArrayListExtra("photos").get(0);
		assertEquals("caption", shared.getString("caption"));
		next("share " + JoySdkListener.SHARE_TYPE_INVITE_COMPLETE_FACEBOOKFRIENDS);
		sdk.sharedFbImageUrlPhoto(Arrays.asList("http://img.example/2.png"), null, null, null, null); // no captions
		assertNull(answer(Activity.RESULT_OK, new Intent()).<Bundle>getParcelableArrayListExtra("photos").get(0).getString("caption"));
		next("share " + JoySdkListener.SHARE_TYPE_INVITE_COMPLETE_FACEBOOKFRIENDS);

		// The feed, game and app invite dialogs each report a callback, even when cancelled or
		// answered with an error extra.
		sdk.shareFeed("http://img.example/3.png", "http://link.example", "name", "caption", "about", Arrays.asList("friend-1"), "msg");
		assertEquals("name", answer(Activity.RESULT_CANCELED, new Intent()).getStringExtra("linkName"));
		next("share " + JoySdkListener.SHARE_TYPE_SEND_FACEBOOKFEED);
		sdk.shareFBGame("Come play", "Invite", "http://store.example", "http://img.example/icon.png");
		assertEquals("Come play", answer(Activity.RESULT_OK, new Intent()).getStringExtra("message"));
		next("share " + JoySdkListener.SHARE_TYPE_SEND_FACEBOOKGAME);
		sdk.inviteFriends("Join me", "http://applink.example");
		assertEquals("http://applink.example", answer(Activity.RESULT_OK, new Intent().putExtra("error", "no")).getStringExtra("applinkUrl"));
		next("share " + JoySdkListener.SHARE_TYPE_FB_REQUEST);
	}

	@Test
	public void facebookFriendsMeAndPaging() throws Exception {
		// Without a Facebook login the friends request fails.
		sdk.getFriendsMsg();
		assertEquals("friends 1 fail ", next("friends"));
		GraphApi graph = GraphApi.register(server).addUser("fb-1", "Me", true, "fb-token");
		for (int i = 0; i < 60; i++) {
			graph.addUser("f" + i, "Friend " + i, i % 2 == 0, null, "fb-1"); // the even ones use the app
		}
		login(3, new Intent().putExtra("user_id", "fb-1").putExtra("access_token", "fb-token"));
		sdk.getMyMsg();
		// The type 3 reply holds the logged-in user's own profile.
		assertEquals("Me", body(next("friends 3  {")).getString("name"));
		sdk.getInvitFriendsMsg("r1");
		assertEquals("f1..f49", page(2)); // 25 friends a page
		for (int type : new int[] {1, 4}) { // taggable friends f0..f59, app friends f0, f2, .. f58
			if (type == 1) sdk.getFriendsMsg(); else sdk.getMyAppLacationFriendsMsg("app");
			String first = page(type);
			assertEquals(type == 1 ? "f0..f24" : "f0..f48", first);
			// Second pages hold taggable f25..f49 but only five app friends, because 30 of the 60
			// use the app; previousInfo returns the first page.
			sdk.nextInfo(activity);
			assertEquals(type == 1 ? "f25..f49" : "f50..f58", page(type));
			sdk.previousInfo(activity);
			assertEquals(first, page(type));
		}
		List<String> taggable = Collections.synchronizedList(new ArrayList<>());
		// The next page of this request is expected to start at f5, so its pages hold five
		// friends.
		sdk.mFacebook.graphRequestParameter("64", "64", "5", taggable::add);
		until(() -> taggable.size() == 1);
		sdk.nextInfo(activity);
		until(() -> taggable.size() == 2);
		assertEquals("f5", new JSONObject(taggable.get(1)).getJSONArray("data").getJSONObject(0).getString("id"));
	}

	/** The first and last friend of the page that reached the listener as type. */
	private String page(int type) throws Exception {
		// The code part of a friends line is empty, hence the two spaces before the brace; the
		// result joins the first and last id, for example f0..f24.
		JSONArray data = body(next("friends " + type + "  {")).getJSONArray("data");
		return data.getJSONObject(0).getString("id") + ".." + data.getJSONObject(data.length() - 1).getString("id");
	}

	@Test
	public void twitterAndGooglePlusShares() throws Exception {
		// A content url is passed on unchanged as the stream, and the text joins the message and
		// the link with a space.
		sdk.sharedTwitterLink("Play", "content://images/1", "http://game.example");
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals("Play http://game.example", tweet.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("content://images/1"), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
		server.register("/1.png", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, exchange.getResponseBody());
			exchange.close();
		});
		// With external storage mounted, the downloaded image can be saved, and the shared stream
		// then points to a non-empty file.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		sdk.sharedTwitterLink("Play", "http://img.example/1.png", "http://game.example");
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Uri image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(String.valueOf(image), new java.io.File(image.getPath()).length() > 0);
		// A link that is not a url is refused with a false share result.
		sdk.sharedTwitterLink("Play", "content://images/1", "no url");
		assertEquals("share " + JoySdkListener.SHARE_TYPE_SEND_TWITTERPHOTO + " false", next("share"));

		sdk.sharedGooglePlusLink("Play", "http://img.example/1.png", "http://game.example");
		assertEquals(Intent.ACTION_SEND, answer(Activity.RESULT_OK, null).getAction());
		assertEquals(1, body(next("share " + JoySdkListener.SHARE_TYPE_SEND_GOOGLEPLUSPHOTO)).getInt("joyCode"));
		sdk.sharedGooglePlusPhoto("Play", "content://images/2");
		assertEquals("image/*", answer(Activity.RESULT_CANCELED, null).getType());
		assertEquals(4, body(next("share " + JoySdkListener.SHARE_TYPE_SEND_GOOGLEPLUSPHOTO)).getInt("joyCode"));
	}

	@Test
	public void lifeCycleForwards() throws Exception {
		// onResume is expected to log the Facebook activateApp event, and onDestroy to unbind one
		// service connection.
		sdk.onStart();
		sdk.onResume();
		assertTrue(ShadowLog.getLogsForTag("FacebookSdk").get(0).msg.startsWith("activateApp fb-app-1001"));
		sdk.onPause();
		sdk.onStop();
		sdk.onDestroy(activity);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void crashHandlerLogsAndHandsOn() throws Exception {
		List<Throwable> handed = new ArrayList<>();
		// Records whatever reaches the handler that was installed before init.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
		init(); // JoySdk.init puts its crash handler in front of the one there before
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		// join returns only after the thread's uncaught-exception handler has run, so handed is
		// filled by the time it is checked; the SDK is expected to log that same throwable.
		crashing.join();
		assertEquals("boom", handed.get(0).getMessage());
		assertTrue(ShadowLog.getLogsForTag("JoySdk").stream().anyMatch(log -> log.throwable == handed.get(0)));
	}
}
