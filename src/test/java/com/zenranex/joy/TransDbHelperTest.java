/*
 * Tests TransDbHelper directly on a new instance. Google and MyCard orders stay stored until they
 * are removed. Accounts are kept once per accountid. A device id, once stored, is returned until
 * its table is deleted.
 */
package com.zenranex.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenranex.stat.DeviceID;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransDbHelperTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	TransDbHelper db = new TransDbHelper(activity);

	@Test
	public void ordersKeptUntilRemoved() {
		TransInf google = new TransInf();
		google.order = "G1";
		google.sku = "gem";
		google.accountid = "7";
		db.insert(google);
		assertEquals("gem", db.select(google).sku);
		db.remove(google);
		assertTrue(db.select().isEmpty());

		MyCardInf myCard = new MyCardInf();
		myCard.order = "M1";
		myCard.mycardauth = "AUTH";
		db.insert(myCard);
		assertEquals("AUTH", db.selectMycardList().get(0).mycardauth);
		db.removeMyCard(myCard);
		assertTrue(db.selectMycardList().isEmpty());
	}

	@Test
	public void accountsStoredOncePerAccountIdUntilRemoved() {
		String first = "{\"accountid\":\"1\",\"token\":\"a\"}";
		String second = "{\"accountid\":\"2\",\"token\":\"c\"}";
		db.insertAccount(first);
		// A second record with accountid 1 adds no row, nor does an empty string, so two accounts
		// remain.
		db.insertAccount("{\"accountid\":\"1\",\"token\":\"b\"}");
		db.insertAccount(second);
		db.insertAccount("");
		assertEquals(2, db.selectAccount().size());
		// removeAccount returns the accounts that remain after the removal.
		assertEquals(Collections.singletonList(second), db.removeAccount(first));
	}

	@Test
	public void deviceIdKeptOnceStored() {
		// When given this id, the helper stores DeviceID's generated id instead, and once it is
		// stored a later id such as imei-9 does not replace it.
		assertEquals(DeviceID.getDeviceID(activity), db.getOrInsertDeviceId(activity, "02:00:00:00:00:00"));
		assertEquals(DeviceID.getDeviceID(activity), db.getOrInsertDeviceId(activity, "imei-9"));
		db.deleteTable(TransDbHelper.EQUIPMENT_INFORMATION_TABLE);
		// With the table emptied, the given id is stored and returned as is.
		assertEquals("imei-9", db.getOrInsertDeviceId(activity, "imei-9"));
	}
}
