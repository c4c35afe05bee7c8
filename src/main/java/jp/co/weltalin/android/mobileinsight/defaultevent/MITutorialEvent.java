/*
 * Builds the "tutorial" event with ID 18 from two values: a content_id string naming the tutorial
 * step and a success flag. Setters store into EventParameter fields and return the instance, so
 * they can be chained in any order before sending. The base MIDefaultEvent calls toJSONObject,
 * which writes content_id first and then success.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * チュートリアルイベント
 * <br>
 * チュートリアルイベントをMobile Insightに送信するには本クラスのインスタンスを使って {@link MobileInsight#addEvent(MIDefaultEvent)}<br>
 * または {@link MobileInsight#startSendEvent(MIDefaultEvent)} のどちらかでイベント送信を行う。<br>
 * <br>
 * {@link MobileInsight#addEvent(MIDefaultEvent)}<br>
 * 　　ライブラリ内部でイベントを溜めておいて、{@link Config#setMaxVolumeSaveData(int)} で指定した量に達した時に自動的に送信<br>
 * <br>
 * {@link MobileInsight#startSendEvent(MIDefaultEvent)}<br>
 * 　　すぐにイベントを送信<br>
 * <br>
 * イベント送信後に本クラスのインスタンスの各種セッターで任意のパラメーターやカスタムパラメーターを変更、追加した場合は、{@link #reset()} <br>
 * を呼んでリセットを行う。<br>
 * @see MobileInsight#addEvent(MIDefaultEvent)
 * @see MobileInsight#startSendEvent(MIDefaultEvent)
 */
public class MITutorialEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "tutorial";
    private static final int DEFAULT_EVENT_ID = 18;
    private static final String CONTENT_ID = "content_id";
    private static final String SUCCESS = "success";

    /**
     * The step name is free-form text and starts at Constants.EMPTY until setContentId is called.
     */
    private EventParameter<String> mContentId = new EventParameter<String>(
            CONTENT_ID, Constants.EMPTY);

    /**
     * The success flag starts as a no-argument BooleanValue. Only setSuccess replaces it.
     */
    private EventParameter<BooleanValue> mSuccess = new EventParameter<BooleanValue>(
            SUCCESS, new BooleanValue());

    /**
     * イベント名を "tutorial", イベントIDを 18 に設定します。
     */
    public MITutorialEvent() {
        // The constructor fixes name "tutorial" and ID 18 for every instance.
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * チュートリアルステップ(content_id)の設定must
     * @param value 例）"levelIndex.step3.finish"
     * @return 自インスタンス
     */
    public MITutorialEvent setContentId(String value){
        // The string is stored unchanged. A dotted name such as "levelIndex.step3.finish" is kept
        // as one value and is not split.
        mContentId.setValue(value);
        return this;
    }

    /**
     * 成功・失敗の設定must
     * @param value 例）true
     * @return 自インスタンス
     */
    public MITutorialEvent setSuccess(boolean value){
        // A new BooleanValue wraps the primitive on each call, so the last call decides what is
        // sent.
        mSuccess.setValue(new BooleanValue(value));
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject eventParam = new JSONObject();
        try {
            // Writes content_id before success. If the first call fails, success is never written
            // and no object is returned.
            setEventDataToJSONObject(eventParam, mContentId.getKey(), mContentId.getValue());
            setEventDataToJSONObject(eventParam, mSuccess.getKey(), mSuccess.getValue());
        } catch (JSONException e) {
            // The handler logs which event failed and why, then rethrows, so the failure reaches
            // the base class unchanged.
            Logger.error("Failed to add Tutorial event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add Tutorial event data because of validation error");
            throw e;
        }
        return eventParam;
    }

    /*
     * 親クラスのMIDefaultEventから使用される。
     * 送信可能かを判断し結果を返す。
     * @return true=送信可能, false=送信不可能
     */
    @Override
    boolean isSendable() {
        // Always true, even when neither required value has been set.
        return true;
    }

}
