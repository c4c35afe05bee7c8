package jp.co.weltalin.android.mobileinsight.model.eventLog;

/**
 * Plain holder for the values EventLogRequestHelper turns into request headers; nothing is
 * validated and every field starts as null or false.
 */
public class RequestParams {

    private String eventName;
    private boolean flag;

    public void setEventName(String name){
        eventName = name;
    }

    public String getEventName(){
        return eventName;
    }

    public void setFlag(boolean iFlag){
        flag = iFlag;
    }

    public boolean isFlag(){
        return flag;
    }

    public void setDeviceId(String iDeviceId){
        deviceId = iDeviceId;
    }

    public String getDeviceId(){
        return deviceId;
    }

    public void setTime(String iTime){
        time = iTime;
    }

    public String getTime(){
        return time;
    }

    public void setAppId(String iAppId){
        appId = iAppId;
    }

    public String getAppId(){
        return appId;
    }

    public void setVersion(String iVersion){
        version = iVersion;
    }

    public String getVersion(){
        return version;
    }

    private String deviceId;
    private String time;
    private String appId;
    private String version;

}
