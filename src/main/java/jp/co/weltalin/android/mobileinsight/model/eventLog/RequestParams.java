/*
 * Holds the values that EventSender sets through setters and passes to
 * EventLogRequestHelper.buildHeaders for one post. The fields are declared at the bottom of the
 * class.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

public class RequestParams {

    private String appId;
    /**
     * This defaults to false until setFirstLaunch is called.
     */
    private boolean firstLaunch;

    public void setAppId(String appId){
        this.appId = appId;
    }

    public String getAppId(){
        return appId;
    }

    public void setFirstLaunch(boolean firstLaunch){
        this.firstLaunch = firstLaunch;
    }

    public boolean isFirstLaunch(){
        return firstLaunch;
    }

    public void setOsVersion(String osVersion){
        this.osVersion = osVersion;
    }

    public String getOsVersion(){
        return osVersion;
    }

    /**
     * The time is kept as a decimal string of Clock.now() as set by EventSender, not as a number.
     */
    public void setUnixTime(String unixTime){
        this.unixTime = unixTime;
    }

    public String getUnixTime(){
        return unixTime;
    }

    public void setOsType(String osType){
        this.osType = osType;
    }

    public String getOsType(){
        return osType;
    }

    public void setSdkVersion(String sdkVersion){
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion(){
        return sdkVersion;
    }

    private String osVersion;
    private String unixTime;
    private String osType;
    private String sdkVersion;

}
