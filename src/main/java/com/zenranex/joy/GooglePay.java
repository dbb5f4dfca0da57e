/*
 * Runs a purchase in three stages: pay asks NetHandler for a platform order, purchase opens the
 * store's buy screen through the bound billing service, and onActivityResult stores the paid
 * purchase in TransDbHelper before verify sends it to the platform. init must bind the service
 * first; until onServiceConnected sets mService, purchases and queries report billing unavailable.
 * The pending order and pay listener are single fields, so a second pay before the first finishes
 * replaces them. A purchase verified with code 1 or 9 leaves the database and is consumed, and
 * queryInventoryAsync verifies the purchases the store still holds.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.util.JoyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play in-app purchases: a platform order (NetHandler.requestGooglePayOrder), the purchase
 * through the store's billing service, then the platform's receipt check (verifyGooglePay). A
 * paid order stays in trans.db until the platform has verified it; verifyLeakGooglePay retries
 * the rest. Without the billing service every purchase is unpaid.
 */
public class GooglePay {
	/**
	 * The store's purchase screen answers under this code; the host activity must forward that
	 * result to onActivityResult.
	 */
	public static final int REQUEST_CODE = 10001;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";

	/** Each call overrides the result that it waits for. */
	public static abstract class GooglePayListener {
		public void onSetupFinished(String msg) {
		}

		public void onPayFinished(String msg) {
		}
	}

	private Activity mActivity;
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	private GooglePayListener mPayListener;
	private TransInf mPending;
	/**
	 * Store details by product id, filled by querySkus; pay reads price and currency from here, so
	 * a sku never queried is ordered with an empty price and currency.
	 */
	private final Map<String, JSONObject> mSkuDetails = new HashMap<String, JSONObject>();

	public void init(Activity activity, final GooglePayListener listener) {
		mActivity = activity;
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// A null binder leaves mService null and is reported as billing unavailable.
				listener.onSetupFinished(mService == null ? "billing unavailable" : "billing ready");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// false means no billing service could be bound; the connection is dropped so onDestroy
		// does not try to unbind it.
		if (!activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			mConnection = null;
			listener.onSetupFinished("billing unavailable");
		}
	}

	/** Orders sku on the platform (info goes with the order), then buys it in the store. */
	public void pay(final Activity activity, final String sku, final String info, final GooglePayListener listener) {
		// Stored before the order request so purchase and onActivityResult report to this
		// listener.
		mPayListener = listener;
		JSONObject details = mSkuDetails.get(sku);
		final String micros = details == null ? "" : details.optString("price_amount_micros");
		final String currency = details == null ? "" : details.optString("price_currency_code");
		NetHandler.getInstance().requestGooglePayOrder(activity, sku, micros, currency, info,
				new NetHandler.OnRequestGooglePayOrder() {
					@Override
					public void onRequestGooglePayOrder(String msg) {
						JSONObject order = parse(msg);
						// An answer that is not JSON or lacks code 1 goes to the listener exactly
						// as the platform sent it, and no store purchase starts.
						if (order == null || order.optInt("code") != 1) {
							listener.onPayFinished(msg);
							return;
						}
						TransInf trans = new TransInf();
						trans.order = order.optString("order");
						trans.sku = sku;
						trans.type = ITEM_TYPE;
						trans.priceAmountMicros = micros;
						trans.priceCurrencyCode = currency;
						trans.ext = info;
						trans.accountid = NetHandler.getInstance().getUserId();
						purchase(activity, trans);
					}
				});
	}

	private void purchase(Activity activity, TransInf trans) {
		if (mService == null) {
			mPayListener.onPayFinished(result(0, "unpaid: billing unavailable", trans.order));
			return;
		}
		try {
			// The platform order travels as the developer payload, which is how
			// queryInventoryAsync later matches held purchases to rows in trans.db.
			Bundle buy = mService.getBuyIntent(API_VERSION, activity.getPackageName(), trans.sku, ITEM_TYPE, trans.order);
			PendingIntent intent = buy.getParcelable("BUY_INTENT");
			// A nonzero store response or a missing buy intent ends the purchase unpaid, with the
			// store's code in the message.
			if (buy.getInt("RESPONSE_CODE") != 0 || intent == null) {
				mPayListener.onPayFinished(result(0, "unpaid: store answered " + buy.getInt("RESPONSE_CODE"), trans.order));
				return;
			}
			// Set only when the buy screen is about to open, so results arriving while no purchase
			// waits are ignored.
			mPending = trans;
			activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			JoyLog.el(e);
			mPayListener.onPayFinished(result(0, "unpaid: " + e, trans.order));
		}
	}

