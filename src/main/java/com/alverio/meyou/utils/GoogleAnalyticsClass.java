/*
 * An Application subclass with no members, so it adds nothing to Application's behaviour.
 */
package com.alverio.meyou.utils;

import android.app.Application;

public class GoogleAnalyticsClass extends Application {
}
