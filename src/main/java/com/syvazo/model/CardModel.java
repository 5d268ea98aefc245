package com.syvazo.model;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * One card: picture address, an id badge drawable, the member's data map (with "CountryISO"),
 * title, description and distance text.
 */
public class CardModel {

    private final String imageUri;
    private final Drawable idDrawable;
    private final Map<String, Object> userMap;
    private final String title;
    private final String description;
    private final String distance;

    /**
     * The map is copied; a missing "CountryISO" becomes "", and a null distance "".
     */
    public CardModel(String imageUri, Drawable idDrawable, Map<String, Object> userMap,
                     String title, String description, String distance) {
        this.imageUri = imageUri;
        this.idDrawable = idDrawable;
        this.userMap = new HashMap<>();
        if (userMap != null) {
            this.userMap.putAll(userMap);
        }
        if (this.userMap.get("CountryISO") == null) {
            this.userMap.put("CountryISO", "");
        }
        this.title = title;
        this.description = description;
        this.distance = distance != null ? distance : "";
    }

    public String getImageUri() {
        return imageUri;
    }

    public Drawable getIdDrawable() {
        return idDrawable;
    }

    public Map getUserMap() {
        return userMap;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDistance() {
        return distance;
    }
}
