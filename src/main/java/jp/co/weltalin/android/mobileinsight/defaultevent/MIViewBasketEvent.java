/*
 * Builds the "view_basket" event with ID 5 for a basket page that can list one or more products.
 * It holds a new-customer flag, a currency, entry and exit points, and a list of MIEventItems.
 * Items build up across calls through the two addItem overloads, which both pass the current items
 * parameter to the inherited add helper and keep what it returns. The base MIDefaultEvent calls
 * toJSONObject, which writes in, out, nc, currency and items in that order. Unlike the string
 * fields, currency and items start as null.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 買い物カゴ閲覧イベント
 * <br>
 * 買い物カゴ閲覧イベントをMobile Insightに送信するには本クラスのインスタンスを使って {@link MobileInsight#addEvent(MIDefaultEvent)}または{@link MobileInsight#startSendEvent(MIDefaultEvent)}<br>
 * のどちらかでイベント送信を行う。<br>
 * <br>
 * {@link MobileInsight#addEvent(MIDefaultEvent)}<br>
 * 　　ライブラリ内部でイベントを溜めておいて、{@link Config#setMaxVolumeSaveData(int)} で指定した量に達した時に自動的に送信<br>
 * <br>
 * {@link MobileInsight#startSendEvent(MIDefaultEvent)}<br>
 * 　　すぐにイベントを送信<br>
 * <br>
 * ＊対象商品は1つでも2つ以上でも構わない<br>
 * <br>
 * 1つのイベントには1つのページでの動作のみを登録してください。<br>
 * <br>
 * イベント送信後に本クラスのインスタンスの各種セッターで任意のパラメーターやカスタムパラメーターを変更、追加した場合は、{@link #reset()} <br>
 * を呼んでリセットを行う。<br>
 * @see MobileInsight#addEvent(MIDefaultEvent)
 * @see MobileInsight#startSendEvent(MIDefaultEvent)
 *
 */
public class MIViewBasketEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "view_basket";
    private static final int DEFAULT_EVENT_ID = 5;
    private static final String NC = "nc";
    private static final String CURRENCY = "currency";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ITEMS = "items";

    /**
     * nc starts as a no-argument BooleanValue; setNewCustomer replaces it with a new wrapper
     * around the given flag.
     */
    private EventParameter<BooleanValue> mNc = new EventParameter<BooleanValue>(
            NC, new BooleanValue());

    /**
     * Null until setCurrency is called. The CURRENCY key is used only here, because toJSONObject
     * passes the currency value without a key.
     */
    private EventParameter<MICurrency> mCurrency = new EventParameter<MICurrency>(
            CURRENCY, null);

    private EventParameter<String> mIn = new EventParameter<String>(IN,
            Constants.EMPTY);

    private EventParameter<String> mOut = new EventParameter<String>(OUT,
            Constants.EMPTY);

    /**
     * Null until the first addItem call. After that, the field holds whatever parameter object add
     * returns.
     */
    private EventParameter<List<MIEventItems>> mItems = new EventParameter<List<MIEventItems>>(
            ITEMS, null);

    /**
     * イベント名を "view_basket", イベントIDを 5 に設定します。
     */
    public MIViewBasketEvent() {
        // Set per instance, so the name and ID are correct before any setter or serialization.
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * 新規購入の設定<br>
     * * 新規、リピーターの区別は送信側で自由に設定
     * @param value 購入したアカウントが新規ユーザーだった場合はtrueを設定
     * @return 自インスタンス
     */
    public MIViewBasketEvent setNewCustomer(boolean value){
        // Whether a customer counts as new is left to the caller, as the Javadoc says. Only the
        // boolean is stored.
        mNc.setValue(new BooleanValue(value));
        return this;
    }

    /**
     * 通貨の設定must
     * @param currency MICurrencyの中から選択して登録
     * @return 自インスタンス
     */
    public MIViewBasketEvent setCurrency(MICurrency currency){
        // Overwrites any earlier currency; passing null brings back the default state.
        mCurrency.setValue(currency);
        return this;
    }

    /**
     * 起点の設定
     * @param id 商品一覧ページから真っ直ぐカート前までページIDが同一遷移の場合→pid[positionNo]
     *           例）カテゴリー一覧→商品一覧→カート→カート一覧→カート投入完了＝カートに残したまま
     *           買い物を継続
     * @return 自インスタンス
     */
    public MIViewBasketEvent setIn(String id){
        mIn.setValue(id);
        return this;
    }

    /**
     * 出口の設定must
     * @param id 「カートに投入」ボタン押下後の次の遷移点
     *           例）"ywsh_cart_inbox_ci"
     * @return 自インスタンス
     */
    public MIViewBasketEvent setOut(String id){
        mOut.setValue(id);
        return this;
    }

    /**
     * 対象商品の設定must
     * @param item 1 EventItems
     * @return 自インスタンス
     *
     * @see MIViewBasketEvent#addItem(List)
     */
    public MIViewBasketEvent addItem(MIEventItems item){
        // add receives the current parameter plus one item, and its result replaces mItems.
        // Without the assignment, any new parameter object that add builds would be lost.
        mItems = add(mItems, item);
        return this;
    }

    /**
     * 対象商品の設定must
     * @param item EventItemsが格納されたList
     * @return 自インスタンス
     * @see MIViewBasketEvent#addItem(MIEventItems)
     */
    public MIViewBasketEvent addItem(List<MIEventItems> item){
        // Same pattern for a whole list. For example, a list of two items can be added in one call
        // instead of two single-item calls.
        mItems = add(mItems, item);
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException{
        JSONObject jsonObject = new JSONObject();
        try {
            // Order of writes: in, out, nc, currency, items. A throw at any step skips the rest
            // and discards the object.
            setEventDataToJSONObject(jsonObject, mIn.getKey(), mIn.getValue());
            setEventDataToJSONObject(jsonObject, mOut.getKey(), mOut.getValue());
            setEventDataToJSONObject(jsonObject, mNc.getKey(), mNc.getValue());
            // This is the only call that uses the overload without a key, so how the currency
            // lands in the JSON is decided by that overload. Without setCurrency, it receives
            // null.
            setEventDataToJSONObject(jsonObject, mCurrency.getValue());
            // Without any addItem call, the value passed here is the null default of mItems.
            setEventDataToJSONObject(jsonObject, mItems.getKey(), mItems.getValue());
        } catch (JSONException e) {
            // The handler logs the failure type for this event and rethrows the same exception.
            Logger.error("Failed to add ViewBasket event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add ViewBasket event data because of validation error");
            throw e;
        }
        return jsonObject;
    }

    /*
     * 親クラスのMIDefaultEventから使用される。
     * 送信可能かを判断し結果を返す。
     * @return true=送信可能, false=送信不可能
     */
    @Override
    boolean isSendable() {
        // Always true, so currency, out and items being unset does not stop sending.
        return true;
    }

}
