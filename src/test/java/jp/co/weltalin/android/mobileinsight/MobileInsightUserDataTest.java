/*
 * Checks the public user-data calls after init. setUserData and the binding's setUserBirth store
 * values that getUserData reads back, and the next session_start carries them with the customer id
 * hashed by HashUtil. A later setUserData replaces every field, and clearUserData empties them.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import jp.co.weltalin.android.mobileinsight.util.HashUtil;

/** User data. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightUserDataTest extends TrackingSetUp {

    @Test
    public void userDataIsKeptSentWithTheCustomerIdHashedAndCleared() throws Exception {
        init();
        MIUserData user = new MIUserData();
        user.setId("customer-42");
        user.setGender(MIUserData.GENDER_FEMALE);
        user.setAttributes("plan", "gold plus");
        MobileInsight.setUserData(user);
        // Birth is set apart, through the binding, and joins the stored user; it reads back as the
        // string "1985".
        MobileInsightBinding.setUserBirth(app, 1985);

        MIUserData stored = MobileInsight.getUserData();
        assertEquals("customer-42", stored.getId());
        assertEquals(MIUserData.GENDER_FEMALE, stored.getGender());
        assertEquals("1985", stored.getBirth());
        assertEquals(Collections.singletonMap("plan", "gold plus"), stored.getAttributes());

        MobileInsight.onResume();
        idleUntil(() -> received("session_start") == 1, 5000);
        JSONObject sent = payloadWith("session_start").getJSONObject("user");
        // The customer id goes out as HashUtil.hash of the id, not as the id itself.
        assertEquals(HashUtil.hash("customer-42"), sent.getJSONObject("identifier").getString("customer_id"));
        JSONObject segment = sent.getJSONObject("segment");
        // Gender and birth go under segment, and the attributes as an object nested inside it.
        assertEquals(MIUserData.GENDER_FEMALE, segment.getInt("gender"));
        assertEquals("1985", segment.getString("birth"));
        assertEquals("gold plus", segment.getJSONObject("attributes").getString("plan"));

        // A later user with other attributes and no birth replaces the earlier one.
        MIUserData next = new MIUserData();
        next.setAttributes("tier", "2");
        MobileInsight.setUserData(next);
        assertEquals(Collections.singletonMap("tier", "2"), MobileInsight.getUserData().getAttributes());
        // The earlier birth is gone, reading back as an empty string.
        assertEquals("", MobileInsight.getUserData().getBirth());

        MobileInsight.clearUserData();
        // After clearUserData the id reads back empty and the attributes as an empty map.
        assertEquals("", MobileInsight.getUserData().getId());
        assertTrue(MobileInsight.getUserData().getAttributes().isEmpty());
    }
}
