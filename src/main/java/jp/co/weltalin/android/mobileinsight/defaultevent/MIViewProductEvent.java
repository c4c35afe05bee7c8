/*
 * Builds the "view_product" event with ID 3 for a product detail page showing one or more
 * products. It carries the same five values as the basket event: new-customer flag, currency,
 * entry point, exit point and an item list. Setters overwrite single values, while the two addItem
 * overloads extend the item list through the inherited add helper and store back what it returns.
 * toJSONObject, called by the base MIDefaultEvent, writes in, out, nc, currency and items in that
 * order. Currency and items hold null until they are set.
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
 * 商品詳細閲覧イベント
 * <br>
 * 商品詳細閲覧イベントをMobile Insightに送信するには本クラスのインスタンスを使って {@link MobileInsight#addEvent(MIDefaultEvent)}または{@link MobileInsight#startSendEvent(MIDefaultEvent)}<br>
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
public class MIViewProductEvent extends MIDefaultEvent{
    private static final String DEFAULT_EVENT_NAME = "view_product";
    private static final int DEFAULT_EVENT_ID = 3;
    private static final String NC = "nc";
    private static final String CURRENCY = "currency";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ITEMS = "items";

    /**
     * The flag begins as a no-argument BooleanValue. setNewCustomer swaps in a new wrapper each
     * time and never edits this one.
     */
    private EventParameter<BooleanValue> mNc = new EventParameter<BooleanValue>(
            NC, new BooleanValue());

    /**
     * Starts as null. The CURRENCY key is never passed to the writer, because currency goes
     * through the keyless overload.
     */
    private EventParameter<MICurrency> mCurrency = new EventParameter<MICurrency>(
            CURRENCY, null);

    private EventParameter<String> mIn = new EventParameter<String>(IN,
            Constants.EMPTY);

    private EventParameter<String> mOut = new EventParameter<String>(OUT,
            Constants.EMPTY);

    /**
     * Null until addItem is first called. From then on, the field is whatever parameter add hands
     * back.
     */
    private EventParameter<List<MIEventItems>> mItems = new EventParameter<List<MIEventItems>>(
            ITEMS, null);

    /**
     * イベント名を "view_product", イベントIDを 3 に設定します。
     */
    public MIViewProductEvent() {
        // Name "view_product" and ID 3 are fixed in the constructor for every instance.
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * 新規購入の設定<br>
     * * 新規、リピーターの区別は送信側で自由に設定
     * @param value 購入したアカウントが新規ユーザーだった場合はtrueを設定
     * @return 自インスタンス
     */
    public MIViewProductEvent setNewCustomer(boolean value){
        // Only the boolean is stored; the caller decides what makes a customer new.
        mNc.setValue(new BooleanValue(value));
        return this;
    }

    /**
     * 通貨の設定must
     * @param currency MICurrencyの中から選択して登録
     * @return 自インスタンス
     */
    public MIViewProductEvent setCurrency(MICurrency currency){
        // Replaces any earlier currency. A null argument returns the field to its initial state.
        mCurrency.setValue(currency);
        return this;
    }

    /**
     * 起点の設定
     * @param page 商品一覧ページから真っ直ぐカート前までページIDが同一遷移の場合→pid[positionNo]<br>
     *             例）カテゴリー一覧→商品一覧→カート→カート一覧→カート投入完了＝カートに残したまま
     *             買い物を継続
     * @return 自インスタンス
     */
    public MIViewProductEvent setIn(String page){
        // The entry point is stored as given; a form such as pid[positionNo] comes from the
        // caller, not from this class.
        mIn.setValue(page);
        return this;
    }

    /**
     * 出口の設定must
     * @param page 「カートに投入」ボタン押下後の次の遷移点<br>
     *             例）"ywsh_cart_inbox_ci"
     * @return 自インスタンス
     */
    public MIViewProductEvent setOut(String page){
        mOut.setValue(page);
        return this;
    }

    /**
     * 対象商品の設定must
     * @param item 1 EventItems
     * @return　自インスタンス
     * @see #addItem(List)
     */
    public MIViewProductEvent addItem(MIEventItems item){
        // The single item goes to add together with the current parameter, and the returned
        // parameter is assigned back. Skipping the assignment would keep the old parameter.
        mItems = add(mItems, item);
        return this;
    }

    /**
     * 対象商品の設定must
     * @param item EventItemsが格納されたList
     * @return　自インスタンス
     * @see #addItem(MIEventItems)
     */
    public MIViewProductEvent addItem(List<MIEventItems> item){
        // The list overload follows the same path, so three items can be added with one call or
        // with three single-item calls.
        mItems = add(mItems,item);
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException{
        JSONObject jsonData = new JSONObject();
        try {
            // Values are written as in, out, nc, currency, items. The first exception stops the
            // sequence, and no partial object is returned.
            setEventDataToJSONObject(jsonData, mIn.getKey(), mIn.getValue());
            setEventDataToJSONObject(jsonData, mOut.getKey(), mOut.getValue());
            setEventDataToJSONObject(jsonData, mNc.getKey(), mNc.getValue());
            // The currency is passed without a key, so the keyless overload decides how it is
            // stored. With no setCurrency call, that value is null.
            setEventDataToJSONObject(jsonData, mCurrency.getValue());
            // If addItem was never called, the null default goes to the writer.
            setEventDataToJSONObject(jsonData, mItems.getKey(), mItems.getValue());
        } catch (JSONException e) {
            // Logs whether parsing or validation failed for this event, then rethrows the same
            // exception.
            Logger.error("Failed to add viewProduct event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add viewProduct event data because of validation error");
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
        // Always true, even when none of the values marked as required has been set.
        return true;
    }

}
