/*
 * Static helpers that read device, network and app-package facts from Android system services.
 * Each one catches its own exceptions and falls back to an empty string, false or 0, so callers
 * never handle failures. The methods keep no state and do not depend on each other. Several, such
 * as the MAC and IMEI readers, return empty values when the related radio is off or the caller
 * lacks the needed permission.
 */
package com.zenranex.stat;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfo {

    /** The application's manifest meta-data value for name, as text; null when absent. */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True for null as well as for the zero-length string.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Returns "" when Wi-Fi is switched off or no connection info is available; otherwise it
     * returns the value reported by the Wi-Fi service.
     */
    public static String getWlanMac(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.isWifiEnabled()) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    mac = info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Returns "" when the device has no Bluetooth adapter or the adapter is turned off.
     */
    public static String getBluetoothMac(Context context) {
        String mac = "";
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                mac = adapter.getAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Scans every interface in enumeration order and returns the first address that is neither
     * loopback nor link-local, which may be IPv4 or IPv6. Returns "" if no address qualifies or
     * the enumeration throws.
     */
    public static String getIP() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements();) {
                    InetAddress inetAddress = ipAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Returns "" for a null context, a missing Wi-Fi service, Wi-Fi switched off, no connection
     * info or any exception.
     */
    public static String getIpByWifi(Context context) {
        if (context == null)
            return "";

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return "";

            if (!wifiManager.isWifiEnabled())
                return "";

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null)
                return "";

            // The address arrives packed into an int with the first octet in the lowest byte.
            int ip = wifiInfo.getIpAddress();

            int[] ipA = new int[4];
            ipA[0] = ip & 0xff;

            ip >>= 8;
            ipA[1] = ip & 0xff;

            ip >>= 8;
            ipA[2] = ip & 0xff;

            ip >>= 8;
            ipA[3] = ip & 0xff;

            return ipA[0] + "." + ipA[1] + "." + ipA[2] + "." + ipA[3];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" only if the lookup throws; otherwise the settings value is passed through
     * unchanged.
     */
    public static String getAndroidID(Context context) {
        String ID = "";
        try {
            ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ID;
    }

    /**
     * A permission failure while reading the id is caught here, so the result is "". A null from
     * the service is also mapped to "".
     */
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null)
                imei = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * True when there is an active network and it reports itself available. False when there is no
     * active network or the service is missing.
     */
    public static boolean isConnectInternet(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the active network is of Wi-Fi type and is connected.
     */
    public static boolean isConnectWifi(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity == null) {
                return false;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return info.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True whenever the active network is of mobile type, whatever its connection state.
     */
    public static boolean isConnect3G(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity == null) {
                return false;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isGpsEnabled(Context context) {
        boolean enabled = false;
        try {
            LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (alm == null)
                return false;

            enabled = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * True when the active network of any type is in the CONNECTED state, or otherwise when the
     * telephony service reports a UMTS network type. Any exception, including one from a missing
     * telephony service, yields false.
     */
    public static boolean isWifiEnabled(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null)
                return false;

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Because of the short-circuit ||, the telephony check runs only when the connectivity
            // condition is false.
            return (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
                    || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty string when the release string is absent or empty.
     */
    public static String getOSVersion() {
        String OSV = "";
        try {
            if (Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.isEmpty()) {
                OSV = Build.VERSION.RELEASE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OSV;
    }

    public static String getPhoneBrand() {
        String brand = "";
        if (Build.BRAND != null && !Build.BRAND.isEmpty()) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static String getPhoneModel() {
        String model = "";
        if (Build.MODEL != null && !Build.MODEL.isEmpty()) {
            model = Build.MODEL;
        }
        return model;
    }

    /**
     * Returns "" when the package lookup fails or the version name is missing or empty.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {

            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            if (info.versionName != null && info.versionName.length() > 0) {
                versionName = info.versionName;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the package manager is unavailable, the package name is empty or the lookup
     * throws.
     */
    public static int getAppVersionCode(Context context) {
        int verCode = 0;
        try {

            PackageManager manager = context.getPackageManager();
            String name = context.getPackageName();
            if (manager != null && !name.equals("")) {
                PackageInfo info = manager.getPackageInfo(name, 0);
                verCode = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

}
