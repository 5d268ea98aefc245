/*
 * Maps a method name to a handler that reads the request body through lenient readers, which
 * accept numbers and booleans sent as text. The handler then changes the shared Store and builds
 * its reply from Gson objects. The caller is expected to check knows and needsSession before
 * calling call, so that a session call receives a resolved member in Call.me. After the call
 * returns, the caller reads Call.newToken to hand out any session the call started. Members
 * blocked in either direction are left out of listings and lookups, and several lists are paged
 * from a 1-based position after a newest-first sort.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The calls of the backend replacement: each takes the request body and
 * the session member, works on the Store and returns the envelope's Data, or throws ApiException
 * for a non-100 answer. Every answer is computed from the store's state.
 */
final class Api {
    /** Calls that work without a session. */
    private static final Set<String> PUBLIC = Set.of("getCountryPreference", "getAgeRangeList",
            "getChildrenSelectList", "getDietList", "getDrinkList", "getEducationList", "getGenderList",
            "getHeightFeetList", "getHeightInchesList", "getMaritalStatusList", "getOccupationList",
            "getReligionListOrdered", "getReferralChannelsList", "getSmokeList", "getHideProfileReasonsList",
            "getLocationByCountryISO", "getCardTypeList", "getSortByOptions", "performLoginCall", "loginWithFb",
            "registerUserCall", "resetPasswordCall", "doesUsernameExistsCall", "getImageProperties",
            "getAudioProperties", "logoutCall");

