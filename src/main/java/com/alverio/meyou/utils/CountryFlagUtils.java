/*
 * Maps a two-letter country code to a flag drawable resource id through a static table filled once
 * when the class loads. getCountryFlag normalizes the code before the lookup and turns a miss into
 * 0.
 */
package com.alverio.meyou.utils;

import com.alverio.meyou.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Flag drawables by two-letter country code.
 */
public class CountryFlagUtils {

    /**
     * Keys are lower-case codes; the map is only written in the static block below, so lookups
     * read a fixed table.
     */
    private static final Map<String, Integer> FLAGS = new HashMap<>();

    static {
        FLAGS.put("in", R.drawable.in);
        FLAGS.put("ae", R.drawable.ae);
        FLAGS.put("at", R.drawable.at);
        FLAGS.put("au", R.drawable.au);
        FLAGS.put("be", R.drawable.be);
        FLAGS.put("ca", R.drawable.ca);
        FLAGS.put("ch", R.drawable.ch);
        FLAGS.put("de", R.drawable.de);
        FLAGS.put("dk", R.drawable.dk);
        FLAGS.put("es", R.drawable.es);
        FLAGS.put("fr", R.drawable.fr);
        FLAGS.put("gb", R.drawable.gb);
        FLAGS.put("gr", R.drawable.gr);
        FLAGS.put("hk", R.drawable.hk);
        FLAGS.put("ie", R.drawable.ie);
        FLAGS.put("it", R.drawable.it);
        FLAGS.put("nl", R.drawable.nl);
        FLAGS.put("no", R.drawable.no);
        FLAGS.put("nz", R.drawable.nz);
        FLAGS.put("pt", R.drawable.pt);
        FLAGS.put("se", R.drawable.se);
        FLAGS.put("sg", R.drawable.sg);
        FLAGS.put("us", R.drawable.us);
        FLAGS.put("za", R.drawable.za);
    }

    /**
     * The flag of the ISO code, ignoring case, or 0 (no image) when unknown or null.
     */
    public static int getCountryFlag(String iso) {
        if (iso == null) {
            return 0;
        }
        // Trimming and lower-casing with Locale.ROOT makes " GB " find "gb"; an empty or unknown
        // code finds null here, which becomes 0 below.
        Integer flag = FLAGS.get(iso.trim().toLowerCase(Locale.ROOT));
        return flag == null ? 0 : flag;
    }
}
