/*
 * Application subclass that keeps process-wide static state for the app: the running instance, the
 * app type set by a subclass, the config manager, the device ID, the current user's session data
 * (user ID, region, businesses, role flags) and a lazily loaded X.509 certificate. onCreate must
 * run before any static getter is used, because getAppContext dereferences the instance that
 * onCreate stores. onCreate also installs the global font through ViewPump and registers the
 * picture-taking library. isInUserBusiness reads the business list that setUserBusinesses and
 * clearSession replace, so the order of those calls decides what a user may see.
 */
package com.velrerix.wfm.common.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseApp extends Application
{
    private final static String TAG = "BaseApp";

    /**
     * Assigned only in onCreate; until then getInstance returns null and getAppContext throws
     * NullPointerException.
     */
    private static BaseApp mInstance;
    /**
     * Set only through setAppType by a subclass; getAppTypeName switches on it, so it must be set
     * before that call or the switch throws NullPointerException.
     */
    private static AppTypeEnum mAppType;
    private static ConfigManager mConfigManager;
    private static String mDeviceID;
    private static String mUserID;

    private static String mRegionNum;
    private static String mBuildNumber;
    private static Certificate mCertificate;
    /**
     * Null and empty mean different things to isInUserBusiness: null matches no business, while an
     * empty list matches every business.
     */
    private static List<String> mUserBusinesses;
    private static List<String> mUserPrivileges;
    private static boolean mIsCrew;
    private static boolean mIsSupervisor;
    private static boolean mIsManager;
    private static boolean mIsAdministrator;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
        mConfigManager = ConfigManager.getInstance();

        // ANDROID_ID is read once per process and cached, so getDeviceID never goes back to the
        // content resolver.
        mDeviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Placeholder user until setUserID supplies a real one.
        mUserID = "N/A";
        mBuildNumber = getApplicationContext().getString(R.string.not_set);
        // Starts empty, which isInUserBusiness treats as access to every business until a real
        // list is set.
        mUserBusinesses = new ArrayList<>();

        // Customize global font - everything that uses Calligraphy lib uses this font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("font/gill_sans_medium.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Setup library for taking pictures
        RxPaparazzo.register(this);
    }

    public static BaseApp getInstance()
    {
        return mInstance;
    }

    public static Context getAppContext()
    {
        return getInstance().getApplicationContext();
    }

    public static AppTypeEnum getAppTypeEnum()
    {
        return mAppType;
    }

    /**
     * Maps the app type to a display name from resources: TS and DTA share one name, and any other
     * constant falls back to its enum name. It must not be called before setAppType.
     */
    public static String getAppTypeName()
    {
        switch (mAppType) {
            case MA:
                return getInstance().getApplicationContext().getString(R.string.app_name_mobile);
            case DA:
                return getInstance().getApplicationContext().getString(R.string.app_name_dispatch);
            case TS:
            case DTA:
                return getInstance().getApplicationContext().getString(R.string.app_name_tservice);
            case DTP:
                return getInstance().getApplicationContext().getString(R.string.dtp_app_name);
            default:
                return mAppType.name();
        }
    }

    protected static void setAppType(AppTypeEnum appTypeEnum)
    {
        mAppType = appTypeEnum;
    }

    public static ConfigManager getConfigManager()
    {
        return mConfigManager;
    }

    public static String getDeviceID()
    {
        return mDeviceID;
    }

    public static String getVersion()
    {
        return mBuildNumber;
    }

    public static void setVersion(String version)
    {
        mBuildNumber = version;
    }

    public static String getUserID()
    {
        return mUserID;
    }

    /**
     * A null argument is stored as the same "N/A" placeholder used at startup, so this setter
     * never leaves the user ID null.
     */
    public static void setUserID(String userID)
    {
        if (userID != null) {
            mUserID = userID;
        } else {
            mUserID = "N/A";
        }
    }

    public static String getRegionNum()
    {
        return mRegionNum;
    }

    public static void setRegionNum(String regionNum)
    {
        mRegionNum = regionNum;
    }

    /**
     * Resets only the user-specific fields; the app type, device ID, region, version and
     * certificate survive. After this call getUserID returns null, and isInUserBusiness returns
     * false for everything, until the setters are called again.
     */
    public static void clearSession()
    {
        mUserID = null;
        mUserBusinesses = null;
        mUserPrivileges = null;
        mIsCrew = false;
        mIsSupervisor = false;
        mIsManager = false;
        mIsAdministrator = false;
    }

    public static List<String> getUserBusinesses()
    {
        return mUserBusinesses;
    }

    public static void setUserBusinesses(List<String> userBusinesses)
    {
        mUserBusinesses = userBusinesses;
    }

    public static void setRoles(boolean isCrew,
                                boolean isSupervisor,
                                boolean isManager,
                                boolean isAdministrator)
    {
        mIsCrew = isCrew;
        mIsSupervisor = isSupervisor;
        mIsManager = isManager;
        mIsAdministrator = isAdministrator;
    }

    public static boolean isCrew()
    {
        return mIsCrew;
    }

    public static boolean isSupervisor()
    {
        return mIsSupervisor;
    }

    public static boolean isManager()
    {
        return mIsManager;
    }

    public static boolean isAdministrator()
    {
        return mIsAdministrator;
    }

    /**
     * The checks run in a fixed order. A null user list gives false; an empty user list gives true
     * even for a null task business; otherwise a null task gives false. For example, user
     * ["A","B"] with task "B" gives true, and with task "C" gives false.
     */
    public static boolean isInUserBusiness(String taskBusiness)
    {
        if (mUserBusinesses == null) {
            return false;
        }
        if (mUserBusinesses.isEmpty()) {
            return true;
        }
        if (taskBusiness == null) {
            return false;
        }

        return mUserBusinesses.contains(taskBusiness);
    }

    /**
     * True if any task business passes the single-value check. For example, user ["A"] with task
     * ["C","A"] matches on the second entry. A non-empty user list with an empty task list gives
     * false, and a null entry in the task list never matches.
     */
    public static boolean isInUserBusiness(List<String> taskBusinesses)
    {
        if (taskBusinesses == null || mUserBusinesses == null) {
            return false;
        }

        if (mUserBusinesses.isEmpty()) {
            return true;
        } else if (!mUserBusinesses.isEmpty() && taskBusinesses.isEmpty()) {
            return false;
        }

        for (String userBusiness : taskBusinesses) {
            if (isInUserBusiness(userBusiness)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the certificate from the asset file named by a string resource and caches it
     * statically. If the override resource equals "true" (in any case), null is returned before
     * anything is loaded. A missing name or a load failure leaves the cache null, so the next call
     * tries again. The lock is on this instance, not on the class.
     */
    public Certificate getCertificate()
    {
        if (mCertificate == null) {

            String overrideCert = getApplicationContext().getString(R.string.override_certificate);
            if (overrideCert != null && overrideCert.equalsIgnoreCase("true")) {
                LogF.w(TAG, "Overriding certificate. This should only be run at home.");
                return null;
            }

            synchronized (this) {
                try {

                    // Create certificate
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");

                    // Get certificate file name from resource and verify its validity
                    String certificateName = getApplicationContext().getString(R.string.ssl_certificate_name);
                    if (certificateName != null && !certificateName.isEmpty()) {
                        LogF.d(TAG, "Using certificate [" + certificateName + "]");

                        // Create certificate from input stream
                        InputStream caInput = new BufferedInputStream(getApplicationContext().getAssets().open(certificateName));
                        // generateCertificate parses the first certificate in the stream, which
                        // must be PEM or DER encoded X.509.
                        mCertificate = cf.generateCertificate(caInput);
                    } else {
                        LogF.w(TAG, "No SSL certificate name found. This may result in untrusted host connection errors!");
                    }
                }
                catch (Exception ex) {
                    // Every failure, from a missing asset to an unparsable file, ends up here and
                    // the method returns null.
                    LogF.e(TAG, "getTrustManagerFactory", ex);
                }
            }
        }

        return mCertificate;
    }

    /**
     * Layout direction was added in API 17, so older devices are always reported as left-to-right.
     */
    public boolean isRTL()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

}