	/** The store's purchase screen answers here; a paid purchase is stored, then verified. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TransInf trans = mPending;
		// Results of other requests are ignored, which lets the host pass every activity result
		// here.
		if (requestCode != REQUEST_CODE || trans == null) {
			return;
		}
		mPending = null;
		String purchase = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		JSONObject json = parse(purchase);
		// json can only be non-null when data was, so data is set when getIntExtra runs; a missing
		// RESPONSE_CODE counts as 0.
		if (json == null || resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			mPayListener.onPayFinished(result(0, "unpaid: purchase cancelled or failed", trans.order));
			return;
		}
		trans.googlePurchaseData = purchase;
		trans.googleSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		trans.googleOrder = json.optString("orderId");
		// Stored before verification, so a paid purchase is kept even if verify does not succeed,
		// and verifyLeakGooglePay can retry it.
		TransDbHelper.getInstance(mActivity).insert(trans);
		verify(trans, mPayListener);
	}

	/** Orders verified now, or before (code 9), leave trans.db and are consumed in the store. */
	private void verify(final TransInf trans, final GooglePayListener listener) {
		NetHandler.getInstance().verifyGooglePay(mActivity, trans, new NetHandler.OnVerifyGooglePay() {
			@Override
			public void onVerifyGooglePay(String msg) {
				JSONObject res = parse(msg);
				// Code 1 means verified now and 9 verified before; either removes the row and
				// consumes the purchase, while any other answer keeps the row for a later retry.
				if (res != null && (res.optInt("code") == 1 || res.optInt("code") == 9)) {
					TransDbHelper.getInstance(mActivity).remove(trans);
					consume(trans);
				}
				// The listener is null when queryInventoryAsync calls verify, and the outcome is
				// then not reported.
				if (listener != null) {
					listener.onPayFinished(msg);
				}
			}
		});
	}

	private void consume(TransInf trans) {
		try {
			// Without a service nothing is consumed and the store keeps the purchase, so a later
			// queryInventoryAsync stores and verifies it again.
			if (mService != null) {
				mService.consumePurchase(API_VERSION, mActivity.getPackageName(),
						new JSONObject(trans.googlePurchaseData).optString("purchaseToken"));
			}
		} catch (Exception e) {
			JoyLog.el(e);
		}
	}

	/** The store's details (price, currency) of skus, as {"code":1,"skus":[...]}. */
	public void querySkus(Activity activity, ArrayList<String> skuList, GooglePayListener listener) {
		try {
			if (mService == null) {
				listener.onPayFinished(result(0, "billing unavailable", null));
				return;
			}
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skuList);
			Bundle details = mService.getSkuDetails(API_VERSION, activity.getPackageName(), ITEM_TYPE, query);
			if (details.getInt("RESPONSE_CODE") != 0) {
				listener.onPayFinished(result(0, "store answered " + details.getInt("RESPONSE_CODE"), null));
				return;
			}
			JSONArray skus = new JSONArray();
			for (String text : details.getStringArrayList("DETAILS_LIST")) {
				JSONObject sku = new JSONObject(text);
				// Each sku is cached by productId, replacing any earlier entry, so pay uses the
				// latest price.
				mSkuDetails.put(sku.optString("productId"), sku);
				skus.put(sku);
			}
			listener.onPayFinished(new JSONObject().put("code", 1).put("skus", skus).toString());
		} catch (Exception e) {
			JoyLog.el(e);
			listener.onPayFinished(result(0, e.toString(), null));
		}
	}

	/**
	 * The platform orders of the purchases the store still holds. Stored orders are verified
	 * again first (verifyLeakGooglePay); every held purchase is verified too (stored first when it
	 * is not yet), so that it is consumed once its order is verified.
	 */
	public void queryInventoryAsync(List<String> ongoingOrderIdList, QueryInventoryFinishedListener listener) {
		List<String> payList = null;
		try {
			NetHandler.getInstance().verifyLeakGooglePay(mActivity);
			Bundle owned = mService == null ? null : mService.getPurchases(API_VERSION, mActivity.getPackageName(), ITEM_TYPE, null);
			if (owned != null && owned.getInt("RESPONSE_CODE") == 0) {
				payList = new ArrayList<String>();
				List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				TransDbHelper db = TransDbHelper.getInstance(mActivity);
				for (int i = 0; i < purchases.size(); i++) {
					JSONObject json = new JSONObject(purchases.get(i));
					TransInf trans = new TransInf();
					// The developer payload is the platform order that purchase gave getBuyIntent,
					// so it is the key for the lookup in trans.db.
					trans.order = json.optString("developerPayload");
					payList.add(trans.order);
					TransInf stored = db.select(trans);
					// A null order from select is taken to mean no row; the purchase is then
					// rebuilt from the store's data, without price, currency or extra info, and
					// stored.
					if (stored.order == null) {
						trans.sku = json.optString("productId");
						trans.type = ITEM_TYPE;
						trans.googlePurchaseData = purchases.get(i);
						trans.googleSignature = signatures.get(i);
						trans.googleOrder = json.optString("orderId");
						trans.accountid = NetHandler.getInstance().getUserId();
						db.insert(trans);
						stored = trans;
					}
					// Verified with no listener, so its outcome shows only in trans.db and in
					// whether the store consumes it.
					verify(stored, null);
				}
			}
		} catch (Exception e) {
			JoyLog.el(e);
			// Any failure, even a JSON error in a single purchase, discards the whole list.
			payList = null;
		}
		// null means the store could not be read (no service, a nonzero code or an error); an
		// empty list means nothing is held.
		listener.onQueryInventoryFinished(payList);
	}

	public void onDestroy() {
		if (mConnection != null) {
			mActivity.unbindService(mConnection);
			mConnection = null;
		}
		// Cleared even when no binding existed, so later calls report billing unavailable.
		mService = null;
	}

	/**
	 * Null, or text that is not a JSON object, gives null, which callers treat as failure.
	 */
	private static JSONObject parse(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * For example result(0, "billing unavailable", null) gives {"code":0,"message":"billing
	 * unavailable"}, since putOpt skips a null order.
	 */
	private static String result(int code, String message, String order) {
		try {
			return new JSONObject().put("code", code).put("message", message).putOpt("order", order).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
