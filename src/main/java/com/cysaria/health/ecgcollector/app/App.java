/*
 * Sets up process-wide state when the app starts: crash watching, saved settings, the server
 * endpoints and the ECG SOAP client built from them. The static block registers the classic
 * refresh header and footer as defaults before any SmartRefreshLayout can be built. Other code
 * reaches the settings, web service and hospital info through getInstance(), which stays null
 * until onCreate has run. Endpoint selection must come before initWebService, because the client
 * is built from whatever Constants.ECG_WSDL holds at that moment.
 */
package com.cysaria.health.ecgcollector.app;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.jallavex.ksoap.client.electronical.ecg.EcgWSFactory;
import com.jallavex.ksoap.client.electronical.ecg.EcgWebService;
import com.jallavex.ksoap.client.electronical.entity.EcgHospitalInfo;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.cysaria.health.common.GlobalApplication;
import com.cysaria.health.common.entity.user.User;
import com.cysaria.health.common.manager.CrashManager;
import com.cysaria.health.common.utils.Constants;
import com.cysaria.health.common.utils.SPUtils;
import com.cysaria.health.ecgcollector.entity.SettingsBean;
import com.cysaria.health.ecgcollector.retrofit.ApiManager;
import com.cysaria.health.ecgcollector.ui.activities.MainActivity;
import com.cysaria.health.ecgcollector.utils.AppSettingsSPUtil;
import com.cysaria.widget.smartrefreshlayout.layout.SmartRefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.api.DefaultRefreshFooterCreator;
import com.cysaria.widget.smartrefreshlayout.layout.api.DefaultRefreshHeaderCreator;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshFooter;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshHeader;
import com.cysaria.widget.smartrefreshlayout.layout.api.RefreshLayout;
import com.cysaria.widget.smartrefreshlayout.layout.footer.ClassicsFooter;
import com.cysaria.widget.smartrefreshlayout.layout.header.ClassicsHeader;

public class App extends GlobalApplication {

    static {
        // Runs once, when the class loads, so these creators are already in place for every
        // refresh layout the app inflates.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }

    /**
     * Assigned in onCreate; callers that run before that see null.
     */
    private static App sInstance;
    private SettingsBean mAppSettings;
    private EcgWebService mECGWebService;
    /**
     * Set only through setHospitalInfo; it stays null until a caller supplies it.
     */
    private EcgHospitalInfo mHospitalInfo;


    public void setLocalHospitalUser(User user) {
        setCurrentUser(user);
    }

    public EcgHospitalInfo getHospitalInfo() {
        return mHospitalInfo;
    }

    public void setHospitalInfo(EcgHospitalInfo hospitalInfo) {
        this.mHospitalInfo = hospitalInfo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        CrashManager.watch(this); // 崩溃日志

        // Order matters: settings load first, then system properties may rewrite Constants, and
        // only then is the SOAP client built from the final WSDL.
        initAppSettings();
        selectWebserviceBySetting();
        initWebService();

        ZXingLibrary.initDisplayOpinion(this);
        // reset the version-downloading flag
        SPUtils.setVersionDownloading(false);
    }

    private void initAppSettings() {
        AppSettingsSPUtil appSettingsSPUtil = new AppSettingsSPUtil(this);
        mAppSettings = appSettingsSPUtil.getAllSetting();
    }

    /**
     * 由系统属性 ecg.server.ip（如 http://localhost）及端口 ecg.server.port、ecg.version.port
     * 指定的服务器，同 MainActivity.selectWebservice 的切换方式
     */
    private void selectWebserviceBySetting() {
        String ip = System.getProperty("ecg.server.ip");
        if (ip != null) {
            Constants.BASE_IP = ip;
            Constants.BASE_URL = Constants.BASE_IP + ":" + System.getProperty("ecg.server.port", "8207") + "/";
            Constants.ECG_WSDL = Constants.BASE_URL + "electronical/services/soap/ecg?wsdl";
            ApiManager.getInstance().resetVersionApiService(ip + ":" + System.getProperty("ecg.version.port", "8208") + "/");
        }
    }

    /**
     * Public so a caller that has changed Constants.ECG_WSDL can rebuild the client; the new
     * instance replaces the old one.
     */
    public void initWebService() {
        mECGWebService = EcgWSFactory.createEcgWebService(Constants.ECG_WSDL);
    }

    @Override
    public void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required when starting an activity from an Application context; CLEAR_TASK
        // finishes the task's existing activities so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    public static App getInstance() {
        return sInstance;
    }

    public SettingsBean getAppSettings() {
        return mAppSettings;
    }

    /**
     * Replaces only the in-memory copy and writes nothing back to AppSettingsSPUtil.
     */
    public void setAppSettings(SettingsBean settings) {
        mAppSettings = settings;
    }

    public EcgWebService getECGWebService() {
        return mECGWebService;
    }

}
