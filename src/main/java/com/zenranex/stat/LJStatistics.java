/*
 * Singleton that reports game events (daily activity, character creation and purchases) to a
 * statistics server through GET requests. init must run first: it picks the host set, stores the
 * game id, channel and signing key, and gathers the IP and device identifiers. onLogin, onRegister
 * and onPay then store the current role data and send a report. Activity reports from onLogin and
 * onResume pass through a once-per-day gate that ConfigTool keeps per platform id. The permission
 * helpers rebuild the device info with the IMEI once phone-state access is granted.
 */
package com.zenranex.stat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LJStatistics {
    
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final static int READ_PHONE_STATE = 0xee;

    /**
     * Sent as the Version parameter with every report.
     */
    private final String VER = "1001";
    
    /**
     * Created eagerly at class load, so getInstance never returns null. All callers share this
     * instance's state without synchronization.
     */
    private static LJStatistics stat = new LJStatistics();
    
    private String mGameId;
    private String mPlatformId;
    private String mRoleId;
    private String mRoleName;
    private String mServerId;
    private String mChannel;
    private String mLogKey;
    private String mIp;
    
    /**
     * Holds "androidId|wlanMac|" without phone permission; once the permission is granted, the
     * IMEI is appended after the last bar.
     */
    private String mDeviceInfo;
    private String mDeviceId;
    
    private String URL_ACT_D = "http://asia.statserver.example/api/OnActive.ashx";
    private String URL_ACT = "http://asia.statserver.example/api/OnActive.ashx";
    private String URL_REG_D = "http://asia.statserver.example/api/OnCreateChar.ashx";
    private String URL_REG = "http://asia.statserver.example/api/OnCreateChar.ashx";
    private String URL_PAY_QQ_D = "http://asia.statserver.example/api/OnBuy.ashx";
    private String URL_PAY_QQ = "http://asia.statserver.example/api/OnBuy.ashx";

    public static LJStatistics getInstance() {
        return stat;
    }

    /**
     * isMainHost selects between the main and the asia endpoint sets. Every report depends on the
     * values stored here, and reports made before init are dropped by the empty game id check.
     */
    public void init(Activity context, String gameId, String channel, String logKey, boolean isMainHost) {
        if (isMainHost) {
            URL_ACT_D = "http://main.statserver.example/api/OnActive.ashx";
            URL_ACT = "http://main.statserver.example/api/OnActive.ashx";
            URL_REG_D = "http://main.statserver.example/api/OnCreateChar.ashx";
            URL_REG = "http://main.statserver.example/api/OnCreateChar.ashx";
            URL_PAY_QQ_D = "http://main.statserver.example/api/OnBuy.ashx";
            URL_PAY_QQ = "http://main.statserver.example/api/OnBuy.ashx";
        }
        else {
            URL_ACT_D = "http://asia.statserver.example/api/OnActive.ashx";
            URL_ACT = "http://asia.statserver.example/api/OnActive.ashx";
            URL_REG_D = "http://asia.statserver.example/api/OnCreateChar.ashx";
            URL_REG = "http://asia.statserver.example/api/OnCreateChar.ashx";
            URL_PAY_QQ_D = "http://asia.statserver.example/api/OnBuy.ashx";
            URL_PAY_QQ = "http://asia.statserver.example/api/OnBuy.ashx";
        }
        
        mGameId = gameId;
        mChannel = channel;
        mLogKey = logKey;
        
        // This address is only a starting value; onLogin and onRegister replace it with the ip
        // they are given.
        mIp = DeviceInfo.getIP();
        Log.d("STAT", mIp);
        
        // The IMEI is left out here because reading it needs a runtime permission, which
        // checkAndroidMPermission handles.
        mDeviceInfo = DeviceInfo.getAndroidID(context)+"|"+DeviceInfo.getWlanMac(context)+"|";
        mDeviceId = DeviceID.getDeviceID(context);
    }

    /**
     * The role fields are stored before validation, so they are kept even when the report is
     * skipped. A login sends an activity report at most once per day.
     */
    public void onLogin(Context context, String platformId, String roleId, String roleName, String serverId, String ip) {
        mPlatformId = platformId;
        mRoleId = roleId;
        mRoleName = roleName;
        mServerId = serverId;
        mIp = ip;
        if (mGameId == null || mGameId.equals("")) {
            Log.d("STAT", "onRegister, gameId is null");
            return;
        }
        if (mRoleId == null || mRoleId.equals("")) {
            Log.d("STAT", "onRegister, roleId is null");
            return;
        }
        
        Log.d("STAT", "onLogin");
        doStat(context);
    }
    
    /**
     * Unlike a login, a registration is sent immediately to the create-character endpoint, with no
     * daily gate.
     */
    public void onRegister(Context context, String platformId, String roleId, String roleName, String serverId, String ip) {
        mPlatformId = platformId;
        mRoleId = roleId;
        mRoleName = roleName;
        mServerId = serverId;
        mIp = ip;
        if (mGameId == null || mGameId.equals("")) {
            Log.d("STAT", "onRegister, gameId is null");
            return;
        }
        if (mRoleId == null || mRoleId.equals("")) {
            Log.d("STAT", "onRegister, roleId is null");
            return;
        }
        
        Log.d("STAT", "onRegister");
        sendData(URL_REG);
    }
    
    /**
     * Does not update the stored ip, so the purchase carries the address set by the last init,
     * onLogin or onRegister.
     */
    public void onPay(Context context, String platformId, String roleId, String roleName, String serverId, PAY_TYPE type, String orderId, String orderNo, String itemId, String amount, String addons) {
        mPlatformId = platformId;
        mRoleId = roleId;
        mRoleName = roleName;
        mServerId = serverId;
        if (mGameId == null || mGameId.equals("")) {
            Log.d("STAT", "onPay, gameId is null");
            return;
        }
        if (mRoleId == null || mRoleId.equals("")) {
            Log.d("STAT", "onPay, roleId is null");
            return;
        }
        
        Log.d("STAT", "onPay");
        
        String url = URL_PAY_QQ;
        
        // Each report gets a fresh random serial number and a Unix time in seconds; for example,
        // 12345678 ms becomes "12345".
        String SerialNo = UUID.randomUUID().toString();
        String Time = System.currentTimeMillis()/1000+"";
        
        Map<String,String > map = new HashMap<String,String>();
        
        map.put("GameId", this.mGameId);
        map.put("SerialNo", SerialNo);
        map.put("Time", Time);
        // Sign is the MD5 helper applied to logKey, gameId, SerialNo and Time, concatenated in
        // that order with no separators.
        map.put("Sign", Utils.getMD5(this.mLogKey+this.mGameId+SerialNo+Time));
        
        map.put("Version", this.VER);
        
        map.put("PlatformId", this.mPlatformId);
        map.put("RoleId", this.mRoleId);
        map.put("ServerId", this.mServerId);
        map.put("SelfChannel", this.mChannel);
        map.put("AppOrderId", orderId);
        map.put("ChannelOrderId", orderNo);
        map.put("ProductId", itemId);
        map.put("Money", amount);
        map.put("Ip", this.mIp);
        // The addons argument is sent as the Currency field.
        map.put("Currency", addons);
        map.put("DeviceOS", "android");
        map.put("DeviceId", this.mDeviceId);
        map.put("DeviceInfo", this.mDeviceInfo);
        
        HttpTask.doGet(url, map, new HttpTask.HttpListener() {
            @Override
            public void onHttpResponse(int status, String msg, String data) {
                System.out.println("status: "+status+", msg: "+msg+", data: "+data);
            }
        });
    }

    /**
     * Sends an activity report only on the first call of a new day for the current platform id.
     */
    public void onResume(Context context) {
        Log.d("STAT", "onResume");
        
        doStat(context);
    }
    
    /**
     * The day gate runs last because it also records today's date. A report skipped for a missing
     * id therefore does not use up the day.
     */
    private void doStat(Context context)  {
        if (mGameId == null || mGameId.equals("")) {
            Log.d("STAT", "doStat, gameId is null");
            return;
        }
        if (mRoleId == null || mRoleId.equals("")) {
            Log.d("STAT", "doStat, roleId is null");
            return;
        }

        if (!isTimeEnable(context)) {
            Log.d("STAT", "doStat, time disable");
            return;
        }

        sendData(URL_ACT);
    }
    
    /**
     * Builds the shared report fields from the stored state and sends them without waiting; the
     * response is only printed.
     */
    private void sendData(String url) {
        String SerialNo = UUID.randomUUID().toString();
        String Time = System.currentTimeMillis()/1000+"";
        
        Map<String,String > map = new HashMap<String,String>();
        
        map.put("GameId", this.mGameId);
        map.put("SerialNo", SerialNo);
        map.put("Time", Time);
        // Signed the same way as the purchase report, with its own new serial number and time.
        map.put("Sign", Utils.getMD5(this.mLogKey+this.mGameId+SerialNo+Time));
        
        map.put("Version", this.VER);
        
        map.put("PlatformId", this.mPlatformId);
        map.put("RoleId", this.mRoleId);
        map.put("ServerId", this.mServerId);
        map.put("SelfChannel", this.mChannel);
        map.put("Ip", this.mIp);
        map.put("DeviceOS", "android");
        map.put("DeviceId", this.mDeviceId);
        map.put("DeviceInfo", this.mDeviceInfo);
        
        HttpTask.doGet(url, map, new HttpTask.HttpListener() {
            @Override
            public void onHttpResponse(int status, String msg, String data) {
                System.out.println("status: "+status+", msg: "+msg+", data: "+data);
            }
        });
    }

    /**
     * Returns true at most once per calendar day per platform id. The stored date (0-0-0 when
     * none) is compared field by field with today, and only a strictly later today is accepted and
     * saved. For example, stored month 3 day 14 with today month 3 day 15 in the same year returns
     * true and saves day 15. A stored date later than today, such as after the clock is moved
     * back, returns false and is not overwritten.
     */
    private boolean isTimeEnable(Context context) {
        boolean ret = false;
        
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1; // Calendar.MONTH 从 0 开始
        int day = c.get(Calendar.DAY_OF_MONTH);
        
        ConfigTool ct = new ConfigTool();
        // The key is the platform id, not the game id, so each platform id keeps its own day.
        ct.load(context, this.mPlatformId);
        if (ct.getYear() <= year) {
            if (ct.getYear() < year) {
                ret = true;
                
                ct.setDay(day);
                ct.setMonth(month);
                ct.setYear(year);
                
                ct.save(context, this.mPlatformId);
            }
            else {
                if (ct.getMonth() <= month) {
                    if (ct.getMonth() < month) {
                        ret = true;
                        
                        ct.setDay(day);
                        ct.setMonth(month);
                        ct.setYear(year);
                        
                        ct.save(context, this.mPlatformId);
                    }
                    else {
                        if (ct.getDay() < day) {
                            ret = true;
                            
                            ct.setDay(day);
                            ct.setMonth(month);
                            ct.setYear(year);
                            
                            ct.save(context, this.mPlatformId);
                        }
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * When the permission is already granted, the device info is rebuilt with the IMEI at once.
     * When it is not, a request is made only if no rationale should be shown; otherwise nothing
     * happens and the IMEI-less info from init stays in place.
     */
    public void checkAndroidMPermission(Activity context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                ActivityCompat.requestPermissions(context, new String[] { permission }, READ_PHONE_STATE);
            }
        }
        else {
            mDeviceInfo = DeviceInfo.getAndroidID(context)+"|"+DeviceInfo.getWlanMac(context)+"|"+DeviceInfo.getIMEI(context);
            mDeviceId = DeviceID.getDeviceID(context);
        }
    }

    /**
     * Must be forwarded from the Activity's own callback, and other request codes are ignored.
     * Either way the device info is rebuilt, with the IMEI only when the first result is a grant.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case READ_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mDeviceInfo = DeviceInfo.getAndroidID(context)+"|"+DeviceInfo.getWlanMac(context)+"|"+DeviceInfo.getIMEI(context);
                    mDeviceId = DeviceID.getDeviceID(context);
                }
                else {
                    mDeviceInfo = DeviceInfo.getAndroidID(context)+"|"+DeviceInfo.getWlanMac(context)+"|";
                    mDeviceId = DeviceID.getDeviceID(context);
                }
                break;
        }
    }

}
