/*
 * Holds the backend replacement's state in memory and seeds it in the constructor from JSON and
 * picture files on the classpath; lookups load before members because member seeding checks towns,
 * copies the default preferences and builds picture paths from the image bucket and sub-folder.
 * The record methods remove and re-insert an entry keyed by the (from, to) pair, so each map's
 * iteration order follows recency, and they stamp it from one shared sequence counter; a wave also
 * records a like. The new-message, new-wave and new-view counters skip any pair with a block in
 * either direction.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory state of the backend replacement, seeded at start from the
 * files in data/ beside this class: lookups.json (lookup lists, countries and towns, preference
 * keys, image/audio properties), plans.json (payment plans, offer codes), members.json (members and
 * their views, likes, ratings and messages) and photos/ (their pictures, preloaded into the object
 * store).
 *
 * Seeded logins (all with password "secret123"):
 *   aisha@example.com    (101, female, London)     - has views, likes, a match and messages
 *   priya@example.com    (102, female, Leicester)
 *   simran@example.com   (103, female, Birmingham)
 *   sara@example.com     (104, female, Manchester)
 *   arjun@example.com    (105, male, London)       - matched with aisha
 *   imran@example.com    (106, male, Leicester)
 *   harpreet@example.com (107, male, Birmingham)
 *   daniel@example.com   (108, male, New York)
 * All are free members (Membership 0); only BackendServer.setPremium changes that.
 *
 * Not thread-safe: BackendServer serialises every access on this object.
 */
final class Store {
    static final String COOKIE_NAME = "MEYOU_SESSION";

    record Pair(int from, int to) {
    }

    static final class Country {
        String iso;
        int id;
        String name;
        String region;
        final Map<Integer, Town> towns = new LinkedHashMap<>();
    }

    static final class Town {
        int id;
        String name;
        double lat;
        double lon;
        Country country;
    }

    /** A like (wave or swipe) or a pass. */
    static final class Like {
        int from;
        int to;
        boolean like;
        LocalDateTime time;
        long seq;
    }

    static final class Wave {
        int from;
        int to;
        LocalDateTime time;
        long seq;
        boolean viewed;
    }

    static final class View {
        int viewer;
        int viewed;
        LocalDateTime time;
        long seq;
    }

    static final class Block {
        int blocker;
        int blocked;
        int reasonId;
        String description;
    }

    static final class Message {
        int id;
        int from;
        int to;
        String body;
        LocalDateTime time;
        long seq;
        boolean read;
    }

    static final class StoredObject {
        byte[] bytes;
        String contentType;
    }

    final String baseUrl;

    // Lookups (data-file order kept).
    final Map<String, Map<String, String>> lists = new HashMap<>();
    JsonArray cardTypes;
    final Map<String, Country> countries = new LinkedHashMap<>();
    final Map<Integer, Town> towns = new HashMap<>();
    final Map<String, Boolean> defaultEmailPrefs = new LinkedHashMap<>();
    final Map<String, Boolean> defaultRegions = new LinkedHashMap<>();
    JsonObject imageProperties;
    JsonObject audioProperties;
    String imageBucket;
    String imageSubFolder;
    String audioBucket;
    String audioPrefix;
    String placeholderPath;
    String bannerPath;
    int searchPageSize;
    JsonArray plans;
    final List<String> discountCodes = new ArrayList<>();

    // State.
    final Map<Integer, Member> members = new LinkedHashMap<>();
    int nextUserId = 1;
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<Pair, Like> likes = new LinkedHashMap<>();
    final Map<Pair, Wave> waves = new LinkedHashMap<>();
    final Map<Pair, Integer> ratings = new HashMap<>();
    final Map<Pair, View> views = new LinkedHashMap<>();
    final List<Block> blocks = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    int nextMessageId = 1;
    final Map<String, StoredObject> objects = new HashMap<>();
    private long seq;

    Store(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        loadLookups();
        loadPlans();
        loadMembers();
    }

    // ---------------------------------------------------------------------------------------
    // Seeding

    private static JsonObject readJson(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IOException("missing data file stubserver/data/" + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static byte[] readBytes(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IOException("missing data file stubserver/data/" + name);
            }
            return in.readAllBytes();
        }
    }