    private static final Set<String> SESSION = Set.of("changeEmailId", "changePassword", "getOwnProfileDetail",
            "updatePictures", "deleteProfilePic", "setAboutMe", "updateAboutPartner", "setLifeStyleDetail",
            "setRelationHistoryDetail", "getCounters", "getSplashBanner", "flickSearchCall", "getProfileDetails",
            "getWhoViewedMe", "getShortList", "swipeMemberCall", "rateProfile", "sendWave", "getWaves", "blockUser",
            "getConversationList", "getConversationDetails", "sendMessage", "setProfileVisibilty",
            "getEmailPreferences", "setEmailPreferences", "getUserCountryPreference", "setUserCountryPreference",
            "getMemberShipDetails", "getWebPaymentOptions", "processPayment", "getRedirection");

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter BILLING_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /** DOB forms registration may send. */
    private static final List<DateTimeFormatter> DOB_FORMATS = List.of(
            DateTimeFormatter.ISO_LOCAL_DATE,
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("ddMMMyyyy").toFormatter(Locale.ENGLISH),
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd MMM yyyy").toFormatter(Locale.ENGLISH),
            DateTimeFormatter.ofPattern("MM/dd/yyyy"),
            DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    private static final int THREAD_PAGE_SIZE = 20;

    /** One request: its body and session, and what the call changes about the session. */
    static final class Call {
        final JsonObject body;
        final Member me;
        final String token;
        /** Set by a call that starts a session: sent back as Set-Cookie. */
        String newToken;

        Call(JsonObject body, Member me, String token) {
            this.body = body;
            this.me = me;
            this.token = token;
        }
    }

    private final Store s;

    Api(Store store) {
        this.s = store;
    }

    static boolean knows(String method) {
        return PUBLIC.contains(method) || SESSION.contains(method);
    }

    static boolean needsSession(String method) {
        return SESSION.contains(method);
    }

    JsonElement call(String method, Call c) throws ApiException {
        JsonObject b = c.body;
        switch (method) {
            // Lookups.
            case "getCountryPreference": return countries();
            case "getAgeRangeList": return list("ageRanges");
            case "getChildrenSelectList": return list("children");
            case "getDietList": return list("diet");
            case "getDrinkList": return list("drink");
            case "getEducationList": return list("education");
            case "getGenderList": return list("gender");
            case "getHeightFeetList": return list("heightFeet");
            case "getHeightInchesList": return list("heightInches");
            case "getMaritalStatusList": return list("maritalStatus");
            case "getOccupationList": return list("occupations");
            case "getReligionListOrdered": return list("religions");
            case "getReferralChannelsList": return list("referralChannels");
            case "getSmokeList": return list("smoke");
            case "getHideProfileReasonsList": return list("hideProfileReasons");
            case "getSortByOptions": return list("sortOptions");
            case "getCardTypeList": return s.cardTypes.deepCopy();
            case "getLocationByCountryISO": return locations(str(b, "CountryISO"));
            // Account and session.
            case "performLoginCall": return performLoginCall(c);
            case "loginWithFb": return loginWithFb(c);
            case "resetPasswordCall": return resetPasswordCall(b);
            case "doesUsernameExistsCall": return doesUsernameExistsCall(b);
            case "registerUserCall": return registerUserCall(c);
            case "logoutCall": return logoutCall(c);
            case "changeEmailId": return changeEmailId(c.me, b);
            case "changePassword": return changePassword(c.me, b);
            // Own profile.
            case "getOwnProfileDetail": return ownProfile(c.me);
            case "getImageProperties": return s.imageProperties.deepCopy();
            case "getAudioProperties": return s.audioProperties.deepCopy();
            case "updatePictures": return updatePictures(c.me, b);
            case "deleteProfilePic": return deleteProfilePic(c.me, b);
            case "setAboutMe": return setAboutMe(c.me, b);
            case "updateAboutPartner": return updateAboutPartner(c.me, b);
            case "setLifeStyleDetail": return setLifeStyleDetail(c.me, b);
            case "setRelationHistoryDetail": return setRelationHistoryDetail(c.me, b);
            case "getCounters": return counters(c.me);
            case "getSplashBanner": return splashBanner();
            // Search and members.
            case "flickSearchCall": return flickSearchCall(c.me, b);
            case "getProfileDetails": return getProfileDetails(c.me, b);
            case "getWhoViewedMe": return getWhoViewedMe(c.me);
            case "getShortList": return getShortList(c.me, b);
            // Likes, ratings, blocks.
            case "swipeMemberCall": return swipeMemberCall(c.me, b);
            case "rateProfile": return rateProfile(c.me, b);
            case "sendWave": return sendWave(c.me, b);
            case "getWaves": return getWaves(c.me, b);
            case "blockUser": return blockUser(c.me, b);
            // Messages.
            case "getConversationList": return getConversationList(c.me, b);
            case "getConversationDetails": return getConversationDetails(c.me, b);
            case "sendMessage": return sendMessage(c.me, b);
            // Settings.
            case "setProfileVisibilty": return setProfileVisibilty(c.me, b);
            case "getEmailPreferences": return boolObject(c.me.emailPrefs);
            case "setEmailPreferences": return setEmailPreferences(c.me, b);
            case "getUserCountryPreference": return getUserCountryPreference(c.me);
            case "setUserCountryPreference": return setUserCountryPreference(c.me, b);
            // Section 11: membership and billing (never takes a payment).
            case "getMemberShipDetails": return getMemberShipDetails(c.me);
            case "getWebPaymentOptions": return getWebPaymentOptions(b);
            case "processPayment": return processPayment();
            case "getRedirection": return new com.google.gson.JsonPrimitive("");
            default:
                throw new ApiException(ApiException.BAD_FIELD, "Unknown method " + method);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Body reading (lenient: 5 and "5", true and "true")

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String text(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? "" : v;
    }

    private static ApiException bad(String key) {
        return new ApiException(ApiException.BAD_FIELD, "Invalid or missing " + key);
    }

    /** The int value of a key; null when absent, null, empty or "null". */
    private static Integer optInt(JsonObject o, String key) throws ApiException {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty() || v.trim().equalsIgnoreCase("null")) {
            return null;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                throw bad(key);
            }
        }
    }

    private static int intOr(JsonObject o, String key, int def) throws ApiException {
        Integer v = optInt(o, key);
        return v == null ? def : v;
    }

    private static int reqInt(JsonObject o, String key) throws ApiException {
        Integer v = optInt(o, key);
        if (v == null) {
            throw bad(key);
        }
        return v;
    }

    /** The boolean value of a key; null when absent, null or empty. */
    private static Boolean optBool(JsonObject o, String key) throws ApiException {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty() || v.trim().equalsIgnoreCase("null")) {
            return null;
        }
        if (v.trim().equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (v.trim().equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        throw bad(key);
    }

    private static boolean boolOr(JsonObject o, String key, boolean def) throws ApiException {
        Boolean v = optBool(o, key);
        return v == null ? def : v;
    }

    /** A JSON object sent as an object or as text holding one. */
    private static JsonObject objectOf(JsonObject o, String key) throws ApiException {
        JsonElement e = o.get(key);
        try {
            if (e != null && e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
        } catch (RuntimeException ex) {
            throw bad(key);
        }
        if (e == null || !e.isJsonObject()) {
            throw bad(key);
        }
        return e.getAsJsonObject();
    }

    /** A JSON array sent as an array or as text holding one. */
    private static JsonArray arrayOf(JsonObject o, String key) throws ApiException {
        JsonElement e = o.get(key);
        try {
            if (e != null && e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
        } catch (RuntimeException ex) {
            throw bad(key);
        }
        if (e == null || !e.isJsonArray()) {
            throw bad(key);
        }
        return e.getAsJsonArray();
    }

    private Member otherMember(Member me, JsonObject b) throws ApiException {
        Integer id = optInt(b, "UserId");
        Member other = id == null ? null : s.members.get(id);
        if (other == null) {
            throw new ApiException(ApiException.NOT_FOUND, "Member not found");
        }
        if (s.blockedEitherWay(me.id, other.id)) {
            throw new ApiException(ApiException.NOT_FOUND, "This member is not available");
        }
        return other;
    }

    private static JsonObject value(boolean v) {
        JsonObject o = new JsonObject();
        o.addProperty("Value", v);
        return o;
    }

    private static JsonObject valueList(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("Value", list);
        return o;
    }

    private static <T> List<T> page(List<T> all, int firstRow, int size) {
        int from = Math.max(0, firstRow - 1);
        if (size <= 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------------------------------
    // Lookups

    private JsonObject list(String name) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : s.lists.get(name).entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject countries() {
        JsonObject o = new JsonObject();
        for (Store.Country c : s.countries.values()) {
            o.addProperty(String.valueOf(c.id), c.name);
        }
        return o;
    }

    private JsonObject locations(String iso) {
        JsonObject o = new JsonObject();
        Store.Country c = iso == null ? null : s.countries.get(iso.trim().toUpperCase(Locale.ROOT));
        if (c != null) {
            for (Store.Town t : c.towns.values()) {
                o.addProperty(String.valueOf(t.id), t.name);
            }
        }
        return o;
    }

    private String label(String list, int id) {
        String v = s.lists.get(list).get(String.valueOf(id));
        return v == null ? "" : v;
    }

    /** The children label: sorted by key as text, position 0 = no, position 1 = yes. */
    private String childrenLabel(boolean yes) {
        List<String> labels = new ArrayList<>(new TreeMap<>(s.lists.get("children")).values());
        return labels.get(yes ? 1 : 0);
    }

    // ---------------------------------------------------------------------------------------
    // Account and session

    private JsonElement performLoginCall(Call c) throws ApiException {
        Member m = s.byEmail(str(c.body, "Email"));
        String password = str(c.body, "Password");
        if (m == null || password == null || !m.password.equals(password)) {
            throw new ApiException(ApiException.BAD_LOGIN, "The e-mail address or password is not correct.");
        }
        c.newToken = s.newSession(m);
        return ownProfile(m);
    }

    /** Only a Facebook id linked at registration logs in; otherwise 906 (no account linked). */
    private JsonElement loginWithFb(Call c) throws ApiException {
        String fbId = text(c.body, "FBid").trim();
        if (!fbId.isEmpty() && !fbId.equals("0")) {
            for (Member m : s.members.values()) {
                if (m.fbId.equals(fbId)) {
                    c.newToken = s.newSession(m);
                    return ownProfile(m);
                }
            }
        }
        throw new ApiException(ApiException.NO_FB_ACCOUNT, "No account is linked to this Facebook login.");
    }

    private JsonElement resetPasswordCall(JsonObject b) throws ApiException {
        if (s.byEmail(str(b, "Email")) == null) {
            throw new ApiException(ApiException.NOT_FOUND, "No account uses this e-mail address.");
        }
        return value(true);
    }

    private JsonElement doesUsernameExistsCall(JsonObject b) throws ApiException {
        String v = text(b, "Value").trim();
        boolean isUserName = boolOr(b, "IsUsername", true);
        if (v.isEmpty()) {
            throw bad("Value");
        }
        if (!isUserName && !v.contains("@")) {
            throw new ApiException(ApiException.BAD_FIELD, "Not a valid e-mail address");
        }
        return value(isUserName ? s.byUserName(v) != null : s.byEmail(v) != null);
    }

    private static LocalDate parseDob(String v) throws ApiException {
        if (v != null) {
            for (DateTimeFormatter f : DOB_FORMATS) {
                try {
                    return LocalDate.parse(v.trim(), f);
                } catch (DateTimeParseException e) {
                    // try the next form
                }
            }
        }
        throw bad("DOB");
    }

    private JsonElement registerUserCall(Call c) throws ApiException {
        JsonObject b = c.body;
        String userName = text(b, "UserName").trim();
        String email = text(b, "UserEmail").trim();
        String password = text(b, "Password");
        if (userName.isEmpty()) {
            throw bad("UserName");
        }
        if (!email.contains("@")) {
            throw bad("UserEmail");
        }
        if (password.length() < 6) {
            throw new ApiException(ApiException.BAD_FIELD, "The password needs at least 6 characters");
        }
        LocalDate dob = parseDob(str(b, "DOB"));
        int cityId = reqInt(b, "Location");
        if (!s.towns.containsKey(cityId)) {
            throw new ApiException(ApiException.BAD_FIELD, "Unknown location");
        }
        if (s.byUserName(userName) != null) {
            throw new ApiException(ApiException.TAKEN, "This user name is already taken.");
        }
        if (s.byEmail(email) != null) {
            throw new ApiException(ApiException.TAKEN, "This e-mail address is already registered.");
        }
        Member m = new Member();
        m.userName = userName;
        m.email = email;
        m.password = password;
        m.dob = dob;
        m.cityId = cityId;
        m.genderId = intOr(b, "GenderId", 0);
        m.religionId = intOr(b, "ReligionId", 0);
        m.heightFeet = intOr(b, "HeightFeet", 0);
        m.heightInches = intOr(b, "HeightInches", 0);
        String fbId = text(b, "FBid").trim();
        m.fbId = fbId.isEmpty() ? "0" : fbId;
        m.referral = text(b, "Referral");
        m.regFrom = text(b, "RegFrom");
        m.joined = Store.now();
        m.emailPrefs.putAll(s.defaultEmailPrefs);
        m.regionPrefs.putAll(s.defaultRegions);
        m.id = s.nextUserId++;
        s.members.put(m.id, m);
        c.newToken = s.newSession(m);
        return ownProfile(m);
    }

    private JsonElement logoutCall(Call c) {
        if (c.token != null) {
            s.sessions.remove(c.token);
        }
        return value(true);
    }

    private JsonElement changeEmailId(Member me, JsonObject b) {
        String current = text(b, "CurrentEmail").trim();
        String next = text(b, "NewEmail").trim();
        Member holder = s.byEmail(next);
        if (!current.equalsIgnoreCase(me.email) || !next.contains("@") || (holder != null && holder != me)) {
            return value(false);
        }
        me.email = next;
        return value(true);
    }

    private JsonElement changePassword(Member me, JsonObject b) {
        String old = text(b, "OldPassword");
        String next = text(b, "NewPassword");
        if (!old.equals(me.password) || next.length() < 6) {
            return value(false);
        }
        me.password = next;
        return value(true);
    }

    // ---------------------------------------------------------------------------------------
    // Member replies

    private JsonArray pictures(Member m, boolean mainOnly) {
        JsonArray a = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("Key", 1);
        first.addProperty("Value", s.pictureUrl(m, 1));
        a.add(first);
        if (!mainOnly) {
            for (Map.Entry<Integer, String> e : m.pictures.entrySet()) {
                if (e.getKey() != 1) {
                    JsonObject p = new JsonObject();
                    p.addProperty("Key", e.getKey());
                    p.addProperty("Value", s.url(e.getValue()));
                    a.add(p);
                }
            }
        }
        return a;
    }

    private JsonObject religionObject(Map<String, String> religions) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : religions.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    /** The fields the own profile and a member profile share. */
    private void addProfileFields(JsonObject o, Member m) {
        Store.Town town = s.towns.get(m.cityId);
        o.addProperty("UserId", m.id);
        o.addProperty("UserName", m.userName);
        o.addProperty("Age", m.age());
        o.addProperty("GenderId", m.genderId);
        o.addProperty("GenderDesc", label("gender", m.genderId));
        o.addProperty("City", town == null ? "" : town.name);
        o.addProperty("CityId", m.cityId);
        o.addProperty("CityName", town == null ? "" : town.name);
        o.addProperty("Country", town == null ? "" : town.country.name);
        o.addProperty("CountryId", town == null ? 0 : town.country.id);
        o.addProperty("CountryISO", town == null ? "" : town.country.iso);
        o.addProperty("ReligionId", m.religionId);
        o.addProperty("ReligionDesc", label("religions", m.religionId));
        o.addProperty("OccupationId", m.occupationId);
        o.addProperty("OccupationDesc", label("occupations", m.occupationId));
        o.addProperty("Motto", m.motto);
        o.addProperty("Personality", m.personality);
        o.addProperty("PartnerPersonality", m.partnerPersonality);
        o.addProperty("DietId", m.dietId);
        o.addProperty("Diet", label("diet", m.dietId));
        o.addProperty("DrinkId", m.drinkId);
        o.addProperty("Drink", label("drink", m.drinkId));
        o.addProperty("SmokeId", m.smokeId);
        o.addProperty("Smoke", label("smoke", m.smokeId));
        o.addProperty("PartnerDietId", m.partnerDietId);
        o.addProperty("PartnerDiet", label("diet", m.partnerDietId));
        o.addProperty("HasChildren", childrenLabel(m.hasChildren));
        o.addProperty("MaritalStatusId", m.maritalStatusId);
        o.addProperty("MaritalStatusDesc", label("maritalStatus", m.maritalStatusId));
        o.addProperty("EducationId", m.educationId);
        o.addProperty("Education", label("education", m.educationId));
        o.addProperty("HeightFeet", m.heightFeet);
        o.addProperty("HeightInches", m.heightInches);
        o.addProperty("PartnerAgeFrom", m.partnerAgeFrom);
        o.addProperty("PartnerAgeTo", m.partnerAgeTo);
        o.addProperty("PartnerHeightFromFeets", m.partnerHeightFromFeets);
        o.addProperty("PartnerHeightFromInches", m.partnerHeightFromInches);
        o.addProperty("PartnerHeightToFeets", m.partnerHeightToFeets);
        o.addProperty("PartnerHeightToInches", m.partnerHeightToInches);
        o.add("PartnerReligion", religionObject(m.partnerReligion));
        o.addProperty("MeAudioUrl", s.audioUrl(m));
        o.addProperty("PartnerAudioUrl", "");
        o.addProperty("IdCheck", m.idCheck);
    }

    JsonObject ownProfile(Member m) {
        JsonObject o = new JsonObject();
        addProfileFields(o, m);
        o.addProperty("Email", m.email);
        o.addProperty("DOB", m.dob == null ? "" : m.dob.toString());
        o.addProperty("IsVisible", m.visible);
        o.addProperty("Rating", s.averageRating(m));
        o.addProperty("Distance", 0);
        o.addProperty("Membership", m.membership);
        o.addProperty("NewMessages", s.newMessages(m));
        o.addProperty("NewWaves", s.newWaves(m));
        o.addProperty("Matches", s.newViews(m));
        o.addProperty("SearchPageSize", s.searchPageSize);
        o.addProperty("HasPendingApproval", false);
        o.addProperty("HasRejections", false);
        o.addProperty("AboutMeCompleted", !m.personality.isEmpty() && m.occupationId != 0);
        o.addProperty("AboutPartnerCompleted", !m.partnerPersonality.isEmpty() || !m.partnerReligion.isEmpty());
        o.addProperty("LifestyleCompleted", m.dietId != 0 && m.drinkId != 0 && m.smokeId != 0);
        o.addProperty("RelationshipCompleted", m.maritalStatusId != 0);
        o.addProperty("CanIMessage", m.membership >= 1);
        o.addProperty("ILike", false);
        o.addProperty("IHate", false);
        o.add("Pictures", pictures(m, false));
        return o;
    }

    private String distanceText(Member me, Member m) {
        int d = s.distanceMiles(me, m);
        return d < 0 ? "" : String.valueOf(d);
    }

    private JsonObject memberProfile(Member me, Member m) {
        JsonObject o = new JsonObject();
        addProfileFields(o, m);
        o.addProperty("Rating", s.rating(me.id, m.id));
        o.addProperty("Distance", distanceText(me, m));
        o.addProperty("CanIMessage", me.membership >= 1);
        o.addProperty("ILike", s.likes(me.id, m.id));
        o.addProperty("IHate", s.passed(me.id, m.id));
        o.add("Pictures", pictures(m, false));
        return o;
    }

    /** The short form used by who-viewed-me and the shortlist. */
    private JsonObject listItem(Member me, Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", m.id);
        o.addProperty("UserName", m.userName);
        o.addProperty("Age", m.age());
        o.addProperty("ReligionDesc", label("religions", m.religionId));
        o.addProperty("IdCheck", m.idCheck);
        o.addProperty("Rating", s.rating(me.id, m.id));
        o.add("Pictures", pictures(m, true));
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Own profile edits

    private JsonElement updatePictures(Member me, JsonObject b) throws ApiException {
        JsonArray pictures = arrayOf(b, "Pictures");
        Map<Integer, String> changes = new LinkedHashMap<>();
        for (JsonElement e : pictures) {
            if (!e.isJsonObject()) {
                throw bad("Pictures");
            }
            int slot = reqInt(e.getAsJsonObject(), "Key");
            String name = text(e.getAsJsonObject(), "Value").trim();
            if (slot < 1 || slot > 5 || name.isEmpty()) {
                throw bad("Pictures");
            }
            changes.put(slot, s.imageBucket + "/" + s.imageSubFolder + name);
        }
        me.pictures.putAll(changes);
        return value(true);
    }

    private JsonElement deleteProfilePic(Member me, JsonObject b) throws ApiException {
        int slot = reqInt(b, "Key");
        if (slot < 1 || slot > 5) {
            throw bad("Key");
        }
        me.pictures.remove(slot);
        return value(true);
    }

    /** Object path of a voice note sent by name (or as a URL of this store). */
    private String audioPath(String name) {
        int i = name.indexOf("/s3/");
        if (i >= 0) {
            return name.substring(i + 4);
        }
        return s.audioBucket + "/" + s.audioPrefix + name;
    }

    /** Partial update: only the keys present change. Refused (Value false) as a whole on a bad value. */
    private JsonElement setAboutMe(Member me, JsonObject b) throws ApiException {
        String userName = null;
        if (b.has("UserName")) {
            userName = text(b, "UserName").trim();
            Member holder = s.byUserName(userName);
            if (userName.isEmpty() || (holder != null && holder != me)) {
                return value(false);
            }
        }
        Integer religionId = optInt(b, "ReligionId");
        if (religionId != null && !s.lists.get("religions").containsKey(String.valueOf(religionId))) {
            return value(false);
        }
        Integer occupationId = b.has("OccupationId") ? intOr(b, "OccupationId", 0) : null;
        if (occupationId != null && occupationId != 0
                && !s.lists.get("occupations").containsKey(String.valueOf(occupationId))) {
            return value(false);
        }
        Integer cityId = optInt(b, "CityId");
        if (cityId != null && !s.towns.containsKey(cityId)) {
            return value(false);
        }
        Integer feet = optInt(b, "HeightFeet");
        Integer inches = optInt(b, "HeightInches");
        if ((feet != null && feet < 0) || (inches != null && (inches < 0 || inches > 11))) {
            return value(false);
        }
        if (userName != null) {
            me.userName = userName;
        }
        if (religionId != null) {
            me.religionId = religionId;
        }
        if (occupationId != null) {
            me.occupationId = occupationId;
        }
        if (cityId != null) {
            me.cityId = cityId;
        }
        if (feet != null) {
            me.heightFeet = feet;
        }
        if (inches != null) {
            me.heightInches = inches;
        }
        if (b.has("Motto")) {
            me.motto = text(b, "Motto");
        }
        if (b.has("Personality")) {
            me.personality = text(b, "Personality");
        }
        if (b.has("MeAudioUrl")) {
            String name = text(b, "MeAudioUrl").trim();
            me.audioPath = name.isEmpty() ? null : audioPath(name);
        }
        return value(true);
    }

    /** The banner image in the object store; its link (the app wants one) opens the image itself. */
    private JsonElement splashBanner() {
        JsonObject o = new JsonObject();
        o.addProperty("ImageUrl", s.url(s.bannerPath));
        o.addProperty("Link", s.url(s.bannerPath));
        return o;
    }

    private JsonElement updateAboutPartner(Member me, JsonObject b) throws ApiException {
        int from = intOr(b, "PartnerAgeFrom", me.partnerAgeFrom);
        int to = intOr(b, "PartnerAgeTo", me.partnerAgeTo);
        if (from < 18 || from > to) {
            return value(false);
        }
        Map<String, String> religions = null;
        if (b.has("PartnerReligion")) {
            religions = new LinkedHashMap<>();
            Map<String, String> known = s.lists.get("religions");
            for (Map.Entry<String, JsonElement> e : objectOf(b, "PartnerReligion").entrySet()) {
                if (!known.containsKey(e.getKey())) {
                    return value(false);
                }
                religions.put(e.getKey(), known.get(e.getKey()));
            }
        }
        me.partnerAgeFrom = from;
        me.partnerAgeTo = to;
        if (religions != null) {
            me.partnerReligion = religions;
        }
        if (b.has("PartnerPersonality")) {
            me.partnerPersonality = text(b, "PartnerPersonality");
        }
        return value(true);
    }

    /** An id from a lookup list, 0 = not set; null when the key is absent; -1 when not listed. */
    private Integer listedId(JsonObject b, String key, String list) throws ApiException {
        if (!b.has(key)) {
            return null;
        }
        int id = intOr(b, key, 0);
        return id == 0 || s.lists.get(list).containsKey(String.valueOf(id)) ? id : -1;
    }

    private JsonElement setLifeStyleDetail(Member me, JsonObject b) throws ApiException {
        Integer diet = listedId(b, "DietId", "diet");
        Integer drink = listedId(b, "DrinkId", "drink");
        Integer smoke = listedId(b, "SmokeId", "smoke");
        if ((diet != null && diet < 0) || (drink != null && drink < 0) || (smoke != null && smoke < 0)) {
            return value(false);
        }
        if (diet != null) {
            me.dietId = diet;
        }
        if (drink != null) {
            me.drinkId = drink;
        }
        if (smoke != null) {
            me.smokeId = smoke;
        }
        return value(true);
    }

    private JsonElement setRelationHistoryDetail(Member me, JsonObject b) throws ApiException {
        Integer marital = listedId(b, "MaritalStatusId", "maritalStatus");
        Boolean children = null;
        if (b.has("HasChildren")) {
            String v = text(b, "HasChildren").trim();
            if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase(childrenLabel(true))) {
                children = Boolean.TRUE;
            } else if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase(childrenLabel(false))) {
                children = Boolean.FALSE;
            } else {
                return value(false);
            }
        }
        if (marital != null && marital < 0) {
            return value(false);
        }
        if (marital != null) {
            me.maritalStatusId = marital;
        }
        if (children != null) {
            me.hasChildren = children;
        }
        return value(true);
    }

    private JsonElement counters(Member me) {
        JsonObject o = new JsonObject();
        o.addProperty("NewMessages", s.newMessages(me));
        o.addProperty("NewWaves", s.newWaves(me));
        o.addProperty("Matches", s.newViews(me));
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Search and members

    private static List<Integer> religionFilter(JsonObject b) {
        List<Integer> ids = new ArrayList<>();
        JsonElement e = b.get("Religion");
        try {
            if (e != null && e.isJsonPrimitive()) {
                String t = e.getAsString().trim();
                e = t.isEmpty() ? null : JsonParser.parseString(t.startsWith("[") ? t : "[" + t + "]");
            }
        } catch (RuntimeException ex) {
            e = null;
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) {
                try {
                    ids.add(Integer.parseInt(id.getAsString().trim()));
                } catch (RuntimeException ex) {
                    // not a religion id
                }
            }
        }
        return ids;
    }

    /**
     * Search: visible members of the other gender (when the caller's gender is known), not blocked
     * either way, within the filter, outside regions the caller switched off; sorted by SortBy
     * (keys of sortOptions in lookups.json), then paged by 1-based Offset and Limit.
     */
    private JsonElement flickSearchCall(Member me, JsonObject b) throws ApiException {
        int offset = intOr(b, "Offset", 1);
        int limit = intOr(b, "Limit", s.searchPageSize);
        int ageFrom = intOr(b, "AgeFrom", 18);
        int ageTo = intOr(b, "AgeTo", 60);
        List<Integer> religions = religionFilter(b);
        int heightFrom = intOr(b, "HeightFromFeet", 0) * 12 + intOr(b, "HeightFromInches", 0);
        int heightTo = intOr(b, "HeightToFeet", 0) * 12 + intOr(b, "HeightToInches", 0);
        int diet = intOr(b, "DietId", 0);
        int drink = intOr(b, "DrinkId", 0);
        int smoke = intOr(b, "SmokeId", 0);
        String sortBy = text(b, "SortBy").trim();

        List<Member> found = new ArrayList<>();
        for (Member m : s.members.values()) {
            Store.Town town = s.towns.get(m.cityId);
            if (m == me || !m.visible || s.blockedEitherWay(me.id, m.id)
                    || (me.genderId != 0 && m.genderId == me.genderId)
                    || m.age() < ageFrom || (ageTo < 60 && m.age() > ageTo)
                    || (!religions.isEmpty() && !religions.contains(0) && !religions.contains(m.religionId))
                    || (heightFrom > 0 && m.heightInInches() < heightFrom)
                    || (heightTo > 0 && m.heightInInches() > heightTo)
                    || (diet != 0 && m.dietId != diet)
                    || (drink != 0 && m.drinkId != drink)
                    || (smoke != 0 && m.smokeId != smoke)
                    || (town != null && Boolean.FALSE.equals(me.regionPrefs.get(town.country.region)))) {
                continue;
            }
            found.add(m);
        }
        Comparator<Member> newest = Comparator.comparing((Member m) -> m.joined).reversed();
        Comparator<Member> order;
        switch (sortBy) {
            case "2":
                order = Comparator.comparing((Member m) -> m.dob).reversed();
                break;
            case "3":
                order = Comparator.comparing((Member m) -> m.dob);
                break;
            case "4":
                order = Comparator.comparingInt((Member m) -> {
                    int d = s.distanceMiles(me, m);
                    return d < 0 ? Integer.MAX_VALUE : d;
                });
                break;
            default:
                order = newest;
        }
        found.sort(order.thenComparingInt(m -> m.id));

        JsonArray rows = new JsonArray();
        for (Member m : page(found, offset, limit)) {
            JsonObject o = new JsonObject();
            Store.Town town = s.towns.get(m.cityId);
            o.addProperty("UserId", m.id);
            o.addProperty("UserName", m.userName);
            o.addProperty("Age", m.age());
            o.addProperty("ReligionDesc", label("religions", m.religionId));
            o.addProperty("Rating", s.rating(me.id, m.id));
            o.addProperty("IdCheck", m.idCheck);
            o.addProperty("MeAudioUrl", s.audioUrl(m));
            o.addProperty("PartnerAudioUrl", "");
            o.addProperty("CountryISO", town == null ? "" : town.country.iso);
            o.addProperty("Distance", distanceText(me, m));
            o.addProperty("CityName", town == null ? "" : town.name);
            o.add("Pictures", pictures(m, true));
            rows.add(o);
        }
        return rows;
    }

    private JsonElement getProfileDetails(Member me, JsonObject b) throws ApiException {
        Member other = otherMember(me, b);
        if (other != me) {
            s.recordView(me.id, other.id);
        }
        return memberProfile(me, other);
    }

    private JsonElement getWhoViewedMe(Member me) {
        List<Store.View> list = new ArrayList<>();
        for (Store.View v : s.views.values()) {
            if (v.viewed == me.id && s.members.containsKey(v.viewer) && !s.blockedEitherWay(me.id, v.viewer)) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparing((Store.View v) -> v.time).thenComparingLong(v -> v.seq).reversed());
        JsonArray rows = new JsonArray();
        for (Store.View v : list) {
            JsonObject o = listItem(me, s.members.get(v.viewer));
            o.addProperty("DateViewed", DATE_TIME.format(v.time));
            rows.add(o);
            me.viewsSeenSeq = Math.max(me.viewsSeenSeq, v.seq);
        }
        return rows;
    }

    /** Type "0" = members I liked, "1" = members I passed, "2" = matches; newest first. */
    private JsonElement getShortList(Member me, JsonObject b) throws ApiException {
        int pageNo = intOr(b, "Page", 1);
        int limit = intOr(b, "Limit", 15);
        String type = text(b, "Type").trim();
        List<Store.Like> list = new ArrayList<>();
        for (Store.Like l : s.likes.values()) {
            if (l.from != me.id || !s.members.containsKey(l.to) || s.blockedEitherWay(me.id, l.to)) {
                continue;
            }
            boolean keep;
            switch (type) {
                case "0": keep = l.like; break;
                case "1": keep = !l.like; break;
                case "2": keep = s.matched(me.id, l.to); break;
                default: throw bad("Type");
            }
            if (keep) {
                list.add(l);
            }
        }
        list.sort(Comparator.comparing((Store.Like l) -> l.time).thenComparingLong(l -> l.seq).reversed());
        JsonArray rows = new JsonArray();
        for (Store.Like l : page(list, (pageNo - 1) * limit + 1, limit)) {
            rows.add(listItem(me, s.members.get(l.to)));
        }
        return valueList(rows);
    }

    // ---------------------------------------------------------------------------------------
    // Likes, ratings, blocks

    private JsonElement swipeMemberCall(Member me, JsonObject b) throws ApiException {
        Member other = otherMember(me, b);
        if (other == me) {
            throw bad("UserId");
        }
        Boolean like = optBool(b, "Like");
        if (like == null) {
            throw bad("Like");
        }
        s.recordLike(me.id, other.id, like);
        return value(true);
    }

    private JsonElement rateProfile(Member me, JsonObject b) throws ApiException {
        Member other = otherMember(me, b);
        int rating = reqInt(b, "Rating");
        if (other == me || rating < 1 || rating > 5) {
            throw bad(other == me ? "UserId" : "Rating");
        }
        s.ratings.put(new Store.Pair(me.id, other.id), rating);
        return value(true);
    }

    private JsonElement sendWave(Member me, JsonObject b) throws ApiException {
        Member other = otherMember(me, b);
        if (other == me) {
            throw bad("UserId");
        }
        s.recordWave(me.id, other.id);
        return value(true);
    }

    private static String heightText(Member m) {
        return m.heightFeet == 0 ? "" : m.heightFeet + "' " + m.heightInches + "\"";
    }

    /**
     * Sent true = likes I sent, false = likes I received; Unmatched true = only where we do not
     * match. Newest first, 1-based pages. Received likes returned are marked viewed afterwards.
     */
    private JsonElement getWaves(Member me, JsonObject b) throws ApiException {
        boolean sent = boolOr(b, "Sent", false);
        boolean unmatched = boolOr(b, "Unmatched", false);
        int pageNo = intOr(b, "Page", 1);
        int pageSize = intOr(b, "PageSize", 10);
        List<Store.Wave> list = new ArrayList<>();
        for (Store.Wave w : s.waves.values()) {
            int other = sent ? w.to : w.from;
            if ((sent ? w.from : w.to) != me.id || !s.members.containsKey(other)
                    || s.blockedEitherWay(me.id, other) || (unmatched && s.matched(me.id, other))) {
                continue;
            }
            list.add(w);
        }
        list.sort(Comparator.comparing((Store.Wave w) -> w.time).thenComparingLong(w -> w.seq).reversed());
        JsonArray rows = new JsonArray();
        for (Store.Wave w : page(list, (pageNo - 1) * pageSize + 1, pageSize)) {
            Member m = s.members.get(sent ? w.to : w.from);
            JsonObject o = new JsonObject();
            o.addProperty("UserId", m.id);
            o.addProperty("UserName", m.userName);
            o.addProperty("Picture", s.pictureUrl(m, 1));
            o.addProperty("Age", m.age());
            o.addProperty("Religion", label("religions", m.religionId));
            o.addProperty("Rating", s.rating(me.id, m.id));
            o.addProperty("IsViewed", String.valueOf(w.viewed));
            o.addProperty("Height", heightText(m));
            o.addProperty("DateSent", DATE_TIME.format(w.time));
            rows.add(o);
            if (!sent) {
                w.viewed = true;
            }
        }
        return valueList(rows);
    }

    private JsonElement blockUser(Member me, JsonObject b) throws ApiException {
        Member other = otherMember(me, b);
        if (other == me) {
            throw bad("UserId");
        }
        Store.Block block = new Store.Block();
        block.blocker = me.id;
        block.blocked = other.id;
        block.reasonId = intOr(b, "ReasonId", 0);
        block.description = text(b, "Description");
        s.blocks.add(block);
        return value(true);
    }

    // ---------------------------------------------------------------------------------------
    // Messages

    private static Comparator<Store.Message> newestFirst() {
        return Comparator.comparing((Store.Message m) -> m.time).thenComparingLong(m -> m.seq).reversed();
    }

    /** One row per member I exchanged messages with, by latest message, newest first. */
    private JsonElement getConversationList(Member me, JsonObject b) throws ApiException {
        int offset = intOr(b, "Offset", 1);
        int limit = intOr(b, "Limit", 20);
        boolean unmatched = boolOr(b, "Unmatched", false);
        Map<Integer, Store.Message> latest = new HashMap<>();
        for (Store.Message msg : s.messages) {
            int other = msg.from == me.id ? msg.to : msg.to == me.id ? msg.from : -1;
            if (other < 0 || !s.members.containsKey(other) || s.blockedEitherWay(me.id, other)
                    || s.matched(me.id, other) == unmatched) {
                continue;
            }
            Store.Message current = latest.get(other);
            if (current == null || newestFirst().compare(msg, current) < 0) {
                latest.put(other, msg);
            }
        }
        List<Store.Message> list = new ArrayList<>(latest.values());
        list.sort(newestFirst());
        JsonArray rows = new JsonArray();
        for (Store.Message msg : page(list, offset, limit)) {
            Member m = s.members.get(msg.from == me.id ? msg.to : msg.from);
            JsonObject o = new JsonObject();
            o.addProperty("Id", msg.id);
            o.addProperty("UserId", m.id);
            o.addProperty("Picture", s.pictureUrl(m, 1));
            o.addProperty("UserName", m.userName);
            o.addProperty("DateSent", DATE_TIME.format(msg.time));
            o.addProperty("Subject", "");
            o.addProperty("BeginingText", msg.body.length() > 100 ? msg.body.substring(0, 100) : msg.body);
            o.addProperty("IsViewed", String.valueOf(msg.from == me.id || msg.read));
            o.addProperty("CanIMessage", String.valueOf(me.membership >= 1));
            rows.add(o);
        }
        return valueList(rows);
    }

    /** The thread with one member: pages of 20, page 1 = newest, newest first; marks it read. */
    private JsonElement getConversationDetails(Member me, JsonObject b) throws ApiException {
        Member other = otherMember(me, b);
        int pageNo = intOr(b, "Page", 1);
        List<Store.Message> thread = new ArrayList<>();
        for (Store.Message msg : s.messages) {
            if ((msg.from == me.id && msg.to == other.id) || (msg.from == other.id && msg.to == me.id)) {
                thread.add(msg);
            }
        }
        thread.sort(newestFirst());
        JsonArray items = new JsonArray();
        for (Store.Message msg : page(thread, (pageNo - 1) * THREAD_PAGE_SIZE + 1, THREAD_PAGE_SIZE)) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", msg.id);
            o.addProperty("UserName", msg.from == me.id ? "Me" : other.userName);
            o.addProperty("Body", msg.body);
            o.addProperty("DateSent", DATE_TIME.format(msg.time));
            items.add(o);
        }
        for (Store.Message msg : thread) {
            if (msg.to == me.id) {
                msg.read = true;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("TotalPages", (thread.size() + THREAD_PAGE_SIZE - 1) / THREAD_PAGE_SIZE);
        o.addProperty("UserName", other.userName);
        o.add("threats", items);
        return o;
    }

    private JsonElement sendMessage(Member me, JsonObject b) throws ApiException {
        Member other = otherMember(me, b);
        String body = text(b, "Body");
        if (other == me) {
            throw bad("UserId");
        }
        if (body.trim().isEmpty()) {
            return value(false);
        }
        s.addMessage(me.id, other.id, body);
        return value(true);
    }

    // ---------------------------------------------------------------------------------------
    // Settings

    private JsonElement setProfileVisibilty(Member me, JsonObject b) {
        boolean hide = text(b, "IsVisible").trim().equalsIgnoreCase("false");
        me.visible = !hide;
        me.hideReasonId = hide ? text(b, "ReasonId") : "";
        return value(true);
    }

    private static JsonObject boolObject(Map<String, Boolean> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    /** Stores the booleans; an unknown key or a non-boolean value is an error (905). */
    private JsonElement setEmailPreferences(Member me, JsonObject b) throws ApiException {
        Map<String, Boolean> changes = new LinkedHashMap<>();
        for (String key : b.keySet()) {
            Boolean v = optBool(b, key);
            if (!me.emailPrefs.containsKey(key)) {
                throw new ApiException(ApiException.BAD_FIELD, "Unknown e-mail preference " + key);
            }
            if (v == null) {
                throw bad(key);
            }
            changes.put(key, v);
        }
        me.emailPrefs.putAll(changes);
        return value(true);
    }

    private JsonElement getUserCountryPreference(Member me) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", me.id);
        for (Map.Entry<String, Boolean> e : me.regionPrefs.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    /** Stores the booleans; refused (Value false) for an unknown region or a non-boolean value. */
    private JsonElement setUserCountryPreference(Member me, JsonObject b) {
        Map<String, Boolean> changes = new LinkedHashMap<>();
        for (String key : b.keySet()) {
            if (key.equals("UserId")) {
                continue;
            }
            Boolean v;
            try {
                v = optBool(b, key);
            } catch (ApiException e) {
                v = null;
            }
            if (!me.regionPrefs.containsKey(key) || v == null) {
                return value(false);
            }
            changes.put(key, v);
        }
        me.regionPrefs.putAll(changes);
        return value(true);
    }

    // ---------------------------------------------------------------------------------------
    // Section 11: membership and billing stand-in (never takes a payment)

    private JsonElement getMemberShipDetails(Member me) {
        JsonObject o = new JsonObject();
        boolean premium = me.membership >= 1;
        o.addProperty("membershipType", premium ? "Premium" : "Free");
        LocalDate next = premium ? LocalDate.now().plusDays(30) : LocalDate.now();
        o.addProperty("nextBillingDate", BILLING_DATE.format(next));
        return o;
    }

    private JsonElement getWebPaymentOptions(JsonObject b) {
        String code = text(b, "DiscountCode").trim();
        boolean accepted = false;
        for (String known : s.discountCodes) {
            accepted |= !code.isEmpty() && known.equalsIgnoreCase(code);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Key", String.valueOf(accepted));
        o.add("Value", s.plans.deepCopy());
        return o;
    }

    /**
     * The billing stand-in answers unpaid, always: no payment completes and membership stays. It
     * sends the app to the card check page, whose final address says {@code Status=False}, so the
     * app's payment page shows the failure (backend.md section 11, the redirection path).
     */
    private JsonElement processPayment() {
        JsonObject o = new JsonObject();
        o.addProperty("Completed", false);
        o.addProperty("RequireRedirection", true);
        o.addProperty("ErrorMessage", "Payment could not be taken.");
        o.addProperty("Data3DSecure", "");
        o.addProperty("RedirectURL", s.baseUrl + "payment/result?Status=False");
        return o;
    }
}
