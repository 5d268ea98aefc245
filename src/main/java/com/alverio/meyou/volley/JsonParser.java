/*
 * Turns JSON response text from the server into model objects: option lists of KeyValue pairs and
 * the user's own profile. Each public method returns an empty result for empty text, and prints
 * and swallows JSONException, so malformed JSON gives a partly filled or empty result instead of
 * an exception. Field reads go through the private getJson* helpers. These map a missing or
 * JSON-null value to a default ("", -1 or false) instead of throwing; only a present value of the
 * wrong type throws.
 */
package com.alverio.meyou.volley;

import android.text.TextUtils;

import com.alverio.meyou.models.KeyValue;
import com.alverio.meyou.models.UserImage;
import com.alverio.meyou.models.ownprofile.OwnProfile;
import com.alverio.meyou.models.ownprofile.ProfileData;
import com.alverio.meyou.utils.UserPreferences;
import com.alverio.meyou.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    // Entries whose key appears in the stored religion preference are marked selected
    public ArrayList<KeyValue> getKeyValues(String response, UserPreferences preferences) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();
        if (TextUtils.isEmpty(response)) return keyValues;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or null StatusCode reads as -1 here. A response without Data, or with a
            // null Data, yields an empty list.
            int statusCode = getJsonInt(jsonObject, "StatusCode");
            if (statusCode == Utility.STATUS_SUCCESS && !jsonObject.isNull("Data")) {
                JSONObject jsonData = jsonObject.getJSONObject("Data");
                JSONArray names = jsonData.names();
                String religion = preferences.getReligion();
                // names() is null for an empty Data object, which yields an empty list.
                for (int i = 0; names != null && i < names.length(); i++) {
                    String key = names.getString(i);
                    // Nested objects or arrays come back as their JSON text, and null values as an
                    // empty string.
                    String value = getJsonString(jsonData, key);
                    KeyValue keyValue = new KeyValue(key, value);
                    // The stored text is a JSON array of ids ("[2,12]"); a key counts as selected
                    // only as a whole id, so key "1" is not selected by "12".
                    boolean selected = religion.matches(".*\\b" + key + "\\b.*");
                    keyValue.setSelected(selected);
                    keyValues.add(keyValue);

                }

            }
        } catch (JSONException e) {
            // Malformed JSON or a wrongly typed field ends the loop, and the entries added so far
            // are still returned.
            e.printStackTrace();
        }
        return keyValues;
    }

    /**
     * Uses the same envelope check as getKeyValues but marks nothing selected. Each key of Data
     * becomes one KeyValue whose value is that field's text.
     */
    public ArrayList<KeyValue> getSortByOptions(String response) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();
        if (TextUtils.isEmpty(response)) return keyValues;
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = getJsonInt(jsonObject, "StatusCode");
            if (statusCode == Utility.STATUS_SUCCESS && !jsonObject.isNull("Data")) {
                JSONObject jsonData = jsonObject.getJSONObject("Data");
                JSONArray names = jsonData.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String key = names.getString(i);
                    String value = getJsonString(jsonData, key);
                    keyValues.add(new KeyValue(key, value));

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyValues;
    }

    /**
     * Expects a JSON array of objects, each holding an integer Key and a text Value. For example,
     * [{"Key":3,"Value":"a.jpg"}] gives one UserImage(3, "a.jpg"). A parse error stops the loop,
     * but the images read so far are still returned, so bad input yields a partial or empty list.
     */
    private ArrayList<UserImage> getProfileImages(String data) {
        if (TextUtils.isEmpty(data)) return new ArrayList<>();
        ArrayList<UserImage> pictures = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // A missing Key becomes -1 and a missing Value an empty string.
                int key = getJsonInt(jsonObject, "Key");
                String url = getJsonString(jsonObject, "Value");
                pictures.add(new UserImage(key, url));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pictures;
    }

    /**
     * The status code and description are set first, so they survive even if a later read throws.
     * The ProfileData is attached only after every field is read. Any JSONException inside Data
     * therefore leaves the profile with its status but no profile data.
     */
    public OwnProfile getOwnProfileData(String response) {
        OwnProfile ownProfile = new OwnProfile();
        if (TextUtils.isEmpty(response)) return ownProfile;
        try {
            JSONObject jsonObject = new JSONObject(response);

            ownProfile.setStatusCode(getJsonInt(jsonObject, "StatusCode"));
            ownProfile.setStatusDesc(getJsonString(jsonObject, "StatusDesc"));
            // has() is also true when Data is an explicit JSON null. getJSONObject then throws,
            // and the profile keeps only its status fields.
            if (jsonObject.has("Data")) {
                ProfileData profileData = new ProfileData();
                JSONObject data = jsonObject.getJSONObject("Data");
                profileData.setEmailId(getJsonString(data, "Email"));
                profileData.setDob(getJsonString(data, "DOB"));
                profileData.setGenderDesc(getJsonString(data, "GenderDesc"));
                profileData.setCity(getJsonString(data, "City"));
                profileData.setCountry(getJsonString(data, "Country"));
                profileData.setOccupationDesc(getJsonString(data, "OccupationDesc"));
                profileData.setMotto(getJsonString(data, "Motto"));
                profileData.setDiet(getJsonString(data, "Diet"));
                profileData.setHasChildren(getJsonString(data, "HasChildren"));
                profileData.setMaritalStatusDesc(getJsonString(data, "MaritalStatusDesc"));
                profileData.setSmoke(getJsonString(data, "Smoke"));
                profileData.setDrink(getJsonString(data, "Drink"));
                profileData.setEducation(getJsonString(data, "Education"));
                profileData.setPersonality(getJsonString(data, "Personality"));
                profileData.setPartnerPersonality(getJsonString(data, "PartnerPersonality"));
                profileData.setPartnerDiet(getJsonString(data, "PartnerDiet"));
                profileData.setUserId(getJsonString(data, "UserId"));
                profileData.setUserName(getJsonString(data, "UserName"));
                profileData.setReligionDesc(getJsonString(data, "ReligionDesc"));
                profileData.setMeAudioUrl(getJsonString(data, "MeAudioUrl"));
                profileData.setPartnerAudioUrl(getJsonString(data, "PartnerAudioUrl"));
                profileData.setCountryISO(getJsonString(data, "CountryISO"));
                profileData.setCityName(getJsonString(data, "CityName"));

                // Absent integer fields read as -1, not 0, so consumers see -1 for any id or count
                // the server left out.
                profileData.setReligionId(getJsonInt(data, "ReligionId"));
                profileData.setCityId(getJsonInt(data, "CityId"));
                profileData.setCountryId(getJsonInt(data, "CountryId"));
                profileData.setOccupationId(getJsonInt(data, "OccupationId"));
                profileData.setDietId(getJsonInt(data, "DietId"));
                profileData.setMaritalStatusId(getJsonInt(data, "MaritalStatusId"));
                profileData.setSmokeId(getJsonInt(data, "SmokeId"));
                profileData.setDrinkId(getJsonInt(data, "DrinkId"));
                profileData.setEducationId(getJsonInt(data, "EducationId"));
                profileData.setMembership(getJsonInt(data, "Membership"));
                profileData.setNewMessages(getJsonInt(data, "NewMessages"));
                profileData.setNewWaves(getJsonInt(data, "NewWaves"));
                profileData.setMatches(getJsonInt(data, "Matches"));
                profileData.setPartnerDietId(getJsonInt(data, "PartnerDietId"));

                profileData.setGenderId(getJsonInt(data, "GenderId"));
                profileData.setHeightFeet(getJsonInt(data, "HeightFeet"));
                profileData.setHeightInches(getJsonInt(data, "HeightInches"));
                profileData.setPartnerAgeFrom(getJsonInt(data, "PartnerAgeFrom"));
                profileData.setPartnerAgeTo(getJsonInt(data, "PartnerAgeTo"));
                profileData.setPartnerHeightFromFeets(getJsonInt(data, "PartnerHeightFromFeets"));
                profileData.setPartnerHeightFromInches(getJsonInt(data, "PartnerHeightFromInches"));
                profileData.setPartnerHeightToFeets(getJsonInt(data, "PartnerHeightToFeets"));
                profileData.setPartnerHeightToInches(getJsonInt(data, "PartnerHeightToInches"));
                profileData.setSearchPageSize(getJsonInt(data, "SearchPageSize"));
                profileData.setAge(getJsonInt(data, "Age"));
                profileData.setRating(getJsonInt(data, "Rating"));
                // Absent flags read as false, the same as an explicit false.
                profileData.setHasPendingApproval(getJsonBoolean(data, "HasPendingApproval"));
                profileData.setHasRejections(getJsonBoolean(data, "HasRejections"));
                profileData.setAboutMeCompleted(getJsonBoolean(data, "AboutMeCompleted"));
                profileData.setAboutPartnerCompleted(getJsonBoolean(data, "AboutPartnerCompleted"));
                profileData.setLifestyleCompleted(getJsonBoolean(data, "LifestyleCompleted"));
                profileData.setRelationshipCompleted(getJsonBoolean(data, "RelationshipCompleted"));
                profileData.setVisible(getJsonBoolean(data, "IsVisible"));
                profileData.setCanIMessage(getJsonBoolean(data, "CanIMessage"));
                profileData.setILike(getJsonBoolean(data, "ILike"));
                profileData.setIHate(getJsonBoolean(data, "IHate"));
                profileData.setIdCheck(getJsonBoolean(data, "IdCheck"));

                // A missing Distance becomes -1.
                profileData.setDistance(getJsonDouble(data, "Distance"));

                // Pictures is read as text and reparsed by getProfileImages, so an array value
                // goes through its string form. A malformed value gives a short or empty list
                // rather than failing the whole profile.
                if (data.has("Pictures")) {

                    profileData.setPictures(getProfileImages(data.getString("Pictures")));
                }
                // Without a PartnerReligion key, partner religions stay unset. An empty object
                // still sets an empty list because names() returns null for it.
                if (data.has("PartnerReligion")) {
                    JSONObject partnerReligion = data.getJSONObject("PartnerReligion");
                    JSONArray names = partnerReligion.names();
                    ArrayList<KeyValue> partnerReligionList = new ArrayList<>();
                    if (names != null) {
                        for (int i = 0; i < names.length(); i++) {
                            String key = names.getString(i);
                            String value = getJsonString(partnerReligion, key);
                            partnerReligionList.add(new KeyValue(key, value));

                        }
                    }
                    profileData.setPartnerReligions(partnerReligionList);
                }
                ownProfile.setProfileData(profileData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ownProfile;
    }

    /**
     * Missing keys and JSON nulls both give an empty string; any other value is returned as text.
     */
    private String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? "" : jsonObject.getString(key);
    }

    /**
     * Missing or null gives -1. getInt also accepts numeric strings such as "7" and throws for
     * non-numeric values.
     */
    private int getJsonInt(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? -1 : jsonObject.getInt(key);
    }

    /**
     * Missing or null gives false. getBoolean also takes the strings "true" and "false" and throws
     * for other values.
     */
    private boolean getJsonBoolean(JSONObject jsonObject, String key) throws JSONException {
        return !jsonObject.isNull(key) && jsonObject.getBoolean(key);
    }

    /**
     * Missing or null gives -1.0, matching the integer default.
     */
    private double getJsonDouble(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? -1 : jsonObject.getDouble(key);
    }

}
