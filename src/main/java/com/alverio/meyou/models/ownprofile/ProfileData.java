/*
 * Mutable holder for one user's profile: personal details, lifestyle choices, partner preferences,
 * section-completion flags, activity counters and two lists. Each field has its own getter and
 * setter that read or write it directly, with no checks, conversion or links between fields. Many
 * attributes appear twice, as a numeric id and a text description; the two halves are set
 * separately and never synced. A new instance starts with Java defaults (0, false, null), a
 * distance of 0, and two empty lists.
 */
package com.alverio.meyou.models.ownprofile;

import com.alverio.meyou.models.KeyValue;
import com.alverio.meyou.models.UserImage;

import java.util.ArrayList;

public class ProfileData {

    /**
     * Stored apart from dob; setting one never recalculates the other.
     */
    private int age;
    private int rating;
    /**
     * Separate from city and cityId below; none of the three setters touches the others.
     */
    private String cityName;
    private String countryISO;
    private String emailId;
    private String religionDesc;
    /**
     * Paired with religionDesc only by convention; setReligionId leaves the description unchanged,
     * so the two can disagree.
     */
    private int religionId;
    private String dob;
    /**
     * A double, unlike the other numeric fields; the constructor sets it to 0.
     */
    private double distance;
    private String occupationDesc;
    private int occupationId;
    private int genderId;
    private String genderDesc;
    private int maritalStatusId;
    private String maritalStatusDesc;
    /**
     * Held as free text rather than a boolean, so any string, including null, passes through
     * unchanged.
     */
    private String hasChildren;
    private int educationId;
    private String education;
    private String motto;
    private int smokeId;
    private String smoke;
    private int drinkId;
    private String drink;
    private String meAudioUrl;
    private String partnerAudioUrl;
    private int cityId;
    private int countryId;
    private String city;
    /**
     * Plain counters with no lower bound; a setter stores a negative value as given.
     */
    private int newMessages;
    private int newWaves;
    private int matches;
    private String country;
    private String diet;
    private int dietId;
    private String personality;
    /**
     * Each section flag is independent. Setting one never changes another or hasPendingApproval.
     */
    private boolean isLifestyleCompleted;
    private boolean isRelationshipCompleted;
    private boolean canIMessage;
    private boolean isVisible;
    private boolean isILike;
    private boolean isIHate;
    private boolean isIdCheck;
    private String userId;
    private String userName;
    private String partnerPersonality;
    private int partnerDietId;
    private String partnerDiet;
    /**
     * The age bounds are set separately and their order is never checked. setPartnerAgeFrom(40)
     * followed by setPartnerAgeTo(30) keeps 40 and 30.
     */
    private int partnerAgeFrom;
    private int partnerAgeTo;
    /**
     * Each partner height bound is split into feet and inches, and each part is set on its own.
     * The inches are not kept below 12, so 5 feet 14 inches stays exactly as given.
     */
    private int partnerHeightFromFeets;
    private int partnerHeightFromInches;
    private int partnerHeightToFeets;
    private int partnerHeightToInches;
    private boolean isAboutMeCompleted;
    private boolean isAboutPartnerCompleted;
    private boolean hasPendingApproval;
    private boolean hasRejections;
    /**
     * Starts as an empty list, so a new instance returns a non-null list until a setter replaces
     * it.
     */
    private ArrayList<KeyValue> partnerReligions = new ArrayList<>();
    private ArrayList<UserImage> pictures = new ArrayList<>();
    /**
     * The user's own height uses the same feet-and-inches split as the partner bounds, with no
     * normalising.
     */
    private int heightFeet;
    private int heightInches;
    /**
     * Starts at 0 like every other int field, since no constructor or setter gives a default.
     */
    private int searchPageSize;
    private int membership;

