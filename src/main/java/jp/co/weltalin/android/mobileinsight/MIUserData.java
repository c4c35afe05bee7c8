/*
 * Holds one user's profile (an id, a gender code, a birth year and a string-to-string attribute
 * map) that MobileInsightCore.setUserData takes in. Each setter stores its value and writes a
 * debug log line. setBirth turns non-positive years into 0, and getBirth turns 0 into an empty
 * string and any other value into a four-digit year. Attribute keys and values pass through
 * AttributeUtil on insert, and keys do again on removal. init sets every field back to its default
 * and replaces the map.
 */
package jp.co.weltalin.android.mobileinsight;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.util.AttributeUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Mobile Insightのユーザデータを保持するクラス
 */
public class MIUserData {
    /**
     * Codes that setGender stores as given; GENDER_UNKNOWN is the value after init.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_UNKNOWN = 2;

    /**
     * getAttributes returns this same instance, so changes made through it skip the size limit and
     * normalization in setAttributes.
     */
    private Map<String, String> mAttributes;
    private String mUserId;
    private String mAttribute;
    private int mBirth;
    private int mGender;

    public MIUserData() {
        init();
    }

    /**
     * Creates a new map, so a map obtained earlier from getAttributes is no longer tied to this
     * object.
     */
    public void init() {
        this.mUserId = "";
        this.mGender = GENDER_UNKNOWN;
        this.mBirth = 0;
        this.mAttribute = "";
        this.mAttributes = new HashMap<String, String>();
    }

    public String getId() {
        return mUserId;
    }

    public void setId(String userId) {
        mUserId = userId;
        Logger.debug("Add customerId: [" + mUserId + "]");
    }

    public int getGender() {
        return mGender;
    }

    /**
     *
     * @param gender 性別[GENDER_MALE / GENDER_FEMALE / GENDER_UNKNOWN]
     */
    public void setGender(int gender) {
        // Any int is accepted and kept; a value outside the three codes only shows as "ERROR" in
        // the log.
        mGender = gender;
        String genderStr = convertGenderToString(mGender);
        Logger.debug("Add gender: [" + genderStr + "]");
    }

    public String getBirth() {
        return formatBirth(mBirth);
    }

    /**
     *
     * @param birth [int型 yyyy 年のみ]
     */
    public void setBirth(int birth) {
        mBirth = birth;
        // Zero and negatives become 0, the unset value; setBirth(-3) stores 0 and setBirth(1985)
        // stores 1985.
        if (mBirth < 1) {
            mBirth = 0;
        }
        Logger.debug("Add birth: [" + mBirth + "]");
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }

    public void setAttributes(String key, String value) {
        // The size limit is checked first, so a full map rejects the call even when the key or
        // value is null.
        if (AttributeUtil.isFull(mAttributes.size())) {
            Logger.warn("User attributes is full.");
            return;
        }
        // Nulls are rejected here, so normalizeKey and normalizeValue are never called with null.
        if (key == null || value == null) {
            Logger.warn("key or value is null on User attributes.");
            return;
        }
        // Keys are stored normalized; deleteAttributes normalizes the key it is given the same way.
        key = AttributeUtil.normalizeKey(key);
        value = AttributeUtil.normalizeValue(value);
        mAttributes.put(key, value);
        Logger.debug("Add mAttributes: [" + mAttributes + "]");
    }

    public void deleteAttributes(String key) {
        // A null key skips normalization and goes straight to remove.
        mAttributes.remove(key == null ? null : AttributeUtil.normalizeKey(key));
    }

    @Deprecated
    public String getAttribute() {
        return mAttribute;
    }

    @Deprecated
    public void setAttribute(String attribute) {
        mAttribute = attribute;
        Logger.debug("Add attribute: [" + mAttribute + "]");
    }

    //intのgenderをdebug用にstringに変換
    private String convertGenderToString(int gender) {
        String str;
        // The result is used only in the debug message from setGender.
        switch(gender) {
            case GENDER_MALE:
                str = "MALE";
                break;
            case GENDER_FEMALE:
                str = "FEMALE";
                break;
            case GENDER_UNKNOWN:
                str = "UNKNOWN";
                break;
            default:
                str = "ERROR";
                break;
        }
        return str;
    }

    //int の生年をString yyyyに変換
    private String formatBirth(int birth) {
        String birthStr = "";
        // A stored 0 gives "", so getBirth returns an empty string for an unset year.
        if (birth < 1) {
            return birthStr;
        }
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so the date holds only the year passed in; the
        // "yyyy" pattern prints just that year, so 1985 gives "1985".
        c.clear();
        c.set(birth, 1, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        birthStr = sdf.format(c.getTime());
        return birthStr;
    }
}
