package com.alverio.meyou.models;

/**
 * One member shown in the search grid.
 */
public class AsianD8User {

    private String userId;
    private String username;
    private String age;
    private String religionDesc;
    private int rating;
    private boolean idCheck;
    private String meAudioUrl;
    private String partnerAudioUrl;
    private String countryISO;
    private String distance;
    private String city;
    private UserImage userImage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getReligionDesc() {
        return religionDesc;
    }

    public void setReligionDesc(String religionDesc) {
        this.religionDesc = religionDesc;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setIdCheck(boolean idCheck) {
        this.idCheck = idCheck;
    }

    public void setMeAudioUrl(String meAudioUrl) {
        this.meAudioUrl = meAudioUrl;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Never null: a member without pictures gets an empty picture (URL "").
     */
    public UserImage getUserImage() {
        if (userImage == null) {
            userImage = new UserImage(0, "");
        }
        return userImage;
    }

    public void setUserImage(UserImage userImage) {
        this.userImage = userImage;
    }
}
