/*
 * Stores the search filter's from and to heights through the UserPreferences setters and reads
 * them back through the int getters. Separate feet and inch strings come back as given, and a
 * combined height with no inch part comes back as its feet with zero inches.
 */
package com.alverio.meyou.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search filter's heights, which the search call sends as feet and inches. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * UserPreferences over Robolectric's application context.
     */
    private final UserPreferences preferences = new UserPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void heightsAreReadBackAsFeetAndInches() {
        preferences.setHeightFromFeet("5");
        preferences.setHeightFromInch("4");
        preferences.setHeightToFeet("6");
        preferences.setHeightToInch("2");
        assertEquals(5, preferences.getHeightFromFeet());
        assertEquals(4, preferences.getHeightFromInch());
        assertEquals(6, preferences.getHeightToFeet());
        assertEquals(2, preferences.getHeightToInch());

        // One combined value has a trailing foot mark and the other is bare. Both must give zero
        // inches, replacing the 4 and 2 set above.
        preferences.setHeightFrom("5'");
        assertEquals(5, preferences.getHeightFromFeet());
        assertEquals(0, preferences.getHeightFromInch());
        preferences.setHeightTo("6");
        assertEquals(6, preferences.getHeightToFeet());
        assertEquals(0, preferences.getHeightToInch());
    }
}
