/*
 * Converts a list of KeyValue objects to a JSON string and back with Gson.
 */
package com.alverio.meyou.utils;

import android.text.TextUtils;

import com.alverio.meyou.models.KeyValue;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtils {
 public static String getJsonFromList(ArrayList<KeyValue> arrayList){
     return new Gson().toJson(arrayList);
 }

 public static ArrayList<KeyValue> getListFromJson(String jsonString){
     ArrayList<KeyValue> arrayList = new ArrayList<>();
     // Null, empty or malformed input yields the empty list created above instead of an exception.
     try {
         Gson gson = new Gson();
         if(!TextUtils.isEmpty(jsonString)) {
             // The anonymous TypeToken keeps the generic element type, which a plain
             // ArrayList.class would lose to erasure.
             Type type = new TypeToken<ArrayList<KeyValue>>() {
             }.getType();
             arrayList = gson.fromJson(jsonString, type);
         }
     } catch (JsonSyntaxException e) {
         e.printStackTrace();
     }
     return arrayList;
 }
}
