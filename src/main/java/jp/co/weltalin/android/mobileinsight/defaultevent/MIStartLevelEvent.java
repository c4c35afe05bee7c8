package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * レベル開始イベント
 * <br>
 * レベル開始イベントをMobile Insightに送信するには本クラスのインスタンスを使って <br>
 * {@link MobileInsight#addEvent(MIDefaultEvent)} または {@link MobileInsight#startSendEvent(MIDefaultEvent)} のどちらか<br>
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
 *
 */
public class MIStartLevelEvent extends MIDefaultEvent{
    private static final String DEFAULT_EVENT_NAME = "start_level";
    private static final int DEFAULT_EVENT_ID = 16;
    private static final String EVENT = "event";
    private static final String UI_LEVEL = "ui_level";

    /**
     * event defaults to Constants.EMPTY even though the docs mark it required; nothing here
     * rejects an unset value.
     */
    private EventParameter<String> mEvent = new EventParameter<String>(
            EVENT, Constants.EMPTY);

    /**
     * ui_level defaults to -1 until setUiLevel runs; it is meant as a running number within the
     * content.
     */
    private EventParameter<Integer> mUiLevel = new EventParameter<Integer>(
            UI_LEVEL, -1);

    /**
     * イベント名は"start_level"、イベントIDは16でセットしています
     */
    public MIStartLevelEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * 開始アクション(event)の設定must
     * @param value 例）
     * skip… チュートリアルをスキップした場合
     * finish… チュートリアルを全て終えた場合
     * cancel… コンテンツの利用を中止した場合
     * start… ゲームを開始、スタートする場合やレベルやクエストのスタートをした時（チュートリアルを使わないゲーム）
     * @return 自インスタンス
     */
    public MIStartLevelEvent setEvent(String value){
        mEvent.setValue(value);
        return this;
    }

    /**
     * レベル(ui_level)の設定。そのコンテンツでの通し番号を設定する。
     * @param value レベルの通し番号
     * @return 自インスタンス
     */
    public MIStartLevelEvent setUiLevel(int value){
        mUiLevel.setValue(value);
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject eventParam = new JSONObject();
        try {
           setEventDataToJSONObject(eventParam, mEvent.getKey(), mEvent.getValue());
           // intValue() unboxes the stored Integer; setUiLevel takes a primitive int, so the shown
           // code only stores non-null values.
           setEventDataToJSONObject(eventParam, mUiLevel.getKey(), mUiLevel.getValue().intValue());
        } catch (JSONException e) {
            // The cause is logged and the exception is rethrown unchanged.
            Logger.error("Failed to add startLevel event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add startLevel event data because of validation error");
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
        // Always sendable; the required event string is not checked here.
        return true;
    }
}
