/*
 * Mutable holder for the options an app supplies at setup: app ID and key, Application, entry
 * point name, deep-link listener and user data. Every field is null until its setter is called,
 * and nothing is validated here. ConfigurationLoader and ConfigRequestHeaders read the ID, key and
 * context from it when building a /load request.
 */
package jp.co.weltalin.android.mobileinsight.model;

import android.app.Application;
import android.content.Context;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;

public class MobileInsightSettings {
    private String appId;
    private String appKey;
    private Application application;
    private String entryPoint;
    private MobileInsight.DeepLinkListener deepLinkListener;
    private MIUserData userData;

    public String getAppId() {
        return appId;
    }
    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }
    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    /**
     * Returns the same Application object as getApplication, typed as Context for header building
     * and preference lookups; it is null until setApplication is called.
     */
    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }
    public void setApplication(final Application application) {
        this.application = application;
    }

    public String getEntryPoint() {
        return entryPoint;
    }
    public void setEntryPoint(final String entryPoint) {
        this.entryPoint = entryPoint;
    }

    public MobileInsight.DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }
    public void setDeepLinkListener(final MobileInsight.DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    public MIUserData getUserData() {
        return userData;
    }
    public void setUserData(final MIUserData userData) {
        this.userData = userData;
    }
}
