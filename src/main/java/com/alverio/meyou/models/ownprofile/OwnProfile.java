package com.alverio.meyou.models.ownprofile;

/**
 * The parsed own-profile answer: status code and text of the envelope, and the profile data.
 */
public class OwnProfile {

    private int statusCode;
    private String statusDesc;
    private ProfileData profileData;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public ProfileData getProfileData() {
        return profileData;
    }

    public void setProfileData(ProfileData profileData) {
        this.profileData = profileData;
    }
}
