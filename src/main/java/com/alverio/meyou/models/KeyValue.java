package com.alverio.meyou.models;

/**
 * A key/value pair with a selection flag. Lists of these are stored as JSON (Gson) in the user
 * preferences and read back, so the three fields are plain, non-transient and keep their names.
 */
public class KeyValue {

    private String key;
    private String value;
    private boolean selected;

    /**
     * For Gson.
     */
    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * The key as a number; throws NumberFormatException when it is not one (e.g. "").
     */
    public int getIntegerKey() {
        return Integer.parseInt(key);
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
