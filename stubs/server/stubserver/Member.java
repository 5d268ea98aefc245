package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One member account of the backend replacement (see BackendServer): the fields of the own-profile
 * reply as stored values, plus password, Facebook id, preferences and the object
 * keys of pictures and voice note. Labels (religion, diet, ...) are looked up when a reply is built.
 */
final class Member {
    int id;
    String userName;
    String email;
    String password;
    String fbId = "0";
    LocalDate dob;
    int genderId;
    int cityId;
    int religionId;
    int occupationId;
    int educationId;
    int heightFeet;
    int heightInches;
    int dietId;
    int drinkId;
    int smokeId;
    int partnerDietId;
    boolean hasChildren;
    int maritalStatusId;
    String motto = "";
    String personality = "";
    String partnerPersonality = "";
    int partnerAgeFrom = 18;
    int partnerAgeTo = 60;
    int partnerHeightFromFeets;
    int partnerHeightFromInches;
    int partnerHeightToFeets;
    int partnerHeightToInches;
    /** religion key -> label, in the order sent. */
    Map<String, String> partnerReligion = new LinkedHashMap<>();
    boolean idCheck;
    boolean visible = true;
    String hideReasonId = "";
    int membership;
    String referral = "";
    String regFrom = "";
    LocalDateTime joined;
    /** Slot 1..5 -> object path "bucket/key" in the object store. */
    TreeMap<Integer, String> pictures = new TreeMap<>();
    /** Object path "bucket/key" of the voice note, or null. */
    String audioPath;
    Map<String, Boolean> emailPrefs = new LinkedHashMap<>();
    Map<String, Boolean> regionPrefs = new LinkedHashMap<>();
    /** Order number of the last profile view the member has seen in who-viewed-me. */
    long viewsSeenSeq;

    int age() {
        if (dob == null) {
            return 0;
        }
        return java.time.Period.between(dob, LocalDate.now()).getYears();
    }

    int heightInInches() {
        return heightFeet * 12 + heightInches;
    }
}
