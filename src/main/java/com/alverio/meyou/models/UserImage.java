package com.alverio.meyou.models;

/**
 * One picture of a user: key is the picture slot (1 = main picture), value its URL.
 */
public class UserImage {

    private int key;
    private String value;

    public UserImage() {
    }

    public UserImage(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
