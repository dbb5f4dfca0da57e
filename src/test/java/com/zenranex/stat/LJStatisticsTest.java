/*
 * Tests LJStatistics, a singleton, under Robolectric against a stub HTTP server that acts as the
 * proxy for the stat hosts. StatApi queues each report the server receives, and next() takes them
 * off in order. Each test calls init and the on* hooks, then checks the host, API name and
 * parameters of what was sent. assertNothingSent passes when no report arrives within one second.
 * setUp needs the proxy and mounted storage in place before init, because device ids are kept in
 * external files.
 */
package com.zenranex.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StatApi;
import stubs.server.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class LJStatisticsTest {
    /**
     * These are the expected report hosts: init's last argument true selects MAIN and false
     * selects ASIA, as registerOnAsiaHost shows.
     */
    private static final String MAIN = "main.statserver.example", ASIA = "asia.statserver.example";
    private StubHttpServer server;
    private StatApi api;
    private Activity activity;
    /**
     * Every test gets the same instance, so the init call in setUp is what reconfigures it for
     * each test.
     */
    private final LJStatistics stat = LJStatistics.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new StubHttpServer().useAsProxy();
        // api records the reports the server receives for key-1, the same key that is passed to
        // init below.
        api = StatApi.register(server, "key-1");
        // External storage must be mounted before init so that DeviceID can write its .uuid_lj
        // copies, which deviceIdKeptInPreferencesAndExternalFiles later deletes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stat.init(activity, "g7", "ch", "key-1", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, String> next(String host, String apiName) throws InterruptedException {
        // If nothing arrives within 10 seconds, poll returns null and the next line throws.
        StatApi.Report r = api.reports.poll(10, TimeUnit.SECONDS);
        // Host and API are joined so one comparison checks both, for example
        // "main.statserver.example/OnActive.ashx".
        assertEquals(host + "/" + apiName, r.host + "/" + r.api);
        return r.params;
    }

    private void assertNothingSent() throws InterruptedException {
        assertNull(api.reports.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void dailyActiveOncePerDayPerPlatform() throws Exception {
        stat.onLogin(activity, "p1", "r1", "Ann", "s1", "10.0.0.1");
        Map<String, String> p = next(MAIN, "OnActive.ashx");
        assertEquals("p1 r1 s1 ch 10.0.0.1 g7", String.join(" ", p.get("PlatformId"), p.get("RoleId"),
                p.get("ServerId"), p.get("SelfChannel"), p.get("Ip"), p.get("GameId")));
        // The assertNothingSent below shows that neither this resume nor the repeat login by p1 on
        // the same day sends another active report.
        stat.onResume(activity);
        stat.onLogin(activity, "p1", "r1", "Ann", "s1", "10.0.0.1");
        assertNothingSent();
        // A different platform id gets its own daily report, so the once-a-day rule applies per
        // platform id.
        stat.onLogin(activity, "p2", "r2", "Bob", "s1", "10.0.0.2");
        assertEquals("p2", next(MAIN, "OnActive.ashx").get("PlatformId"));
        stat.onResume(activity);
        assertNothingSent();
    }

    @Test
    public void earlierSavedDayReportsAgainOnResume() throws Exception {
        stat.onLogin(activity, "p1", "r1", "Ann", "s1", "ip");
        next(MAIN, "OnActive.ashx");
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is used without +1, so in May (MONTH 4) this gives
        // year-4-31, a saved day earlier than today.
        String lastMonthLaterDay = c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-31";
        // commit writes synchronously, so the changed day is stored before onResume reads
        // time_cfg.
        activity.getSharedPreferences("time_cfg", Context.MODE_PRIVATE).edit().putString("p1", lastMonthLaterDay).commit();
        stat.onResume(activity);
        assertEquals("p1", next(MAIN, "OnActive.ashx").get("PlatformId"));
    }

    @Test
    public void registerOnAsiaHost() throws Exception {
        // Re-initialising with false switches every later report to the ASIA host.
        stat.init(activity, "g7", "ch", "key-1", false);
        stat.onRegister(activity, "p1", "r1", "Ann", "s1", "ip");
        assertEquals("p1", next(ASIA, "OnCreateChar.ashx").get("PlatformId"));
        // Unlike the active report, a second register call by another player reports again.
        stat.onRegister(activity, "p2", "r2", "Bob", "s2", "ip");
        assertEquals("p2", next(ASIA, "OnCreateChar.ashx").get("PlatformId"));
    }

    @Test
    public void payReportsOrderFields() throws Exception {
        stat.onPay(activity, "p2", "r2", "Bob", "s2", PAY_TYPE.QQ, "o-1", "no-9", "gem100", "3.99", "USD");
        Map<String, String> p = next(MAIN, "OnBuy.ashx");
        // DeviceOS is fixed to "android", and the PAY_TYPE passed in is not among the fields
        // checked here.
        assertEquals("p2 r2 o-1 no-9 gem100 3.99 USD android", String.join(" ", p.get("PlatformId"),
                p.get("RoleId"), p.get("AppOrderId"), p.get("ChannelOrderId"), p.get("ProductId"),
                p.get("Money"), p.get("Currency"), p.get("DeviceOS")));
    }

    @Test
    public void missingGameIdOrRoleIdSendsNothing() throws Exception {
        // An empty role id and a null role id each suppress the report.
        stat.onLogin(activity, "p1", "", "Ann", "s1", "ip");
        stat.onPay(activity, "p1", null, "Ann", "s1", PAY_TYPE.QQ, "o", "n", "i", "1", "USD");
        // An empty game id suppresses the register and resume reports as well.
        stat.init(activity, "", "ch", "key-1", true);
        stat.onRegister(activity, "p1", "r1", "Ann", "s1", "ip");
        stat.onResume(activity);
        assertNothingSent();
    }

    @Test
    public void phoneStatePermissionSetsDeviceInfo() throws Exception {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-42");
        String perm = Manifest.permission.READ_PHONE_STATE;
        stat.checkAndroidMPermission(activity, perm);
        // Because the permission is not held, the request carries LJStatistics.READ_PHONE_STATE as
        // its request code.
        assertEquals(LJStatistics.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestCode);
        stat.onRequestPermissionsResult(activity, LJStatistics.READ_PHONE_STATE, new String[] {perm},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Neither a denied result nor an empty result array sets the IMEI.
        stat.onRequestPermissionsResult(activity, LJStatistics.READ_PHONE_STATE, new String[0], new int[0]);
        stat.onRegister(activity, "p1", "r1", "Ann", "s1", "ip");
        // The greedy ".*\|" removes everything up to the last '|', so "x|y|imei-42" leaves
        // "imei-42" and an unset IMEI leaves "".
        assertEquals("", next(MAIN, "OnCreateChar.ashx").get("DeviceInfo").replaceAll(".*\\|", ""));

        // Granting in the shadow makes the permission actually held, which matches the GRANTED
        // result passed next.
        shadowOf(activity.getApplication()).grantPermissions(perm);
        stat.onRequestPermissionsResult(activity, LJStatistics.READ_PHONE_STATE, new String[] {perm},
                new int[] {PackageManager.PERMISSION_GRANTED});
        stat.onRegister(activity, "p2", "r2", "Bob", "s1", "ip");
        assertEquals("imei-42", next(MAIN, "OnCreateChar.ashx").get("DeviceInfo").replaceAll(".*\\|", ""));

        // After re-init, checkAndroidMPermission with the permission already held still puts the
        // IMEI into DeviceInfo.
        stat.init(activity, "g7", "ch", "key-1", true);
        stat.checkAndroidMPermission(activity, perm);
        stat.onRegister(activity, "p1", "r1", "Ann", "s1", "ip");
        assertEquals("imei-42", next(MAIN, "OnCreateChar.ashx").get("DeviceInfo").replaceAll(".*\\|", ""));
    }

    @Test
    public void deviceIdKeptInPreferencesAndExternalFiles() throws Exception {
        stat.onRegister(activity, "p1", "r1", "Ann", "s1", "ip");
        String id = next(MAIN, "OnCreateChar.ashx").get("DeviceId");
        // With only the preferences cleared, the same id comes back, taken from the external-file
        // copies.
        activity.getSharedPreferences("UUID_LJ", Context.MODE_PRIVATE).edit().clear().commit();
        stat.init(activity, "g7", "ch", "key-1", true);
        stat.onRegister(activity, "p2", "r2", "Bob", "s1", "ip");
        assertEquals(id, next(MAIN, "OnCreateChar.ashx").get("DeviceId"));

        for (String dir : new String[] {Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MUSIC,
                Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_DCIM,
                Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_MOVIES}) {
            // Removes the copy from each public directory, leaving only the preferences, which the
            // second init stored again.
            new File(Environment.getExternalStoragePublicDirectory(dir), ".uuid_lj").delete();
        }
        stat.init(activity, "g7", "ch", "key-1", true);
        // The id still comes from the preferences alone.
        assertEquals(id, DeviceID.getDeviceID(activity));
        activity.getSharedPreferences("UUID_LJ", Context.MODE_PRIVATE).edit().clear().commit();
        // With both the preferences and the files gone, a new id is made.
        assertNotEquals(id, DeviceID.getDeviceID(activity));
    }
}
