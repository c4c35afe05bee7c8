/*
 * Builds the "review" event with ID 12, which is sent through the base MIDefaultEvent. Each setter
 * stores one value in its own EventParameter field and returns the instance, so calls can be
 * chained. The base class later calls toJSONObject, which writes the four fields into a JSON
 * object under the key names below. A field keeps its default until a setter replaces it, so an
 * event can be serialized with any subset of values set. isSendable adds no precondition, so
 * serialization is the only step where a value can be rejected.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * レビュー（評価・レビュー投稿）イベント<br>
 * <br>
 * レビュー（評価・レビュー投稿）イベントをMobile Insightに送信するには<br>
 * 本クラスのインスタンスを使って {@link MobileInsight#addEvent(MIDefaultEvent)} または {@link MobileInsight#startSendEvent(MIDefaultEvent)} のどちらか
 * でイベント送信を行う。<br>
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
 *
 */
public class MIReviewEvent extends MIDefaultEvent{
    /**
     * The constructor hands this name and ID to the base class; the four keys that follow become
     * the JSON keys of the event data.
     */
    private static final String DEFAULT_EVENT_NAME = "review";
    private static final int DEFAULT_EVENT_ID = 12;
    private static final String RATE = "rate";
    private static final String CONTENT_NAME = "content_name";
    private static final String CONTENT_TYPE = "content_type";
    private static final String CONTENT_ID = "content_id";

    /**
     * The rate is stored boxed and starts at -1. setRate only ever passes a primitive int, so this
     * class never hands the parameter a null.
     */
    private EventParameter<Integer> mRate = new EventParameter<Integer>(
            RATE, -1);

    private EventParameter<String> mContentName = new EventParameter<String>(
            CONTENT_NAME, Constants.EMPTY);

    private EventParameter<String> mContentType = new EventParameter<String>(
            CONTENT_TYPE, Constants.EMPTY);
    private EventParameter<String> mContentId = new EventParameter<String>(
            CONTENT_ID, Constants.EMPTY);

    /**
     * イベント名を "review", イベントIDを 12 に設定します。
     */
    public MIReviewEvent() {
        // Both calls run in the constructor, so every new instance carries the name "review" and
        // ID 12 before any setter is used.
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * 評価(rate)の設定を行う。
     * @param rate 設定する値
     * @return 自インスタンス
     */
    public MIReviewEvent setRate(int rate){
        mRate.setValue(rate);
        return this;
    }

    /**
     * ページ名(content_name)の設定must。<br>
     * 商品購入のレビュー時は購入ページネーム1箇所のみ。
     * @param page ページ名
     * @return 自インスタンス
     */
    public MIReviewEvent setContentName(String page){
        mContentName.setValue(page);
        return this;
    }

    /**
     * ページカテゴリ(content_type)の設定must。<br>
     * 商品購入のレビュー時は購入した商品カテゴリ1箇所のみ。
     * @param page ページカテゴリ
     * @return 自インスタンス
     */
    public MIReviewEvent setContentType(String page){
        mContentType.setValue(page);
        return this;
    }

    /**
     * ページID(content_id)の設定must。<br>
     * 商品購入のレビュー時は商品IDを購入ページに複数の商品が存在する場合は半角スペース(' ')で区切り1箇所のみ。
     * @param page ページID
     * @return 自インスタンス
     */
    public MIReviewEvent setContentId(String page){
        // content_id is a plain String here, so several product IDs can be joined by single
        // spaces, e.g. "A100 A200", as the Javadoc asks. This class does no splitting or checking
        // of the value.
        mContentId.setValue(page);
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException{
        JSONObject jsonData = new JSONObject();
        // Keys are written in the order rate, content_id, content_name, content_type. If one call
        // throws, the later ones are skipped and the half-filled object is dropped, because the
        // exception leaves the method.
        try {
            // intValue unboxes the stored Integer. Without a setRate call this writes the default
            // -1.
            setEventDataToJSONObject(jsonData, mRate.getKey(), mRate.getValue().intValue());
            setEventDataToJSONObject(jsonData, mContentId.getKey(), mContentId.getValue());
            setEventDataToJSONObject(jsonData, mContentName.getKey(), mContentName.getValue());
            setEventDataToJSONObject(jsonData, mContentType.getKey(), mContentType.getValue());
        } catch (JSONException e) {
            // Each handler only logs which kind of failure happened and rethrows the same
            // exception, so the caller in the base class still receives it.
            Logger.error("Failed to add review event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add review event data because of validation error");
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
        // Returns true whichever setters were called, so content fields left at their defaults do
        // not block sending.
        return true;
    }

}
