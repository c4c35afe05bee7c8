/*
 * Static adapters that turn flat argument lists into event and user-data objects. Each add*Event
 * method builds one event, fills it through chained setters, and passes it with the caller's
 * Context to MobileInsight.addEvent(Context, MIDefaultEvent). The commerce methods share two
 * helpers: createCurrency picks a hard or soft MICurrency, and createEventItem wraps an item id,
 * price and quantity, so each call adds one item. The user-data methods read the MIUserData that
 * UserDataManager returns for the context, change only the requested fields, and hand the same
 * object back to UserDataManager rather than going through MobileInsight.setUserData.
 */
package jp.co.weltalin.android.mobileinsight;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.defaultevent.MIAddCartEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIAddFavoriteEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICheckOutEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICustomEvent1;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICustomEvent2;
import jp.co.weltalin.android.mobileinsight.defaultevent.MICustomEvent3;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDeepLinkEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEndLevelEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIInviteEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MILoginEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPaymentInfoEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPurchaseEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIReviewEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISearchEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIShareEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISignUpEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIStartLevelEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIStartSessionEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MITutorialEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewBasketEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewProductEvent;
import jp.co.weltalin.android.mobileinsight.model.eventLog.UserDataManager;

/**
 * Mobile Insightデフォルトイベントの取得・送信用メソッドのクラス<br>
 * @deprecated このクラスは非推奨です。 {@link MobileInsight#addEvent(jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent)}、{@link MobileInsight#setUserData(MIUserData)} を使用してください。
 */
@Deprecated
public class MobileInsightBinding {

    /**
     * The session-start event sets no fields here and goes through the Context-taking addEvent,
     * not through onResume.
     */
    public static void addStartSessionEvent(Context context) {
        MobileInsight.addEvent(context, new MIStartSessionEvent());
    }

