/*
 * Checks the token-login dialog against the stub server. With both a telephony id and an
 * ANDROID_ID available, each id is logged in. The accounts that come back are stored in the
 * database and listed in a single dialog. Clicking one entry logs in with that account, reports
 * success and closes the dialog.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.zenranex.joysdk.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JoyTokenLoginDialogTest extends PlatformRun {

	@Test
	public void logsInPerDeviceIdAndListsEachTokenInOneDialog() throws Exception {
		// Granting the phone-state permission lets getDeviceIds return the telephony id alongside
		// the ANDROID_ID.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("imei-1");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		AtomicReference<String> got = new AtomicReference<>();
		JoyTokenLoginDialog tokens = new JoyTokenLoginDialog(activity, (ok, msg) -> got.set(ok + " " + msg));
		List<String> ids = tokens.getDeviceIds(activity);
		assertTrue(ids.toString(), ids.contains("imei-1") && ids.contains("android-1"));

		// Waits for one account per device id and for the dialog; answers arrive on the main
		// looper, which until() keeps running.
		until(() -> tokens.dataList.size() == ids.size() && ShadowDialog.getLatestDialog() != null);
		assertTrue(api.deviceAccounts.keySet().containsAll(ids));
		assertEquals(tokens.dataList, TransDbHelper.getInstance(activity).selectAccount());
		// Exactly one dialog is shown, so the separate per-id answers do not each open their own.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog shown = ShadowDialog.getLatestDialog();
		ListView list = shown.findViewById(R.id.lj_linerListView);
		assertEquals(ids.size(), list.getAdapter().getCount());

		// Position 1 is the second stored account; the last assertion compares the current user id
		// with the one the stub recorded for that same entry.
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(await(got).startsWith("true"));
		assertFalse(shown.isShowing());
		assertEquals(api.tokens.get(tokens.dataList.get(1)), net.getUserId());
	}
}
