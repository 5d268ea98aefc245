/*
 * Builds a card through SimpleCardStackAdapter.getCardView under Robolectric and reads its name,
 * religion, distance and flag views. The first call creates a new view. The second passes that
 * view back to be recycled for another member. The opening checks assert that the com.syvazo.R ids
 * used equal the app's generated ids.
 */
package com.syvazo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvazo.R;
import com.syvazo.model.CardModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The card is built with the checked-in com.syvazo.R numbers, which the app's resources keep
 * (res/values/public.xml): its layout, views and flag resolve to the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleCardStackAdapterTest {

    @Test
    public void cardShowsMemberWithFlagThroughThePinnedIds() {
        // If these numbers differed, the card's layout and flag would resolve to other resources,
        // so this is checked before any card is built.
        assertEquals(R.layout.std_card_inner, com.alverio.meyou.R.layout.std_card_inner);
        assertEquals(R.drawable.gb, com.alverio.meyou.R.drawable.gb);

        Map<String, Object> user = new HashMap<>();
        user.put("CountryISO", "gb");
        // The user map carries CountryISO "gb". The last three arguments are the name line, the
        // religion and the distance "12".
        CardModel model = new CardModel("", null, user, "aisha, 30", "Hindu", "12");
        SimpleCardStackAdapter adapter = new SimpleCardStackAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // A null convertView asks the adapter for a newly built card, laid out against the
        // FrameLayout parent.
        android.view.View card = adapter.getCardView(0, model, null, parent);
        assertEquals("aisha, 30", ((TextView) card.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Hindu", ((TextView) card.findViewById(R.id.religion_tv)).getText().toString());
        // The distance "12" comes back with " Miles Away" appended.
        assertEquals("12 Miles Away", ((TextView) card.findViewById(R.id.miles_tv)).getText().toString());
        // CountryISO "gb" in the user map must give the flag image a drawable.
        assertNotNull(((ImageView) card.findViewById(R.id.flag_iv)).getDrawable());

        // The same view, recycled for a member with no distance, shows none.
        card = adapter.getCardView(1, new CardModel("", null, user, "priya, 28", "Sikh", ""), card, parent);
        // An empty distance must give empty text, not " Miles Away", and must replace the first
        // member's "12 Miles Away" in the recycled view.
        assertEquals("", ((TextView) card.findViewById(R.id.miles_tv)).getText().toString());
    }
}
