/*
 * Builds the "sign_up" event with ID 13 from three values: the registration method, the member
 * status and a success flag. Each setter overwrites one EventParameter field and returns the
 * instance for chaining. The base MIDefaultEvent calls toJSONObject to write the fields as method,
 * status and success, in that order. The success flag is held in a BooleanValue wrapper rather
 * than a primitive, and it starts as the object built by the no-argument constructor until
 * setSuccess replaces it.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 無料会員登録完了イベント
 * <br>
 * 無料会員登録完了イベントをMobile Insightに送信するには<br>
 * 本クラスのインスタンスを使って {@link MobileInsight#addEvent(MIDefaultEvent)} または {@link MobileInsight#startSendEvent(MIDefaultEvent)} のどちらか
 * でイベント送信を行う。<br>
 * <br>
 * {@link MobileInsight#addEvent(MIDefaultEvent)}<br>
 * 　　ライブラリ内部でイベントを溜めておいて、{@link Config#setMaxVolumeSaveData(int)} で指定した量に達した時に自動的に送信<br>
 * <br>
 * {@link MobileInsight#startSendEvent(MIDefaultEvent)}<br>
 * 　　すぐにイベントを送信<br>
 * <br>
 * 1つのイベントには1つのページでの動作のみを登録してください。<br>
 * <br>
 * イベント送信後に本クラスのインスタンスの各種セッターで任意のパラメーターやカスタムパラメーターを変更、追加した場合は、{@link #reset()} <br>
 * を呼んでリセットを行う。<br>
 * @see MobileInsight#addEvent(MIDefaultEvent)
 * @see MobileInsight#startSendEvent(MIDefaultEvent)
 * <br>
 *
 */
public class MISignUpEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "sign_up";
    private static final int DEFAULT_EVENT_ID = 13;
    private static final String METHOD = "method";
    private static final String STATUS = "status";
    /**
     * This key is written with a BooleanValue, while METHOD and STATUS are written with Strings.
     */
    private static final String SUCCESS = "success";

    private EventParameter<String> mMethod = new EventParameter<String>(
            METHOD, Constants.EMPTY);

    private EventParameter<String> mStatus = new EventParameter<String>(
            STATUS, Constants.EMPTY);

    /**
     * The default comes from BooleanValue's no-argument constructor. setSuccess never edits this
     * object; it swaps in a new one.
     */
    private EventParameter<BooleanValue> mSuccess = new EventParameter<BooleanValue>(
            SUCCESS, new BooleanValue());

    /**
     * イベント名を "sign_up", イベントIDを 13 に設定します。
     */
    public MISignUpEvent() {
        // Runs per instance, so name and ID are in place before any setter or serialization.
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * 会員登録方法(method)の設定
     * @param method 会員登録に使った方法
     * @return 自インスタンス
     */
    public MISignUpEvent setMethod(String method){
        mMethod.setValue(method);
        return this;
    }

    /**
     * 会員ステータス(status)の設定
     * @param status 例）entry…登録、update…情報更新
     * @return 自インスタンス
     */
    public MISignUpEvent setStatus(String status){
        // The value is stored exactly as given. The Javadoc examples are "entry" and "update", but
        // nothing here restricts it to those.
        mStatus.setValue(status);
        return this;
    }

    /**
     * 無料会員登録完了可否の設定
     * @param success 会員登録に成功した場合はtrue
     * @return 自インスタンス
     */
    public MISignUpEvent setSuccess(boolean success){
        // Each call wraps the flag in a fresh BooleanValue. Calling setSuccess(true) and then
        // setSuccess(false) leaves only the false wrapper.
        mSuccess.setValue(new BooleanValue(success));
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonData = new JSONObject();
        try {
            // Writes method, status and success in that order. An exception from any of them skips
            // the rest, and the partly built object is discarded.
            setEventDataToJSONObject(jsonData, mMethod.getKey(), mMethod.getValue());
            setEventDataToJSONObject(jsonData, mStatus.getKey(), mStatus.getValue());
            setEventDataToJSONObject(jsonData, mSuccess.getKey(), mSuccess.getValue());
        } catch (JSONException e) {
            // The handler logs whether the failure was a parse or a validation problem, then
            // rethrows the same exception to the base class.
            Logger.error("Failed to add SignUp event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add SignUp event data because of validation error");
            throw e;
        }
        return jsonData;
    }

    /*
     * 親クラスのMIDefaultEventから使用される。
     * 送信可能かを判断し結果を返す。
     * @return true=送信可能, false=送信不可能
     */
    @Override
    boolean isSendable() {
        // Always true, so a sign_up event goes out even if no setter was called.
        return true;
    }

}