    /**
     * This nine-argument shape is shared with the cart, basket, checkout, payment and favorite
     * methods. isNew becomes the new-customer flag, currency and isHard become one MICurrency, and
     * inCode and outCode go to setIn and setOut. For example ("JPY", true, "A1", 500.0, 2) gives a
     * hard JPY currency and one item A1 with price 500.0 and quantity 2.
     */
    public static void addViewProductEvent(Context context, boolean isNew, String currency, boolean isHard, String inCode, String outCode, String itemId, double price, int quantity) {
        MIViewProductEvent event = new MIViewProductEvent();
        event.setNewCustomer(isNew)
                .setCurrency(createCurrency(currency, isHard))
                .setIn(inCode)
                .setOut(outCode)
                .addItem(createEventItem(itemId, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Same mapping as addViewProductEvent; only the event class differs.
     */
    public static void addAddCartEvent(Context context, boolean isNew, String currency, boolean isHard, String inCode, String outCode, String itemId, double price, int quantity) {
        MIAddCartEvent event = new MIAddCartEvent();
        event.setNewCustomer(isNew)
                .setCurrency(createCurrency(currency, isHard))
                .setIn(inCode)
                .setOut(outCode)
                .addItem(createEventItem(itemId, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Same mapping as addViewProductEvent, building a view-basket event.
     */
    public static void addViewBasketEvent(Context context, boolean isNew, String currency, boolean isHard, String inCode, String outCode, String itemId, double price, int quantity) {
        MIViewBasketEvent event = new MIViewBasketEvent();
        event.setNewCustomer(isNew)
                .setCurrency(createCurrency(currency, isHard))
                .setIn(inCode)
                .setOut(outCode)
                .addItem(createEventItem(itemId, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Same mapping as addViewProductEvent, building a checkout event.
     */
    public static void addCheckOutEvent(Context context, boolean isNew, String currency, boolean isHard, String inCode, String outCode, String itemId, double price, int quantity) {
        MICheckOutEvent event = new MICheckOutEvent();
        event.setNewCustomer(isNew)
                .setCurrency(createCurrency(currency, isHard))
                .setIn(inCode)
                .setOut(outCode)
                .addItem(createEventItem(itemId, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Unlike the other commerce methods, this takes transactionId right after isHard and passes it
     * to setId.
     */
    public static void addPurchaseEvent(Context context, boolean isNew, String currency, boolean isHard, String transactionId, String inCode, String outCode, String itemId, double price, int quantity) {
        // Currency and the single item go through the constructor here instead of setCurrency and
        // addItem.
        MIPurchaseEvent event = new MIPurchaseEvent(createCurrency(currency, isHard), createEventItem(itemId, price, quantity));
        event.setNewCustomer(isNew)
                .setId(transactionId)
                .setIn(inCode)
                .setOut(outCode);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Same mapping as addViewProductEvent, building a payment-info event.
     */
    public static void addPaymentInfoEvent(Context context, boolean isNew, String currency, boolean isHard, String inCode, String outCode, String itemId, double price, int quantity) {
        MIPaymentInfoEvent event = new MIPaymentInfoEvent();
        event.setNewCustomer(isNew)
                .setCurrency(createCurrency(currency, isHard))
                .setIn(inCode)
                .setOut(outCode)
                .addItem(createEventItem(itemId, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * Same mapping as addViewProductEvent, building an add-favorite event.
     */
    public static void addAddFavoriteEvent(Context context, boolean isNew, String currency, boolean isHard, String inCode, String outCode, String itemId, double price, int quantity) {
        MIAddFavoriteEvent event = new MIAddFavoriteEvent();
        event.setNewCustomer(isNew)
                .setCurrency(createCurrency(currency, isHard))
                .setIn(inCode)
                .setOut(outCode)
                .addItem(createEventItem(itemId, price, quantity));
        MobileInsight.addEvent(context, event);
    }

    /**
     * The query is forwarded without any check, so null or empty strings reach the event as given.
     */
    public static void addSearchEvent(Context context, String query) {
        MISearchEvent event = new MISearchEvent();
        event.setQuery(query);
        MobileInsight.addEvent(context, event);
    }

    /**
     * contentId is an int here but a String in addReviewEvent, matching each event's setter.
     */
    public static void addShareEvent(Context context, String contentType, String method, String contentName, int contentId) {
        MIShareEvent event = new MIShareEvent();
        event.setContentType(contentType)
                .setMethod(method)
                .setContentName(contentName)
                .setContentId(contentId);
        MobileInsight.addEvent(context, event);
    }

    /**
     * rate is passed through with no range check.
     */
    public static void addReviewEvent(Context context, int rate, String contentName, String contentType, String contentId) {
        MIReviewEvent event = new MIReviewEvent();
        event.setRate(rate)
                .setContentName(contentName)
                .setContentType(contentType)
                .setContentId(contentId);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Sign-up and login take the same parameters; status and success are set separately, so the
     * event gets them exactly as the caller gives them.
     */
    public static void addSignUpEvent(Context context, String method, String status, boolean success) {
        MISignUpEvent event = new MISignUpEvent();
        event.setMethod(method)
                .setStatus(status)
                .setSuccess(success);
        MobileInsight.addEvent(context, event);
    }

    public static void addLoginEvent(Context context, String method, String status, boolean success) {
        MILoginEvent event = new MILoginEvent();
        event.setMethod(method)
                .setStatus(status)
                .setSuccess(success);
        MobileInsight.addEvent(context, event);
    }

    public static void addInviteEvent(Context context, String method) {
        MIInviteEvent event = new MIInviteEvent();
        event.setMethod(method);
        MobileInsight.addEvent(context, event);
    }

    /**
     * miLevel goes to setEvent and customerLevel goes to setUiLevel.
     */
    public static void addStartLevelEvent(Context context, String miLevel, int customerLevel) {
        MIStartLevelEvent event = new MIStartLevelEvent();
        event.setEvent(miLevel)
                .setUiLevel(customerLevel);

        MobileInsight.addEvent(context, event);
    }

    public static void addEndLevelEvent(Context context, String miLevel, int customerLevel, boolean success) {
        MIEndLevelEvent event = new MIEndLevelEvent();
        // Here customerLevel goes to setUiAchievement, not setUiLevel, so the same argument fills
        // a different field than in addStartLevelEvent.
        event.setEvent(miLevel)
                .setUiAchievement(customerLevel)
                .setSuccess(success);

        MobileInsight.addEvent(context, event);
    }

    public static void addTutorialEvent(Context context, String tutorialName, boolean success) {
        MITutorialEvent event = new MITutorialEvent();
        // The tutorial name is stored as the event's content id.
        event.setContentId(tutorialName)
                .setSuccess(success);

        MobileInsight.addEvent(context, event);
    }

    public static void addDeepLinkEvent(Context context, String miProgId) {
        MIDeepLinkEvent event = new MIDeepLinkEvent();
        // miProgId is handed to setDeepLinkUri unchanged.
        event.setDeepLinkUri(miProgId);

        MobileInsight.addEvent(context, event);
    }

    public static void addCustomEvent1(Context context, String key, String value, String price, String currency) {
        MICustomEvent1 event = new MICustomEvent1();
        // The four strings map by position: key to key1, value to key2, price to key3, currency to
        // key4; price stays a string and is not parsed.
        event.setKey1(key)
                .setKey2(value)
                .setKey3(price)
                .setKey4(currency);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Same positional mapping as addCustomEvent1, building the second custom event.
     */
    public static void addCustomEvent2(Context context, String key, String value, String price, String currency) {
        MICustomEvent2 event = new MICustomEvent2();
        event.setKey1(key)
                .setKey2(value)
                .setKey3(price)
                .setKey4(currency);
        MobileInsight.addEvent(context, event);
    }

    /**
     * Same positional mapping as addCustomEvent1, building the third custom event.
     */
    public static void addCustomEvent3(Context context, String key, String value, String price, String currency) {
        MICustomEvent3 event = new MICustomEvent3();
        event.setKey1(key)
                .setKey2(value)
                .setKey3(price)
                .setKey4(currency);
        MobileInsight.addEvent(context, event);
    }

    public static void setUserData(Context context, String customerId, int gender, int birth) {
        // Read-modify-write: only id, gender and birth are overwritten, so the attribute map and
        // the legacy attribute on the returned object are kept. A birth below 1 is stored as 0 by
        // MIUserData.setBirth.
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setId(customerId);
        userData.setGender(gender);
        userData.setBirth(birth);
        UserDataManager.getInstance(context).setUserData(userData);
    }

    public static void setUserData(Context context, String customerId, int gender, int birth, String attribute) {
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setId(customerId);
        userData.setGender(gender);
        userData.setBirth(birth);
        // The legacy single attribute string is set, not the key-value map.
        userData.setAttribute(attribute);
        UserDataManager.getInstance(context).setUserData(userData);
    }

    public static void setUserId(Context context, String customerId) {
        // Each single-field method changes one field of the object read back from UserDataManager.
        // Calling setUserGender after setUserId keeps the id, as long as that object holds it.
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setId(customerId);
        UserDataManager.getInstance(context).setUserData(userData);
    }

    public static void setUserGender(Context context, int gender) {
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setGender(gender);
        UserDataManager.getInstance(context).setUserData(userData);
    }

    public static void setUserBirth(Context context, int birth) {
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setBirth(birth);
        // The whole object is written back even though only the birth year changed.
        UserDataManager.getInstance(context).setUserData(userData);
    }

    public static void setUserAttribute(Context context, String attribute) {
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setAttribute(attribute);
        UserDataManager.getInstance(context).setUserData(userData);
    }

    private static MICurrency createCurrency(String currency, boolean isHard) {
        // When isHard is true this returns MICurrency.hard; otherwise it returns MICurrency.soft.
        // The currency code is passed through as given.
        return isHard ? MICurrency.hard(currency) : MICurrency.soft(currency);
    }

    private static MIEventItems createEventItem(String itemName, double price, int quantity) {
        // Callers pass their itemId as itemName; each call builds a new MIEventItems.
        return new MIEventItems(itemName, price, quantity);
    }
}
