/*
 * Builds the "search" event with ID 10. setQuery stores the search words in a single
 * EventParameter, and the base MIDefaultEvent later calls toJSONObject to write that value under
 * the key "query". Without a setQuery call, the parameter keeps Constants.EMPTY, which matches the
 * category-only search case where the Javadoc says no query is needed.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 検索イベント<br>
 * <br>
 * 検索イベントをMobile Insightに送信するには本クラスのインスタンスを使って {@link MobileInsight#addEvent(MIDefaultEvent)}または{@link MobileInsight#startSendEvent(MIDefaultEvent)}<br>
 * のどちらかでイベント送信を行う。<br>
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
 * <br>
 *
 */
public class MISearchEvent extends MIDefaultEvent{
    private static final String DEFAULT_EVENT_NAME = "search";
    private static final int DEFAULT_EVENT_ID = 10;
    private static final String QUERY = "query";

    /**
     * This is the only event-specific value in the class, and its key QUERY is the JSON key it is
     * written under.
     */
    private EventParameter<String> mQuery = new EventParameter<String>(
            QUERY, Constants.EMPTY);

    /**
     * イベント名を "search", イベントIDを 10 に設定します。
     */
    public MISearchEvent() {
        // Name and ID are set once per instance, before any setter can run.
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * 検索したワード（検索に使ったキーワード）の設定<br>
     * ※カテゴリ検索の場合（カテゴリ名ではなくカテゴリIDのみで検索）は(query)パラメーターは不要
     * @param query 検索した文字列（検索に使ったキーワード）
     * @return　自インスタンス
     */
    public MISearchEvent setQuery(String query){
        // Each call replaces the previous query rather than appending to it.
        mQuery.setValue(query);
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException{
        JSONObject jsonData = new JSONObject();
        try {
            // Only one key is written. If it fails, the handlers below log the cause and rethrow,
            // and no JSON object is returned.
            setEventDataToJSONObject(jsonData, mQuery.getKey(), mQuery.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add search event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add search event data because of validation error");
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
        // Always true, so an event with no query set is still sendable.
        return true;
    }

}
