/*
 * Runs MyCard payment end to end against the stub server. order() logs in and asks the middleware
 * for an order. It then waits until MyCardPay starts the MyCard screen for a result and reads back
 * the order MyCardPay stored in the database. payScreen() builds that screen from the started
 * intent and hands its result code and intent to onActivityResult with the original request code.
 * The shared got holds the last callback as "ok msg", so each test awaits or reads it after
 * acting.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.PayActivity;

public class MyCardPayTest extends PlatformRun {
	MyCardPay pay = new MyCardPay();
	AtomicReference<String> got = new AtomicReference<>();

	/** Logs in, orders through the middleware and MyCard; returns the order stored for the leak check. */
	private MyCardInf order(String... others) throws Exception {
		login();
		pay.myCardPayInit(activity);
		pay.getMyCardPayOrder(false, activity, "card", "150", "TWD", "server1", "Card", "fac", (ok, msg) -> got.set(ok + " " + msg), others);
		// The stored order is read only after the payment screen has been started.
		until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return TransDbHelper.getInstance(activity).selectMycardList().get(0);
	}

	/** The MyCard payment screen answers; its result comes back to MyCardPay. */
	private void payScreen() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The screen is built from the very intent MyCardPay started, so it works on the same
		// auth.
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		Intent result = shadowOf(screen).getResultIntent();
		pay.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), result);
	}

	@Test
	public void paidOrderIsVerifiedAndForgotten() throws Exception {
		MyCardInf stored = order("s1", "", "item1");
		assertEquals(net.getUserId(), stored.accountid);
		// The middleware receives cpinfo base64-encoded; decoding it gives back the server
		// argument passed to getMyCardPayOrder.
		assertEquals("server1", new String(android.util.Base64.decode(api.orders.get(stored.ext).getString("cpinfo"), android.util.Base64.DEFAULT)));
		// The auth is paid before the screen answers; without this the result is the unpaid case
		// of the next test.
		MyCardSDK.pay(stored.mycardauth);
		payScreen();
		assertEquals(1, json(await(got)).getInt("joyCode"));
		assertTrue(api.orders.get(stored.order).getBoolean("verified"));
		assertTrue(TransDbHelper.getInstance(activity).selectMycardList().isEmpty());
	}

	@Test
	public void unpaidOrderStaysUntilTheLeakCheckOfItsUser() throws Exception {
		// No payment happens before the screen answers, so the callback reports false with joyCode
		// 4 and the order stays stored.
		MyCardInf stored = order();
		payScreen();
		assertTrue(got.get().startsWith("false"));
		assertEquals(4, json(got.get()).getInt("joyCode"));
		// An order of another account is stored too, to show the leak check leaves orders of other
		// users alone.
		MyCardInf other = new MyCardInf();
		other.order = "M-other";
		other.productid = "card";
		other.mycardauth = "AUTH-other";
		other.accountid = "someone-else";
		TransDbHelper db = TransDbHelper.getInstance(activity);
		db.insert(other);

		// The order is paid only now, so the leak check verifies it and removes just this user's
		// row.
		MyCardSDK.pay(stored.mycardauth);
		pay.myCardPaySingleLeak(activity);
		until(() -> db.selectMycardList().size() == 1);
		assertEquals("M-other", db.selectMycardList().get(0).order);
		assertTrue(api.orders.get(stored.order).getBoolean("verified"));
	}

	@Test
	public void refusedMiddleOrderStartsNoPayment() throws Exception {
		login();
		// A wrong game key makes the middleware refuse the order: no screen starts and nothing is
		// stored.
		api.gameKey = "other-key";
		pay.myCardPayInit(activity);
		pay.getMyCardPayOrder(false, activity, "card", "150", "TWD", "server1", "Card", "fac", (ok, msg) -> got.set(ok + " " + msg), "s1", "", "item1");
		assertTrue(await(got).startsWith("false"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(TransDbHelper.getInstance(activity).selectMycardList().isEmpty());
		got.set(null);
		// got is read at once without waiting, so a call with no result intent must answer
		// synchronously.
		pay.onActivityResult(MyCardSDK.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(4, json(got.get()).getInt("joyCode")); // no result: failure

		AtomicReference<String> middle = new AtomicReference<>();
		// An empty cpinfo is refused synchronously with the message "cpinfo is empty".
		net.requestMiddleOrder("card", "150", "", (ok, msg) -> middle.set(ok + " " + msg));
		assertEquals("false cpinfo is empty", middle.get());
	}
}
