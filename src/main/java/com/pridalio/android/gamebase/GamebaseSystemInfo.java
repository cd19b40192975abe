/*
 * Serves device, app and network facts from one process-wide singleton for other SDK code to read.
 * Device and network values are read live from Build, Settings, TelephonyManager and
 * ConnectivityManager on every call. App values come from the configuration, which may not be set
 * yet. setContext must run before getDeviceKey, the telephony getters or getNetworkName, because
 * they dereference the context. Until setConfiguration runs, the app getters return null and the
 * zone returns "real".
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.pridalio.android.gamebase.base.DeviceLocaleUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * What the SDK reports about itself to the servers: the device, the app's configuration given to
 * initialize, and the network. The core sets the context at activation and the configuration at
 * each initialize.
 */
public final class GamebaseSystemInfo {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    private static final String SDK_VERSION = "1.0.0";
    /**
     * Returned by orUnknown whenever the platform reports no country code.
     */
    private static final String UNKNOWN_COUNTRY = "ZZ";
    /**
     * Preference key of the stored guest id; changing it makes every install generate and keep a
     * new id.
     */
    private static final String GUEST_UUID_KEY = "gamebase_guest_uuid";

    private Context context;
    private GamebaseConfiguration configuration;

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private; it must be called before any getter that reads the context.
     */
    void setContext(Context context) {
        this.context = context;
    }

    void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;
    }

    public String getAppId() {
        return configuration == null ? null : configuration.getAppId();
    }

    public String getAppVersion() {
        return configuration == null ? null : configuration.getAppVersion();
    }

    public String getServerApiVersion() {
        return configuration == null ? null : configuration.getServerApiVersion();
    }

    @Nullable
    public String getStoreCode() {
        return configuration == null ? null : configuration.getStoreCode();
    }

    public String getZoneType() {
        // Unlike the other app getters, this one falls back to "real" rather than null when no
        // configuration is set.
        return configuration == null ? "real" : configuration.getZoneType();
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getGameEngine() {
        return "UNITY";
    }

    public String getOsCode() {
        return "ANDROID";
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceKey() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A random id made on the first read and kept in the preferences. */
    public synchronized String getGuestUUID() {
        // The method is synchronized, so two first calls cannot each generate and store a
        // different id.
        String uuid = PreferencesUtil.getEncryptedString(GUEST_UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putEncryptedString(GUEST_UUID_KEY, uuid);
        }
        return uuid;
    }

    public String getDeviceLanguageCode() {
        return DeviceLocaleUtil.getDeviceLanguageCode();
    }

    public String getDisplayLanguageCode() {
        // Read through GamebaseCore on each call, so it follows that core's current language
        // setting.
        return GamebaseCore.getInstance().getLanguage().getDisplayLanguageCode();
    }

    public String getCountryCodeOfDevice() {
        return orUnknown(Locale.getDefault().getCountry());
    }

    public String getCountryCodeOfUSIM() {
        // getSimCountryIso returns lower case, so "us" becomes "US"; a device with no SIM gives an
        // empty string, which becomes "ZZ".
        return orUnknown(telephony().getSimCountryIso());
    }

    @Nullable
    public String getNetworkOperatorName() {
        return telephony().getNetworkOperatorName();
    }

    /** The type of the active network, e.g. "WIFI" or "MOBILE", or "NONE". */
    @Nullable
    public String getNetworkName() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is connected, which this method
        // reports as "NONE".
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network == null ? "NONE" : network.getTypeName();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orUnknown(String countryCode) {
        // Locale.ROOT keeps the upper-casing independent of the device's locale, so it does not
        // depend on language-specific case rules.
        return countryCode == null || countryCode.isEmpty() ? UNKNOWN_COUNTRY : countryCode.toUpperCase(Locale.ROOT);
    }
}