    /**
     * Assigning 0d here matches the default a double field already has. No other field is set, so
     * strings stay null and the lists keep their empty initial values.
     */
    public ProfileData() {
        this.distance = 0d;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGenderDesc() {
        return genderDesc;
    }

    public void setGenderDesc(String genderDesc) {
        this.genderDesc = genderDesc;
    }

    public int getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(int newMessages) {
        this.newMessages = newMessages;
    }

    public int getNewWaves() {
        return newWaves;
    }

    public void setNewWaves(int newWaves) {
        this.newWaves = newWaves;
    }

    public int getMatches() {
        return matches;
    }

    public void setMatches(int matches) {
        this.matches = matches;
    }

    public int getPartnerDietId() {
        return partnerDietId;
    }

    public void setPartnerDietId(int partnerDietId) {
        this.partnerDietId = partnerDietId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOccupationDesc() {
        return occupationDesc;
    }

    public void setOccupationDesc(String occupationDesc) {
        this.occupationDesc = occupationDesc;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getDiet() {
        return diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public String getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(String hasChildren) {
        this.hasChildren = hasChildren;
    }

    public String getMaritalStatusDesc() {
        return maritalStatusDesc;
    }

    public void setMaritalStatusDesc(String maritalStatusDesc) {
        this.maritalStatusDesc = maritalStatusDesc;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public String getDrink() {
        return drink;
    }

    public void setDrink(String drink) {
        this.drink = drink;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getPartnerPersonality() {
        return partnerPersonality;
    }

    public void setPartnerPersonality(String partnerPersonality) {
        this.partnerPersonality = partnerPersonality;
    }

    public String getPartnerDiet() {
        return partnerDiet;
    }

    public void setPartnerDiet(String partnerDiet) {
        this.partnerDiet = partnerDiet;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReligionDesc() {
        return religionDesc;
    }

    public void setReligionDesc(String religionDesc) {
        this.religionDesc = religionDesc;
    }

    public String getMeAudioUrl() {
        return meAudioUrl;
    }

    public void setMeAudioUrl(String meAudioUrl) {
        this.meAudioUrl = meAudioUrl;
    }

    public String getPartnerAudioUrl() {
        return partnerAudioUrl;
    }

    public void setPartnerAudioUrl(String partnerAudioUrl) {
        this.partnerAudioUrl = partnerAudioUrl;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getReligionId() {
        return religionId;
    }

    public void setReligionId(int religionId) {
        this.religionId = religionId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getOccupationId() {
        return occupationId;
    }

    public void setOccupationId(int occupationId) {
        this.occupationId = occupationId;
    }

    public int getDietId() {
        return dietId;
    }

    public void setDietId(int dietId) {
        this.dietId = dietId;
    }

    public int getMaritalStatusId() {
        return maritalStatusId;
    }

    public void setMaritalStatusId(int maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public int getSmokeId() {
        return smokeId;
    }

    public void setSmokeId(int smokeId) {
        this.smokeId = smokeId;
    }

    public int getDrinkId() {
        return drinkId;
    }

    public void setDrinkId(int drinkId) {
        this.drinkId = drinkId;
    }

    public int getEducationId() {
        return educationId;
    }

    /**
     * Only educationId is replaced; the education text is unchanged.
     */
    public void setEducationId(int educationId) {
        this.educationId = educationId;
    }

    /**
     * An int with no range check; a setter stores any value.
     */
    public int getMembership() {
        return membership;
    }

    public void setMembership(int membership) {
        this.membership = membership;
    }

    public int getGenderId() {
        return genderId;
    }

    public void setGenderId(int genderId) {
        this.genderId = genderId;
    }

    public int getHeightFeet() {
        return heightFeet;
    }

    public void setHeightFeet(int heightFeet) {
        this.heightFeet = heightFeet;
    }

    public int getHeightInches() {
        return heightInches;
    }

    public void setHeightInches(int heightInches) {
        this.heightInches = heightInches;
    }

    public int getPartnerAgeFrom() {
        return partnerAgeFrom;
    }

    public void setPartnerAgeFrom(int partnerAgeFrom) {
        this.partnerAgeFrom = partnerAgeFrom;
    }

    public int getPartnerAgeTo() {
        return partnerAgeTo;
    }

    public void setPartnerAgeTo(int partnerAgeTo) {
        this.partnerAgeTo = partnerAgeTo;
    }

    public int getPartnerHeightFromFeets() {
        return partnerHeightFromFeets;
    }

    public void setPartnerHeightFromFeets(int partnerHeightFromFeets) {
        this.partnerHeightFromFeets = partnerHeightFromFeets;
    }

    public int getPartnerHeightFromInches() {
        return partnerHeightFromInches;
    }

    public void setPartnerHeightFromInches(int partnerHeightFromInches) {
        this.partnerHeightFromInches = partnerHeightFromInches;
    }

    public int getPartnerHeightToFeets() {
        return partnerHeightToFeets;
    }

    public void setPartnerHeightToFeets(int partnerHeightToFeets) {
        this.partnerHeightToFeets = partnerHeightToFeets;
    }

    public int getPartnerHeightToInches() {
        return partnerHeightToInches;
    }

    public void setPartnerHeightToInches(int partnerHeightToInches) {
        this.partnerHeightToInches = partnerHeightToInches;
    }

    public int getSearchPageSize() {
        return searchPageSize;
    }

    public void setSearchPageSize(int searchPageSize) {
        this.searchPageSize = searchPageSize;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * This getter keeps the field's "has" prefix, so its name becomes isHasPendingApproval.
     */
    public boolean isHasPendingApproval() {
        return hasPendingApproval;
    }

    public void setHasPendingApproval(boolean hasPendingApproval) {
        this.hasPendingApproval = hasPendingApproval;
    }

    public boolean isHasRejections() {
        return hasRejections;
    }

    public void setHasRejections(boolean hasRejections) {
        this.hasRejections = hasRejections;
    }

    /**
     * The field is named isAboutMeCompleted, but the accessors drop the "is". By JavaBeans
     * convention the property is aboutMeCompleted. The three completion flags below follow the
     * same pattern.
     */
    public boolean isAboutMeCompleted() {
        return isAboutMeCompleted;
    }

    public void setAboutMeCompleted(boolean aboutMeCompleted) {
        isAboutMeCompleted = aboutMeCompleted;
    }

    public boolean isAboutPartnerCompleted() {
        return isAboutPartnerCompleted;
    }

    public void setAboutPartnerCompleted(boolean aboutPartnerCompleted) {
        isAboutPartnerCompleted = aboutPartnerCompleted;
    }

    public boolean isLifestyleCompleted() {
        return isLifestyleCompleted;
    }

    public void setLifestyleCompleted(boolean lifestyleCompleted) {
        isLifestyleCompleted = lifestyleCompleted;
    }

    public boolean isRelationshipCompleted() {
        return isRelationshipCompleted;
    }

    public void setRelationshipCompleted(boolean relationshipCompleted) {
        isRelationshipCompleted = relationshipCompleted;
    }

    /**
     * Follows the same naming: field isVisible, property visible.
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * The field has no "is" prefix, so the getter adds one to make isCanIMessage.
     */
    public boolean isCanIMessage() {
        return canIMessage;
    }

    public void setCanIMessage(boolean canIMessage) {
        this.canIMessage = canIMessage;
    }

    /**
     * isILike and isIHate are separate flags, and setting one never clears the other, so both can
     * be true at once.
     */
    public boolean isILike() {
        return isILike;
    }

    public void setILike(boolean ILike) {
        isILike = ILike;
    }

    public boolean isIHate() {
        return isIHate;
    }

    public void setIHate(boolean IHate) {
        isIHate = IHate;
    }

    /**
     * Follows the same naming: field isIdCheck, property idCheck.
     */
    public boolean isIdCheck() {
        return isIdCheck;
    }

    public void setIdCheck(boolean idCheck) {
        isIdCheck = idCheck;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Stores the value unchanged, so negative values and NaN are kept.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this
     * profile's list.
     */
    public ArrayList<KeyValue> getPartnerReligions() {
        return partnerReligions;
    }

    /**
     * Keeps the caller's reference, so later changes made through that reference show up here.
     * Passing null makes getPartnerReligions return null instead of an empty list.
     */
    public void setPartnerReligions(ArrayList<KeyValue> partnerReligions) {
        this.partnerReligions = partnerReligions;
    }

    /**
     * Like getPartnerReligions, this returns the live list rather than a snapshot.
     */
    public ArrayList<UserImage> getPictures() {
        return pictures;
    }

    /**
     * Stores the reference as given; after a null argument, getPictures returns null.
     */
    public void setPictures(ArrayList<UserImage> pictures) {
        this.pictures = pictures;
    }
}
