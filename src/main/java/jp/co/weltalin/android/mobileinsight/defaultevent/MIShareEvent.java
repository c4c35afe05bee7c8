package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * シェア(SNS共有、リンク共有)イベント<br>
 * <br>
 * シェア(SNS共有、リンク共有)イベントをMobile Insightに送信するには<br>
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
public class MIShareEvent extends MIDefaultEvent{
    private static final String DEFAULT_EVENT_NAME = "share";
    private static final int DEFAULT_EVENT_ID = 11;
    private static final String METHOD = "method";
    private static final String CONTENT_NAME = "content_name";
    private static final String CONTENT_TYPE = "content_type";
    private static final String CONTENT_ID = "content_id";

    /**
     * method, content_name and content_type start at Constants.EMPTY; the docs mark method and
     * type as required, but nothing in this class rejects an unset value.
     */
    private EventParameter<String> mMethod = new EventParameter<String>(
            METHOD, Constants.EMPTY);

    private EventParameter<String> mContentName = new EventParameter<String>(
            CONTENT_NAME, Constants.EMPTY);

    private EventParameter<String> mContentType = new EventParameter<String>(
            CONTENT_TYPE, Constants.EMPTY);
    /**
     * Unlike the review event, content_id here is an Integer with a -1 default, so the JSON value
     * type under the same key differs between the two events.
     */
    private EventParameter<Integer> mContentId = new EventParameter<Integer>(
            CONTENT_ID, -1);

    /**
     * イベント名を "share", イベントIDを 11 に設定します。
     */
    public MIShareEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * シェアしたコンテンツの種類(content_type)の設定must
     * @param type 例）goods…商品, map…地図, shopping…ショッピング全体, search…検索全体,
     *             no_content…コンテンツなし, others…その他
     * @return　自インスタンス
     */
    public MIShareEvent setContentType(String type){
        mContentType.setValue(type);
        return this;
    }

    /**
     * シェアした方法（シェア手段）の設定must、SNSの場合はSNSの種類も詳細に設定してください
     * @param method 以下の値にセットするようにしてください
     * * sns_twitter…Twitterシェア,  sns_facebook…Facebookシェア, sns_google_plus…Google+シェア, sns_evernote…Evernoteシェア,
     * * sns_pocket…Pocketシェア, sns_line…LINEシェア, sns_tumblr…Tumblrシェア, sns_pinterest…Pinterestシェア,
     * * sns_hatebu…はてブシェア, sns_mixi…mixiシェア, sns_others…その他SNSシェア, twitter_url...twitter共有URLコピー（同上）,
     * * mail….メールアプリ, address_book…住所録アプリ, calendar…カレンダーアプリ, url…URLコピー, other_apps…その他アプリ
     * @return　自インスタンス
     */
    public MIShareEvent setMethod(String method){
        // The value is free text; the expected forms are the strings listed above, such as
        // "sns_line" or "url".
        mMethod.setValue(method);
        return this;
    }

    /**
     * シェアページ名(content_name)の設定
     * @param page シェアしたページ名を設定。（端末や施設等のコンテンツ名を設定）
     * @return 自インスタンス
     */
    public MIShareEvent setContentName(String page){
        mContentName.setValue(page);
        return this;
    }

    /**
     * シェアページID(content_id)の設定
     * @param page シェアしたページIDを設定
     * @return 自インスタンス
     */
    public MIShareEvent setContentId(int page){
        // setContentId takes a primitive int, so the boxed value it stores is never null.
        mContentId.setValue(page);
        return this;
    }

    /* 親クラスから呼ばれる. JSON形式に変換しJSONObjectを返す */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException{
        JSONObject jsonData = new JSONObject();
        try {
            setEventDataToJSONObject(jsonData, mMethod.getKey(), mMethod.getValue());
            // intValue() needs a non-null Integer; the -1 default and the int-only setter keep it
            // so in the shown code.
            setEventDataToJSONObject(jsonData, mContentId.getKey(), mContentId.getValue().intValue());
            setEventDataToJSONObject(jsonData, mContentName.getKey(), mContentName.getValue());
            setEventDataToJSONObject(jsonData, mContentType.getKey(), mContentType.getValue());
        } catch (JSONException e) {
            // The cause is logged and the same exception is rethrown to the caller.
            Logger.error("Failed to add share event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add share event data because of validation error");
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
        // There is no required-field check: every share event is sendable.
        return true;
    }

    /** ターゲットSNS : Facebook */
    public static final int FACEBOOK = 1;
    /** ターゲットSNS : Twitter */
    public static final int TWITTER = 2;
    /** ターゲットSNS : Evernote */
    public static final int EVERNOTE = 3;
    /** ターゲットSNS : Pocket */
    public static final int POCKET= 4;
    /** ターゲットSNS : mixi */
    public static final int MIXI= 5;
    /** ターゲットSNS : Tumblr */
    public static final int TUMBLR= 6;
    /** ターゲットSNS : Hatebu */
    public static final int HATEBU= 7;
    /** ターゲットSNS : GooglePlus */
    public static final int GOOGLE_PLUS= 8;
    /** ターゲットSNS : LINE */
    public static final int LINE= 9;
    /** ターゲットSNS : Pinterest */
    public static final int PINTEREST= 10;
    /** ターゲットSNS : その他 */
    public static final int OTHERS = 99;

}