    private static Map<String, String> stringMap(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            map.put(e.getKey(), e.getValue().getAsString());
        }
        return map;
    }

    private static Map<String, Boolean> boolMap(JsonObject o) {
        Map<String, Boolean> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            map.put(e.getKey(), e.getValue().getAsBoolean());
        }
        return map;
    }

    private void loadLookups() throws IOException {
        JsonObject o = readJson("lookups.json");
        for (String name : new String[]{"ageRanges", "children", "diet", "drink", "smoke", "education", "gender",
                "heightFeet", "heightInches", "maritalStatus", "occupations", "religions", "referralChannels",
                "hideProfileReasons", "sortOptions"}) {
            lists.put(name, stringMap(o.getAsJsonObject(name)));
        }
        cardTypes = o.getAsJsonArray("cardTypes");
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("countries").entrySet()) {
            JsonObject c = e.getValue().getAsJsonObject();
            Country country = new Country();
            country.iso = e.getKey().toUpperCase(Locale.ROOT);
            country.id = c.get("Id").getAsInt();
            country.name = c.get("Name").getAsString();
            country.region = c.get("Region").getAsString();
            for (Map.Entry<String, JsonElement> t : c.getAsJsonObject("Towns").entrySet()) {
                JsonObject to = t.getValue().getAsJsonObject();
                Town town = new Town();
                town.id = Integer.parseInt(t.getKey());
                town.name = to.get("Name").getAsString();
                town.lat = to.get("Lat").getAsDouble();
                town.lon = to.get("Lon").getAsDouble();
                town.country = country;
                if (towns.put(town.id, town) != null) {
                    throw new IOException("duplicate town id " + town.id);
                }
                country.towns.put(town.id, town);
            }
            countries.put(country.iso, country);
        }
        defaultEmailPrefs.putAll(boolMap(o.getAsJsonObject("emailPreferences")));
        defaultRegions.putAll(boolMap(o.getAsJsonObject("regions")));
        imageProperties = o.getAsJsonObject("imageProperties");
        audioProperties = o.getAsJsonObject("audioProperties");
        imageBucket = imageProperties.get("BucketName").getAsString();
        imageSubFolder = imageProperties.get("SubFolder").getAsString();
        audioBucket = audioProperties.get("BucketName").getAsString();
        for (JsonElement f : audioProperties.getAsJsonArray("Files")) {
            if (f.getAsJsonObject().get("Key").getAsString().equals("AboutMeAudio")) {
                audioPrefix = f.getAsJsonObject().get("Value").getAsString();
            }
        }
        JsonObject placeholder = o.getAsJsonObject("placeholderPicture");
        placeholderPath = imageBucket + "/" + placeholder.get("Key").getAsString();
        putObject(placeholderPath, readBytes("photos/" + placeholder.get("File").getAsString()), "image/png");
        JsonObject banner = o.getAsJsonObject("banner");
        bannerPath = imageBucket + "/" + banner.get("Key").getAsString();
        putObject(bannerPath, readBytes("photos/" + banner.get("File").getAsString()), "image/png");
        searchPageSize = o.get("searchPageSize").getAsInt();
    }

    private void loadPlans() throws IOException {
        JsonObject o = readJson("plans.json");
        plans = o.getAsJsonArray("plans");
        for (JsonElement code : o.getAsJsonArray("discountCodes")) {
            discountCodes.add(code.getAsString());
        }
    }

    private void loadMembers() throws IOException {
        JsonObject o = readJson("members.json");
        LocalDateTime now = now();
        for (JsonElement e : o.getAsJsonArray("members")) {
            JsonObject j = e.getAsJsonObject();
            Member m = new Member();
            m.id = j.get("UserId").getAsInt();
            m.userName = j.get("UserName").getAsString();
            m.email = j.get("Email").getAsString();
            m.password = j.get("Password").getAsString();
            m.fbId = j.get("FBid").getAsString();
            m.dob = LocalDate.parse(j.get("DOB").getAsString());
            m.genderId = j.get("GenderId").getAsInt();
            m.cityId = j.get("CityId").getAsInt();
            m.religionId = j.get("ReligionId").getAsInt();
            m.occupationId = j.get("OccupationId").getAsInt();
            m.educationId = j.get("EducationId").getAsInt();
            m.heightFeet = j.get("HeightFeet").getAsInt();
            m.heightInches = j.get("HeightInches").getAsInt();
            m.dietId = j.get("DietId").getAsInt();
            m.drinkId = j.get("DrinkId").getAsInt();
            m.smokeId = j.get("SmokeId").getAsInt();
            m.hasChildren = j.get("HasChildren").getAsBoolean();
            m.maritalStatusId = j.get("MaritalStatusId").getAsInt();
            m.motto = j.get("Motto").getAsString();
            m.personality = j.get("Personality").getAsString();
            m.partnerPersonality = j.get("PartnerPersonality").getAsString();
            m.partnerDietId = j.get("PartnerDietId").getAsInt();
            m.partnerAgeFrom = j.get("PartnerAgeFrom").getAsInt();
            m.partnerAgeTo = j.get("PartnerAgeTo").getAsInt();
            m.partnerHeightFromFeets = j.get("PartnerHeightFromFeets").getAsInt();
            m.partnerHeightFromInches = j.get("PartnerHeightFromInches").getAsInt();
            m.partnerHeightToFeets = j.get("PartnerHeightToFeets").getAsInt();
            m.partnerHeightToInches = j.get("PartnerHeightToInches").getAsInt();
            m.partnerReligion.putAll(stringMap(j.getAsJsonObject("PartnerReligion")));
            m.idCheck = j.get("IdCheck").getAsBoolean();
            m.visible = j.get("IsVisible").getAsBoolean();
            m.membership = j.get("Membership").getAsInt();
            m.joined = now.minusDays(j.get("JoinedDaysAgo").getAsInt());
            m.emailPrefs.putAll(defaultEmailPrefs);
            m.regionPrefs.putAll(defaultRegions);
            if (!towns.containsKey(m.cityId)) {
                throw new IOException("member " + m.id + ": unknown CityId " + m.cityId);
            }
            for (Map.Entry<String, JsonElement> p : j.getAsJsonObject("Pictures").entrySet()) {
                String file = p.getValue().getAsString();
                String path = imageBucket + "/" + imageSubFolder + file;
                putObject(path, readBytes("photos/" + file), "image/png");
                m.pictures.put(Integer.parseInt(p.getKey()), path);
            }
            members.put(m.id, m);
            nextUserId = Math.max(nextUserId, m.id + 1);
        }
        for (JsonElement e : o.getAsJsonArray("views")) {
            JsonObject j = e.getAsJsonObject();
            View v = recordView(member(j, "From").id, member(j, "To").id);
            v.time = now.minusMinutes(j.get("MinutesAgo").getAsInt());
        }
        for (JsonElement e : o.getAsJsonArray("waves")) {
            JsonObject j = e.getAsJsonObject();
            Wave w = recordWave(member(j, "From").id, member(j, "To").id);
            w.time = now.minusMinutes(j.get("MinutesAgo").getAsInt());
            w.viewed = j.get("Viewed").getAsBoolean();
            likes.get(new Pair(w.from, w.to)).time = w.time;
        }
        for (JsonElement e : o.getAsJsonArray("ratings")) {
            JsonObject j = e.getAsJsonObject();
            ratings.put(new Pair(member(j, "From").id, member(j, "To").id), j.get("Rating").getAsInt());
        }
        for (JsonElement e : o.getAsJsonArray("messages")) {
            JsonObject j = e.getAsJsonObject();
            Message msg = addMessage(member(j, "From").id, member(j, "To").id, j.get("Body").getAsString());
            msg.time = now.minusMinutes(j.get("MinutesAgo").getAsInt());
            msg.read = j.get("Read").getAsBoolean();
        }
    }

    private Member member(JsonObject j, String key) throws IOException {
        Member m = members.get(j.get(key).getAsInt());
        if (m == null) {
            throw new IOException("members.json: unknown member " + j.get(key));
        }
        return m;
    }

    // ---------------------------------------------------------------------------------------
    // State operations

    static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    long nextSeq() {
        return ++seq;
    }

    String newSession(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, m.id);
        return token;
    }

    Member bySession(String token) {
        if (token == null) {
            return null;
        }
        Integer id = sessions.get(token);
        return id == null ? null : members.get(id);
    }

    Member byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(email.trim())) {
                return m;
            }
        }
        return null;
    }

    Member byUserName(String userName) {
        if (userName == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (m.userName.equalsIgnoreCase(userName.trim())) {
                return m;
            }
        }
        return null;
    }

    boolean blockedEitherWay(int a, int b) {
        for (Block bl : blocks) {
            if ((bl.blocker == a && bl.blocked == b) || (bl.blocker == b && bl.blocked == a)) {
                return true;
            }
        }
        return false;
    }

    boolean likes(int from, int to) {
        Like l = likes.get(new Pair(from, to));
        return l != null && l.like;
    }

    boolean passed(int from, int to) {
        Like l = likes.get(new Pair(from, to));
        return l != null && !l.like;
    }

    boolean matched(int a, int b) {
        return likes(a, b) && likes(b, a);
    }

    Like recordLike(int from, int to, boolean like) {
        Like l = likes.remove(new Pair(from, to));
        if (l == null) {
            l = new Like();
            l.from = from;
            l.to = to;
        }
        l.like = like;
        l.time = now();
        l.seq = nextSeq();
        likes.put(new Pair(from, to), l);
        return l;
    }

    /** A wave is a like; sending it again moves it to the top and makes it new again. */
    Wave recordWave(int from, int to) {
        Wave w = waves.remove(new Pair(from, to));
        if (w == null) {
            w = new Wave();
            w.from = from;
            w.to = to;
        }
        w.time = now();
        w.seq = nextSeq();
        w.viewed = false;
        waves.put(new Pair(from, to), w);
        recordLike(from, to, true);
        return w;
    }

    /** A repeated view moves to the top. */
    View recordView(int viewer, int viewed) {
        View v = views.remove(new Pair(viewer, viewed));
        if (v == null) {
            v = new View();
            v.viewer = viewer;
            v.viewed = viewed;
        }
        v.time = now();
        v.seq = nextSeq();
        views.put(new Pair(viewer, viewed), v);
        return v;
    }

    Message addMessage(int from, int to, String body) {
        Message msg = new Message();
        msg.id = nextMessageId++;
        msg.from = from;
        msg.to = to;
        msg.body = body;
        msg.time = now();
        msg.seq = nextSeq();
        msg.read = false;
        messages.add(msg);
        return msg;
    }

    void putObject(String path, byte[] bytes, String contentType) {
        StoredObject so = new StoredObject();
        so.bytes = bytes;
        so.contentType = contentType;
        objects.put(path, so);
    }

    /** Full URL of an object path "bucket/key". */
    String url(String path) {
        return baseUrl + "s3/" + path;
    }

    String pictureUrl(Member m, int slot) {
        String path = m.pictures.get(slot);
        if (path == null && slot == 1) {
            path = placeholderPath;
        }
        return path == null ? null : url(path);
    }

    String audioUrl(Member m) {
        return m.audioPath == null ? "" : url(m.audioPath);
    }

    // Counters.

    int newMessages(Member me) {
        int n = 0;
        for (Message msg : messages) {
            if (msg.to == me.id && !msg.read && !blockedEitherWay(msg.from, me.id)) {
                n++;
            }
        }
        return n;
    }

    int newWaves(Member me) {
        int n = 0;
        for (Wave w : waves.values()) {
            if (w.to == me.id && !w.viewed && !blockedEitherWay(w.from, me.id)) {
                n++;
            }
        }
        return n;
    }

    int newViews(Member me) {
        int n = 0;
        for (View v : views.values()) {
            if (v.viewed == me.id && v.seq > me.viewsSeenSeq && !blockedEitherWay(v.viewer, me.id)) {
                n++;
            }
        }
        return n;
    }

    /** Average of the ratings the member received, rounded; 0 when none. */
    int averageRating(Member m) {
        int sum = 0;
        int n = 0;
        for (Map.Entry<Pair, Integer> e : ratings.entrySet()) {
            if (e.getKey().to() == m.id) {
                sum += e.getValue();
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    int rating(int from, int to) {
        Integer r = ratings.get(new Pair(from, to));
        return r == null ? 0 : r;
    }

    /** Distance in whole miles between the members' towns, or -1 when a town is unknown. */
    int distanceMiles(Member a, Member b) {
        Town ta = towns.get(a.cityId);
        Town tb = towns.get(b.cityId);
        if (ta == null || tb == null) {
            return -1;
        }
        double lat1 = Math.toRadians(ta.lat);
        double lat2 = Math.toRadians(tb.lat);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(tb.lon - ta.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(3958.8 * 2 * Math.asin(Math.sqrt(h)));
    }
}
