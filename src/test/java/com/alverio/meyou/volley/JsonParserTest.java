/*
 * Feeds JsonParser hand-written replies in the server's shape, with StatusCode 100 and a Data
 * object, and checks the lists and the profile it builds. Religion entries are marked selected
 * from the stored preference. An empty Data object gives empty lists. The own-profile reply maps
 * each boolean to its own getter.
 */
package com.alverio.meyou.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alverio.meyou.models.KeyValue;
import com.alverio.meyou.models.ownprofile.ProfileData;
import com.alverio.meyou.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The replies that the search screens and the own profile are built from. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void religionsAreSelectedByWholeStoredIdsAndEmptyListsParse() {
        UserPreferences preferences = new UserPreferences(RuntimeEnvironment.getApplication());
        // The stored selection is a bracketed list of numeric ids, while the reply's keys are
        // strings.
        preferences.setReligion("[2,12]");
        ArrayList<KeyValue> religions = new JsonParser().getKeyValues(
                "{\"StatusCode\":100,\"Data\":{\"1\":\"Hindu\",\"2\":\"Muslim\",\"12\":\"Parsi\"}}", preferences);
        assertEquals(3, religions.size());
        for (KeyValue religion : religions) {
            // Only key "1" may be unselected. It is a prefix of the stored "12", so ids must match
            // whole, not as substrings. The key is the assertion message, so a failure names the
            // entry.
            assertEquals(religion.getKey(), !religion.getKey().equals("1"), religion.isSelected());
        }

        String empty = "{\"StatusCode\":100,\"Data\":{}}";
        // An empty Data object must give an empty list from both parsers.
        assertTrue(new JsonParser().getKeyValues(empty, preferences).isEmpty());
        assertTrue(new JsonParser().getSortByOptions(empty).isEmpty());
    }

    @Test
    public void ownProfileKeepsEachFlagApart() {
        // The values are a mix of true and false, so a getter that reads a field holding the
        // opposite value fails its assertion.
        ProfileData data = new JsonParser().getOwnProfileData("{\"StatusCode\":100,\"Data\":{"
                + "\"HasPendingApproval\":false,\"HasRejections\":true,\"AboutMeCompleted\":true,"
                + "\"AboutPartnerCompleted\":false,\"LifestyleCompleted\":true,\"RelationshipCompleted\":false,"
                + "\"IsVisible\":true,\"CanIMessage\":true,\"ILike\":false,\"IHate\":true,\"IdCheck\":false}}")
                .getProfileData();
        assertFalse(data.isHasPendingApproval());
        assertTrue(data.isHasRejections());
        assertTrue(data.isAboutMeCompleted());
        assertFalse(data.isAboutPartnerCompleted());
        assertTrue(data.isLifestyleCompleted());
        assertFalse(data.isRelationshipCompleted());
        assertTrue(data.isVisible());
        assertTrue(data.isCanIMessage());
        assertFalse(data.isILike());
        assertTrue(data.isIHate());
        assertFalse(data.isIdCheck());
    }
}
