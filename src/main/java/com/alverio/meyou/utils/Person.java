/*
 * Mutable record for one displayed person: profile fields as Strings, two display flags and an int
 * index.
 */
package com.alverio.meyou.utils;

public class Person {

    public boolean isImageLoaded = false;

    /* for seek bar show hide */
    public boolean showRatingBar = true;

    public String personName;

    public String personCountry;

    public String personRating;

    public String personReligion;

    public String personId;

    public String personProfilePicURL;

    public String personIdCheck;

    public String personAudioUrl;

    public String personPartnerAudioUrl;

    public String personAge;

    public int index;

}
