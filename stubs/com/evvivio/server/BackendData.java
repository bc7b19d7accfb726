// Stand-in for the Evvivio app's backend, which can't be had: this is a small in-memory
// re-implementation written from the client's code (AppSocket/Routes/*, classes/*). All state lives in
// memory; every answer is computed from what clients sent. Transport (socket.io, HTTP) is in BackendServer.
package com.evvivio.server;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/** The backend's state and its route handlers. All public entry points are synchronized on this object. */
final class BackendData {

    /** Sends a push to the sockets in a room; the payload is built per viewer (null = skip that socket). */
    interface Pusher {
        /**
         * The handlers here pass lambdas that return null for viewers who must not see the item,
         * such as users blocked with the author or anyone but a notification's recipient.
         */
        void push(String room, String event, Function<Long, Map<String, Object>> payloadForViewer);
    }

    /** A refused request: answered with success:false, error and content.message = the (Persian) text. */
    static final class Fail extends RuntimeException {
        /**
         * Unchecked, so it unwinds out of nested handler calls up to request. Handlers run their
         * checks before changing state, so a refused request normally leaves everything as it was.
         */
        Fail(String message) { super(message); }
    }

    /**
     * Result of the SMS registration routes, which answer with an HTTP status instead of the
     * socket envelope built by request.
     */
    record Answer(int status, Map<String, Object> body) { }

    /**
     * Whole seconds in UTC with a literal Z; used for created_at, deleted_at and last_period
     * values.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    /**
     * newPost refuses any other type, and newComment refuses comments on "content" posts.
     */
    static final List<String> POST_TYPES = List.of("question", "medical-question", "conversation", "content");
    /**
     * The pregnancy_status values setProfile accepts. Any value other than "pregnant" clears the
     * stored last period.
     */
    static final List<String> PREGNANCY = List.of("pregnant", "implantation", "not pregnant");
    /**
     * A post or comment is hidden when its third distinct reporter arrives. The fifth wrong code
     * in login voids the pending code.
     */
    static final int REPORTS_TO_HIDE = 3, MAX_WRONG_CODES = 5;
    /** Cafe Bazaar SKUs sold in the app and the credit (Toman) each one adds. */
    static final Map<String, Long> PACKAGES = new LinkedHashMap<>();
    static {
        // LinkedHashMap keeps this insertion order, so financial lists the SKUs in this order.
        PACKAGES.put("evvivio_credit_10000", 10000L);
        PACKAGES.put("evvivio_credit_20000", 20000L);
        PACKAGES.put("evvivio_credit_50000", 50000L);
    }

    /**
     * A null firstname marks a user who has not completed the profile: reg reports
     * registered=false, and recommendations skip such users. credit is charged by medical
     * questions and raised by credit.
     */
    static final class User {
        long id, credit;
        String phone, firstname, lastname, lastPeriod, description, type = "simple", pregnancy = "not pregnant";
        String fcmToken, os, appVersion;
        /**
         * Raw key/value pairs last reported through Profile/Sync, each key overwritten by its
         * latest value.
         */
        final Map<String, String> sync = new LinkedHashMap<>();
        /**
         * Purchase ids already credited to this user; credit scans these sets for every user to
         * refuse a second credit.
         */
        final Set<String> purchases = new HashSet<>();
    }

    /**
     * privacy "unknown" marks an anonymous post. A non-null deletedAt hides it. commentCount is
     * raised in newComment and lowered when reports hide a comment.
     */
    static final class Post {
        long id, userId;
        int commentCount;
        String type, text, privacy, userLastPeriod, createdAt, deletedAt;
        final Set<Long> reporters = new HashSet<>();
        /**
         * Up to three commentator ids picked by the author through Posts/Responders; the whole
         * list is replaced each time.
         */
        final List<Long> responders = new ArrayList<>();
        boolean anonymous() { return "unknown".equals(privacy); }
    }

    static final class Comment {
        long id, postId, userId;
        String text, createdAt, deletedAt;
        final Set<Long> reporters = new HashSet<>();
    }

    /**
     * Exactly one record per unordered pair of users, stored under key(a, b). A pending request
     * that is accepted keeps its id and its direction.
     */
    static final class Rel {
        long id, one, two;  // one = who asked (pending/accepted) or who blocked (blocked)
        String status;
    }

    /**
     * A notification: to is the recipient and from is the initiator. targetType is null for
     * friendship notes, which then render without meta.
     */
    static final class Note {
        long id, to, from, targetId;
        String title, text, createdAt, type, targetType;
    }

    /**
     * Registration state for one phone. code becomes null after too many wrong tries. codeExpires
     * is reset for each sent code, but regExpires is set only by reg.
     */
    static final class Pending {
        String code;
        long codeExpires, regExpires;
        int wrong;
    }

    /**
     * Appended by report for every accepted report, including repeats by the same user.
     */
    record Report(long reporter, String kind, long targetId, String reason, String at) { }

    /**
     * Ids come from nextUser, so this insertion order is also id order.
     */
    final Map<Long, User> users = new LinkedHashMap<>();
    /**
     * phones maps a normalized phone to its user id. tokens maps each session token to a user id,
     * and every login adds a new token, so one user can hold several.
     */
    final Map<String, Long> phones = new HashMap<>(), tokens = new HashMap<>();
    /**
     * Ordered by ascending id, which is also creation order; descendingMap gives the newest-first
     * lists that page expects.
     */
    final TreeMap<Long, Post> posts = new TreeMap<>();
    final TreeMap<Long, Comment> comments = new TreeMap<>();
    final Map<String, Rel> rels = new HashMap<>();
    final TreeMap<Long, Note> notes = new TreeMap<>();
    final List<Report> reports = new ArrayList<>();
    final Map<String, Pending> pending = new HashMap<>();
    /**
     * Written by sendCode. Unlike the plain maps, these concurrent collections can be read without
     * holding this object's lock.
     */
    final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    /**
     * blocked holds phones refused by reg, resendSms and login and on every socket request. medics
     * holds phones whose users get type "medic", but only when userByPhone first creates the user.
     */
    final Set<String> blocked = ConcurrentHashMap.newKeySet(), medics = ConcurrentHashMap.newKeySet();
    /** Advertisements as the admin set them, in the app's Advertisement shape, each for its page_name. */
    final List<Map<String, Object>> ads = new ArrayList<>();
    /**
     * Sent to clients by profileSync. The question prices are parsed as long numbers in newPost.
     */
    final Map<String, String> settings = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    /**
     * Ids start at 1, so 0 is left free for anonymousUser and -1 can mean "not given" in num
     * lookups.
     */
    long nextUser = 1, nextPost = 1, nextComment = 1, nextRel = 1, nextNote = 1;
    /**
     * A code lives two minutes, and a registration fifteen minutes from reg.
     */
    long codeTtlMillis = 120_000, regTtlMillis = 15 * 60_000;
    /**
     * Returned to clients as bazaar_RSA by financial.
     */
    String storeKey = "";
    /**
     * profileSync sets direct_force_update_from_evvivio_server only when this is true and a newer
     * version exists.
     */
    boolean apkAvailable;
    /**
     * A no-op default, so the handlers can run before a real transport installs its own pusher.
     */
    Pusher pusher = (room, event, payload) -> { };

    /**
     * Defaults sent through Profile/Sync. post_create holds a JSON object encoded as a string.
     */
    BackendData() {
        settings.put("asking_medical_question_price", "0");
        settings.put("reading_medical_question_price", "0");
        settings.put("force_update_modal_dialog", "false");
        settings.put("adad_ads", "false");
        settings.put("evvivio_ads", "false");
        settings.put("post_create", "{\"type\":\"medical-question\",\"title_1\":\"شرح مشکل\","
                + "\"title_2\":\"سابقه بیماری\",\"title_3\":\"داروهای مصرفی\"}");
        // Compared part by part with the client's reported version in profileSync.
        settings.put("android_app_version", "1.0.2");
    }

    // ------------------------------------------------------------------ helpers

    static String now() { return TIME.format(Instant.now()); }

    /**
     * Drops every non-digit, then accepts 8 to 15 digits. For example, "12-34 56" gives "123456",
     * which has 6 digits and so gives null; a null input becomes "" and also gives null.
     */
    static String phone(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        return digits.length() < 8 || digits.length() > 15 ? null : digits;
    }

    /**
     * Numbers are truncated by longValue, so 2.9 gives 2. Strings are trimmed and parsed, so "abc"
     * gives def, as do a missing key, a null value or any other type.
     */
    static long num(Map<String, Object> b, String key, long def) {
        Object v = b.get(key);
        if (v instanceof Number n) return n.longValue();
        if (v instanceof String s) {
            try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return def; }
        }
        return def;
    }

    /**
     * Strings, numbers and booleans are turned into text, so a Double 20.0 gives "20.0". Maps,
     * lists and null give null.
     */
    static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        return v instanceof String || v instanceof Number || v instanceof Boolean ? v.toString() : null;
    }

    /**
     * Trims the value; an absent or blank value gives null, so callers need only one null check
     * for required text.
     */
    static String text(Map<String, Object> b, String key) {
        String s = str(b, key);
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> b, String key) {
        // An unchecked cast: the keys are assumed to be strings, as they are for JSON objects.
        return b.get(key) instanceof Map<?, ?> m ? (Map<String, Object>) m : null;
    }

    static List<?> list(Map<String, Object> b, String key) {
        return b.get(key) instanceof List<?> l ? l : null;
    }

    /**
     * Takes alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException, a repeated key keeps its last value, and the LinkedHashMap
     * keeps the JSON fields in argument order.
     */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** latest: newest first; prev: ids below the cursor, newest first; next: ids above the cursor, oldest first. */
    static <T> List<T> page(List<T> newestFirst, ToLongFunction<T> id, Map<String, Object> b, String cursorKey) {
        String method = str(b, "method");
        // Clamped to 1..1000, with 20 when the field is missing or unparseable.
        int perPage = (int) Math.max(1, Math.min(1000, num(b, "perPage", 20)));
        long cursor = num(b, cursorKey, -1);
        if ("next".equals(method)) {
            List<T> up = new ArrayList<>();
            for (int i = newestFirst.size() - 1; i >= 0 && up.size() < perPage; i--)
                if (id.applyAsLong(newestFirst.get(i)) > cursor) up.add(newestFirst.get(i));
            return up;
        }
        return newestFirst.stream().filter(t -> !"prev".equals(method) || cursor < 0 || id.applyAsLong(t) < cursor)
                .limit(perPage).collect(Collectors.toList());
    }

    /**
     * Order-independent, so key(5, 2) and key(2, 5) both give "2:5".
     */
    static String key(long a, long b) { return Math.min(a, b) + ":" + Math.max(a, b); }

    Rel rel(long a, long b) { return rels.get(key(a, b)); }

    boolean friends(long a, long b) { Rel r = rel(a, b); return r != null && "accepted".equals(r.status); }

    boolean blockedBetween(long a, long b) { Rel r = rel(a, b); return r != null && "blocked".equals(r.status); }

    /**
     * Blocking is by phone, so a blocked phone covers its user's every token; a null user counts
     * as not blocked.
     */
    boolean isBlocked(User u) { return u != null && blocked.contains(u.phone); }

    /**
     * An unknown id ends the request with a Fail instead of a null.
     */
    User user(long id) {
        User u = users.get(id);
        if (u == null) throw new Fail("کاربر یافت نشد");
        return u;
    }

    /**
     * Deleted posts count as missing, so reports, responders and comments cannot target them.
     */
    Post post(long id) {
        Post p = posts.get(id);
        if (p == null || p.deletedAt != null) throw new Fail("پست یافت نشد");
        return p;
    }

    /**
     * A deleted post is hidden from everyone, its author included. A block in either direction
     * hides the post both ways.
     */
    boolean visible(Post p, long viewer) { return p.deletedAt == null && !blockedBetween(p.userId, viewer); }

    // ------------------------------------------------------------------ rendering (JSON keys = client field names)

    Map<String, Object> relJson(long a, long b) {
        // null when the pair has no record, so clients get a JSON null relationship.
        Rel r = rel(a, b);
        return r == null ? null : obj("user_one_id", r.one, "user_two_id", r.two, "status", r.status);
    }

    /**
     * Scans every relationship, post and comment on each call, so the cost grows with all stored
     * data. Others see a default first name while it is unset, but the user sees their own null.
     * Anonymous posts count only in the owner's own posts_count.
     */
    Map<String, Object> userJson(User u, long viewer) {
        boolean own = u.id == viewer;
        long friendCount = rels.values().stream()
                .filter(r -> "accepted".equals(r.status) && (r.one == u.id || r.two == u.id)).count();
        long postCount = posts.values().stream()
                .filter(p -> p.userId == u.id && p.deletedAt == null && (own || !p.anonymous())).count();
        long commentCount = comments.values().stream().filter(c -> c.userId == u.id && c.deletedAt == null).count();
        return obj("id", u.id,
                "firstname", u.firstname != null || own ? u.firstname : "کاربر",
                "lastname", u.lastname != null || own ? u.lastname : "",
                "last_period", u.lastPeriod, "description", u.description, "type", u.type,
                "pregnancy_status", u.pregnancy, "friends_count", String.valueOf(friendCount),
                "posts_count", String.valueOf(postCount), "comments_count", String.valueOf(commentCount),
                "relationship", own ? null : relJson(viewer, u.id));
    }

    /**
     * Id 0 can never belong to a real user, because nextUser starts at 1.
     */
    Map<String, Object> anonymousUser() {
        return obj("id", 0L, "firstname", "ناشناس", "lastname", "", "type", "simple", "pregnancy_status", "not pregnant");
    }

    /** The author of an anonymous post is hidden from everybody but the author (also on their own comments). */
    Map<String, Object> authorJson(long authorId, Post post, long viewer) {
        // Applies only to the post's author. Other commenters on an anonymous post are shown
        // normally, and the author sees themself.
        return post.anonymous() && authorId == post.userId && viewer != authorId
                ? anonymousUser() : userJson(users.get(authorId), viewer);
    }

    Map<String, Object> postJson(Post p, long viewer) {
        return obj("id", p.id, "type", p.type, "text", p.text, "privacy", p.privacy,
                "user", authorJson(p.userId, p, viewer), "user_last_period", p.userLastPeriod,
                "created_at", p.createdAt, "comment_count", p.commentCount, "deleted_at", p.deletedAt);
    }

    Map<String, Object> commentJson(Comment c, long viewer) {
        // Uses posts.get instead of post(), so comments on a deleted post still render with their
        // post.
        Post p = posts.get(c.postId);
        return obj("id", c.id, "text", c.text, "created_at", c.createdAt, "user", authorJson(c.userId, p, viewer),
                "commentatorAndPostOwnerAreFriend", friends(c.userId, p.userId),
                "post", postJson(p, viewer), "deleted_at", c.deletedAt);
    }

    /**
     * For friendship notes targetType is null, so meta is null, and target_id carries the
     * initiator's id.
     */
    Map<String, Object> noteJson(Note n, long viewer) {
        User from = users.get(n.from);
        return obj("id", n.id, "title", n.title, "text", n.text, "created_at", n.createdAt, "image", null,
                "initiator", from == null ? null : userJson(from, viewer), "target_id", n.targetId,
                "meta", n.targetType == null ? null
                        : obj("type", n.type, "target_type", n.targetType, "target_id", String.valueOf(n.targetId)));
    }

    /**
     * Stores the note, then pushes it to the shared room; the payload lambda returns null for
     * everyone but the recipient.
     */
    void notify(long to, long from, String type, String title, String text, String targetType, long targetId) {
        Note n = new Note();
        n.id = nextNote++;
        n.to = to; n.from = from; n.type = type; n.title = title; n.text = text;
        n.targetType = targetType; n.targetId = targetId; n.createdAt = now();
        notes.put(n.id, n);
        pusher.push("Notifications/New", "Notifications/New", v -> v == to ? obj("notification", noteJson(n, v)) : null);
    }

    /**
     * Falls back to a fixed word when no first name is set, and trims the trailing space when
     * lastname is null.
     */
    String name(User u) {
        return u.firstname == null ? "کاربری" : (u.firstname + " " + (u.lastname == null ? "" : u.lastname)).trim();
    }

    // ------------------------------------------------------------------ HTTP: registration by SMS code

    synchronized User userByPhone(String phone) {
        Long id = phones.get(phone);
        if (id != null) return users.get(id);
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        if (medics.contains(phone)) u.type = "medic";
        users.put(u.id, u);
        phones.put(phone, u.id);
        return u;
    }

    /**
     * Six digits, zero-padded, so 42 becomes "000042". Resetting wrong gives each new code a fresh
     * MAX_WRONG_CODES tries. The code is delivered by printing it to standard output.
     */
    private void sendCode(String phone, Pending p) {
        p.code = String.format("%06d", random.nextInt(1_000_000));
        p.codeExpires = System.currentTimeMillis() + codeTtlMillis;
        p.wrong = 0;
        lastCodes.put(phone, p.code);
        System.out.println("SMS to +" + phone + ": your Evvivio code is " + p.code);
    }

    /**
     * Replaces any earlier pending entry, which voids the old code and restarts the fifteen-minute
     * window.
     */
    synchronized Answer reg(String rawPhone) {
        String phone = phone(rawPhone);
        if (phone == null) return new Answer(400, obj("message", "invalid phone number"));
        if (blocked.contains(phone)) return new Answer(403, obj("message", "blocked"));
        User u = userByPhone(phone);
        Pending p = new Pending();
        p.regExpires = System.currentTimeMillis() + regTtlMillis;
        pending.put(phone, p);
        sendCode(phone, p);
        return new Answer(200, obj("message", "code sent", "expires_in", codeTtlMillis / 1000,
                "registered", u.firstname != null));
    }

    /**
     * Keeps the regExpires set by reg, so resending gives a new code and resets the wrong count
     * but cannot extend the registration window.
     */
    synchronized Answer resendSms(String rawPhone) {
        String phone = phone(rawPhone);
        if (phone == null) return new Answer(400, obj("message", "invalid phone number"));
        if (blocked.contains(phone)) return new Answer(403, obj("message", "blocked"));
        Pending p = pending.get(phone);
        if (p == null || System.currentTimeMillis() > p.regExpires)
            return new Answer(410, obj("message", "registration expired, start again"));
        sendCode(phone, p);
        return new Answer(200, obj("message", "code sent", "expires_in", codeTtlMillis / 1000));
    }

    /**
     * The code must match before its own expiry is checked: a wrong code gives 401 and a correct
     * but stale code gives 410. For example, the fifth wrong code sets code to null, so the sixth
     * try gets 410 until reg or resendSms sends a new code.
     */
    synchronized Answer login(String rawPhone, String rawCode) {
        String phone = phone(rawPhone);
        if (phone == null) return new Answer(400, obj("message", "invalid phone number"));
        if (blocked.contains(phone)) return new Answer(403, obj("message", "blocked"));
        Pending p = pending.get(phone);
        long t = System.currentTimeMillis();
        if (p == null || p.code == null || t > p.regExpires) return new Answer(410, obj("message", "code expired"));
        String code = rawCode == null ? "" : rawCode.replaceAll("[^0-9]", "");
        if (!p.code.equals(code)) {
            if (++p.wrong >= MAX_WRONG_CODES) p.code = null;
            return new Answer(401, obj("message", "wrong code"));
        }
        if (t > p.codeExpires) return new Answer(410, obj("message", "code expired"));
        pending.remove(phone);
        // The user always exists here, because reg created it through userByPhone before any
        // pending entry could be made.
        User u = users.get(phones.get(phone));
        // 24 random bytes become a 48-character hex token.
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        tokens.put(token, u.id);
        return new Answer(200, obj("token", token,
                "user", obj("id", u.id, "firstname", u.firstname, "lastname", u.lastname)));
    }

    synchronized Long userForToken(String token) { return token == null ? null : tokens.get(token); }

    // ------------------------------------------------------------------ socket.io requests

    /** Answers get/set/on/off: {status:{requestId,success,error}, content:{...}} (content always an object). */
    synchronized Map<String, Object> request(String kind, String channel, Long uid, String token, Map<String, Object> body) {
        Map<String, Object> content;
        String error = null;
        try {
            User me = uid == null || !tokens.containsKey(token) ? null : users.get(uid);
            if (me == null) throw new Fail("unauthorized");
            if (isBlocked(me)) throw new Fail("حساب کاربری شما مسدود شده است");
            // A missing body becomes an empty map, so the handlers can read fields without null
            // checks.
            content = route(kind + ":" + channel, me, token, body == null ? new HashMap<>() : body);
        } catch (Fail f) {
            error = f.getMessage();
            content = obj("message", error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            error = "server error: " + e;
            content = obj("message", error);
        }
        Map<String, Object> status = obj("requestId", 0, "success", error == null, "error", error);
        return obj("status", status, "content", content);
    }

    /**
     * The key is kind and channel joined by a colon. Any on:/off: subscription answers an empty
     * object, and other unknown keys fail.
     */
    private Map<String, Object> route(String route, User me, String token, Map<String, Object> b) {
        switch (route) {
            case "get:Profile": return getProfile(me, b);
            case "set:Profile": return setProfile(me, b);
            case "set:Profile/Sync": return profileSync(me, b);
            case "set:Posts/New": return newPost(me, b);
            case "get:Posts": return getPosts(me, b, false);
            case "get:Friends/Posts": return getPosts(me, b, true);
            case "get:Posts/Commentators": return commentators(me, b);
            case "set:Posts/Responders": return responders(me, b);
            case "set:Posts/Report": return report(me, b, "post");
            case "set:Comments/New": return newComment(me, b);
            case "get:Comments": return getComments(me, b);
            case "set:Comments/Report": return report(me, b, "comment");
            case "set:Users/Report": return report(me, b, "user");
            case "set:Relationships/CreateOrUpdate": return setRelationship(me, b);
            case "get:Relationships": return getRelationships(me, b);
            case "get:Recommendations": return recommendations(me, b);
            // Keeps only the caller's notes, newest first, paged by the "id" cursor.
            case "get:Notifications": return obj("notifications", page(new ArrayList<>(notes.descendingMap().values())
                    .stream().filter(n -> n.to == me.id).collect(Collectors.toList()), n -> n.id, b, "id")
                    .stream().map(n -> noteJson(n, me.id)).collect(Collectors.toList()));
            case "get:Financial": return financial(me, b);
            case "set:Credit": return credit(me, b);
            // Removes only the token used for this request; the user's other tokens stay valid,
            // while the push token is cleared.
            case "set:Users/LogOut":
                tokens.remove(token);
                me.fcmToken = null;
                return obj("message", "خروج انجام شد");
            default:
                if (route.startsWith("on:") || route.startsWith("off:")) return new LinkedHashMap<>();
                throw new Fail("unknown route " + route);
        }
    }

    // ------------------------------------------------------------------ users

    private Map<String, Object> getProfile(User me, Map<String, Object> b) {
        // An "id" key that is present but unparseable becomes -1, which fails as an unknown user.
        User u = b.containsKey("id") ? user(num(b, "id", -1)) : me;
        return obj("user", userJson(u, me.id));
    }

    /**
     * Names are required together whenever either is sent. Every check runs before any field is
     * assigned, so a refused update changes nothing.
     */
    private Map<String, Object> setProfile(User me, Map<String, Object> b) {
        if (b.containsKey("firstname") || b.containsKey("lastname")) {
            String first = text(b, "firstname"), last = text(b, "lastname");
            if (first == null || last == null) throw new Fail("نام و نام خانوادگی را وارد کنید");
            if (first.length() > 40 || last.length() > 40) throw new Fail("نام وارد شده بیش از حد طولانی است");
            String status = str(b, "pregnancy_status"), lastPeriod = me.lastPeriod;
            if (status != null) {
                if (!PREGNANCY.contains(status)) throw new Fail("وضعیت بارداری نامعتبر است");
                // Timestamps are epoch seconds. lastPeriodExactTimestamp wins over
                // daysPastFromLastPeriod; for example, 70 days gives now minus 70×86400 seconds.
                long nowSec = Instant.now().getEpochSecond(), at = -1;
                if (b.containsKey("lastPeriodExactTimestamp")) at = num(b, "lastPeriodExactTimestamp", -1);
                else if (b.containsKey("daysPastFromLastPeriod")) {
                    long days = num(b, "daysPastFromLastPeriod", -1);
                    at = days < 0 ? -1 : nowSec - days * 86400;
                }
                if (status.equals("pregnant")) {
                    // Accepts dates from 310 days back up to one day ahead. Without a new date,
                    // the stored last period is kept, and the request fails if there is none.
                    if (at != -1 && (at > nowSec + 86400 || at < nowSec - 310L * 86400))
                        throw new Fail("تاریخ آخرین قاعدگی نامعتبر است");
                    if (at != -1) lastPeriod = TIME.format(Instant.ofEpochSecond(at));
                    if (lastPeriod == null) throw new Fail("تاریخ آخرین قاعدگی را وارد کنید");
                } else lastPeriod = null;
                me.pregnancy = status;
            }
            me.firstname = first;
            me.lastname = last;
            me.lastPeriod = lastPeriod;
            if (b.containsKey("description")) me.description = str(b, "description");
        }
        // These keys are accepted even when no names are sent.
        if (b.containsKey("token")) me.fcmToken = str(b, "token");
        if (b.containsKey("app_version")) me.appVersion = str(b, "app_version");
        if (b.containsKey("os")) me.os = str(b, "os");
        return obj("user", userJson(me, me.id));
    }

    /** Stores what the client reports and answers the server's settings; android_app_version goes last. */
    private Map<String, Object> profileSync(User me, Map<String, Object> b) {
        // Items that are not objects or lack a key are skipped. A null value is still stored under
        // its key.
        List<?> kv = list(b, "keyValue");
        if (kv != null) for (Object o : kv) {
            if (!(o instanceof Map<?, ?>)) continue;
            @SuppressWarnings("unchecked") Map<String, Object> item = (Map<String, Object>) o;
            String k = str(item, "key");
            if (k == null) continue;
            me.sync.put(k, str(item, "value"));
            if (k.equals("android_app_version")) me.appVersion = str(item, "value");
        }
        String latest = settings.get("android_app_version"), mine = me.appVersion == null ? "" : me.appVersion;
        // Length first, then text, gives numeric order for digit strings, so "1.0.10" is newer
        // than "1.0.9". With an equal prefix, the longer array is greater, so "1.0.2" is newer
        // than "1.0", and an unknown version "" is always older.
        boolean newer = Arrays.compare(latest.split("\\."), mine.split("\\."),  // part by part as numbers, as the client does
                Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder())) > 0;
        // android_app_version is removed and put back so that it comes last in the LinkedHashMap
        // order.
        Map<String, String> out = new LinkedHashMap<>(settings);
        out.remove("android_app_version");
        out.put("direct_force_update_from_evvivio_server", String.valueOf(newer && apkAvailable));
        out.put("new_update_modal_dialog_title", newer ? "نسخه " + latest + " لک‌لک منتشر شد" : "");
        out.put("new_update_modal_dialog_body", newer ? "برای استفاده از امکانات جدید برنامه را به‌روز کنید" : "");
        out.put("android_app_version", latest);
        List<Map<String, Object>> sync = new ArrayList<>();
        // Each entry gets a null "more" field.
        out.forEach((k, v) -> sync.add(obj("key", k, "value", v, "more", null)));
        return obj("sync", sync);
    }

    // ------------------------------------------------------------------ posts

    private Map<String, Object> newPost(User me, Map<String, Object> b) {
        // Accepts the post either wrapped in a "post" object or flat. The type is read from
        // "type", or from "status" when "type" is missing.
        Map<String, Object> in = map(b, "post") != null ? map(b, "post") : b;
        String text = text(in, "text"), type = str(in, "type") != null ? str(in, "type") : str(in, "status");
        if (text == null) throw new Fail("متن پست خالی است");
        if (text.length() > 5000) throw new Fail("متن پست بیش از حد طولانی است");
        if (!POST_TYPES.contains(type)) throw new Fail("نوع پست نامعتبر است");
        if (type.equals("medical-question")) {
            // The credit is taken only after every check has passed, so a refused post costs
            // nothing. With the default price 0, any user may ask.
            long price = Long.parseLong(settings.getOrDefault("asking_medical_question_price", "0"));
            if (me.credit < price) throw new Fail("اعتبار شما برای پرسیدن سوال پزشکی کافی نیست");
            me.credit -= price;
        }
        Post p = new Post();
        p.id = nextPost++;
        p.userId = me.id;
        p.type = type;
        p.text = text;
        // Any privacy value other than "unknown" becomes "public".
        p.privacy = "unknown".equals(str(in, "privacy")) ? "unknown" : "public";
        // A snapshot: later profile changes do not alter the last period stored on the post.
        p.userLastPeriod = me.lastPeriod;
        p.createdAt = now();
        posts.put(p.id, p);
        pusher.push("Posts/New", "Posts/New", v -> visible(p, v) ? obj("post", postJson(p, v)) : null);
        Map<String, Object> content = postJson(p, me.id);
        content.put("message", "پست شما ثبت شد");
        return content;
    }

    private Map<String, Object> getPosts(User me, Map<String, Object> b, boolean friendsOnly) {
        List<?> typeList = list(b, "type");
        // A null type list means every type.
        Set<String> types = typeList == null ? null : typeList.stream().map(String::valueOf).collect(Collectors.toSet());
        // With user_id set, anonymous posts appear only when the author asks for their own. With
        // participant_id set, only others' posts carrying a live comment by that user are kept,
        // which scans all comments for each post.
        long userId = num(b, "user_id", -1), participant = num(b, "participant_id", -1);
        List<Post> found = new ArrayList<>();
        for (Post p : posts.descendingMap().values()) {
            if (!visible(p, me.id) || (types != null && !types.contains(p.type))) continue;
            if (userId != -1 && (p.userId != userId || (p.anonymous() && me.id != userId))) continue;
            if (participant != -1 && (p.userId == participant || comments.values().stream()
                    .noneMatch(c -> c.postId == p.id && c.userId == participant && c.deletedAt == null))) continue;
            // The caller's own posts always pass, anonymous ones included. Others' posts need an
            // accepted friendship and must not be anonymous.
            if (friendsOnly && p.userId != me.id && (p.anonymous() || !friends(me.id, p.userId))) continue;
            found.add(p);
        }
        return obj("posts", page(found, p -> p.id, b, "id").stream().map(p -> postJson(p, me.id))
                .collect(Collectors.toList()));
    }

    /**
     * Distinct ids in comment-id order, leaving out the post's author and deleted comments.
     */
    private List<Long> commentatorIds(Post p) {
        return comments.values().stream().filter(c -> c.postId == p.id && c.deletedAt == null && c.userId != p.userId)
                .map(c -> c.userId).distinct().collect(Collectors.toList());
    }

    private Map<String, Object> commentators(User me, Map<String, Object> b) {
        // A missing or hidden post gives an empty list instead of a Fail.
        Post p = posts.get(num(b, "post_id", -1));
        List<Map<String, Object>> out = new ArrayList<>();
        if (p != null && visible(p, me.id)) for (long id : commentatorIds(p)) {
            Map<String, Object> u = userJson(users.get(id), me.id);
            u.put("responder", p.responders.contains(id));
            out.add(u);
        }
        return obj("commentators", out);
    }

    /**
     * Replaces the whole set, and an empty list clears it. Duplicates are dropped before the limit
     * of three is checked. A non-numeric string throws NumberFormatException, which request
     * answers as a server error.
     */
    private Map<String, Object> responders(User me, Map<String, Object> b) {
        Post p = post(num(b, "post_id", -1));
        if (p.userId != me.id) throw new Fail("فقط نویسنده پست می‌تواند پاسخ‌دهنده را انتخاب کند");
        List<?> in = list(b, "responders");
        List<Long> ids = new ArrayList<>();
        if (in != null) for (Object o : in) {
            long id = o instanceof Number n ? n.longValue() : Long.parseLong(String.valueOf(o));
            if (!ids.contains(id)) ids.add(id);
        }
        if (ids.size() > 3) throw new Fail("حداکثر سه نفر را می‌توانید انتخاب کنید");
        if (!commentatorIds(p).containsAll(ids)) throw new Fail("فقط از میان پاسخ‌دهندگان می‌توانید انتخاب کنید");
        p.responders.clear();
        p.responders.addAll(ids);
        return obj("post_id", p.id, "responders", ids);
    }

    // ------------------------------------------------------------------ comments

    private Map<String, Object> newComment(User me, Map<String, Object> b) {
        // Accepts the comment either wrapped in a "comment" object or flat, like newPost.
        Map<String, Object> in = map(b, "comment") != null ? map(b, "comment") : b;
        Post p = post(num(in, "post_id", -1));
        String text = text(in, "text");
        if (text == null) throw new Fail("متن پاسخ خالی است");
        if (text.length() > 3000) throw new Fail("متن پاسخ بیش از حد طولانی است");
        if (p.type.equals("content")) throw new Fail("برای این پست نمی‌توان پاسخ نوشت");
        if (blockedBetween(me.id, p.userId)) throw new Fail("امکان پاسخ به این پست وجود ندارد");
        Comment c = new Comment();
        c.id = nextComment++;
        c.postId = p.id;
        c.userId = me.id;
        c.text = text;
        c.createdAt = now();
        comments.put(c.id, c);
        p.commentCount++;
        // The per-post room gets the comment, except viewers in a block with the commenter. Every
        // viewer who can see the post gets the updated comment_count.
        pusher.push("Comments/New#" + p.id, "Comments/New",
                v -> blockedBetween(v, me.id) ? null : obj("comment", commentJson(c, v)));
        pusher.push("Posts/Update", "Posts/Update", v -> visible(p, v) ? obj("post", postJson(p, v)) : null);
        // No note is sent when authors answer their own post. On an anonymous post, the text uses
        // a fixed word instead of the commenter's name.
        if (p.userId != me.id)
            notify(p.userId, me.id, "newComment", "پاسخ جدید",
                    (p.anonymous() ? "کسی" : name(me)) + " به پست شما پاسخ داد", "post", p.id);
        Map<String, Object> content = commentJson(c, me.id);
        content.put("message", "پاسخ شما ثبت شد");
        return content;
    }

    private Map<String, Object> getComments(User me, Map<String, Object> b) {
        // A missing or hidden post gives an empty list. Comments by users in a block with the
        // viewer are left out.
        Post p = posts.get(num(b, "post_id", -1));
        List<Comment> found = new ArrayList<>();
        if (p != null && visible(p, me.id)) for (Comment c : comments.descendingMap().values())
            if (c.postId == p.id && c.deletedAt == null && !blockedBetween(c.userId, me.id)) found.add(c);
        return obj("comments", page(found, c -> c.id, b, "id").stream().map(c -> commentJson(c, me.id))
                .collect(Collectors.toList()));
    }

    /** Posts/Report, Comments/Report, Users/Report; REPORTS_TO_HIDE distinct reporters take a post/comment down. */
    private Map<String, Object> report(User me, Map<String, Object> b, String kind) {
        long id = num(b, "id", -1);
        String reason = str(b, "reason") == null ? "" : str(b, "reason");
        switch (kind) {
            case "post" -> {
                Post p = post(id);
                if (p.userId == me.id) throw new Fail("نمی‌توانید پست خودتان را گزارش کنید");
                if (p.reporters.add(me.id) && p.reporters.size() >= REPORTS_TO_HIDE) {
                    p.deletedAt = now();
                    // Pushed to every viewer without a visibility filter, so clients receive the
                    // deleted_at value.
                    pusher.push("Posts/Update", "Posts/Update", v -> obj("post", postJson(p, v)));
                }
            }
            case "comment" -> {
                Comment c = comments.get(id);
                if (c == null || c.deletedAt != null) throw new Fail("پاسخ یافت نشد");
                if (c.userId == me.id) throw new Fail("نمی‌توانید پاسخ خودتان را گزارش کنید");
                if (c.reporters.add(me.id) && c.reporters.size() >= REPORTS_TO_HIDE) {
                    c.deletedAt = now();
                    Post p = posts.get(c.postId);
                    p.commentCount--;
                    pusher.push("Comments/Update#" + p.id, "Comments/Update", v -> obj("comment", commentJson(c, v)));
                    pusher.push("Posts/Update", "Posts/Update", v -> visible(p, v) ? obj("post", postJson(p, v)) : null);
                }
            }
            default -> {
                if (user(id).id == me.id) throw new Fail("نمی‌توانید خودتان را گزارش کنید");
            }
        }
        reports.add(new Report(me.id, kind, id, reason, now()));
        return obj("id", id, "reason", reason, "message", "گزارش شما ثبت شد");
    }

    // ------------------------------------------------------------------ relationships

    private Map<String, Object> setRelationship(User me, Map<String, Object> b) {
        User other = user(num(b, "target_id", -1));
        if (other.id == me.id) throw new Fail("عملیات نامعتبر");
        // A missing field gives the text "null", which falls to the default case and fails.
        String action = String.valueOf(str(b, "relationshipType"));
        Rel r = rel(me.id, other.id);
        String st = r == null ? "none" : r.status;
        // True when the caller sent the pending request or made the block.
        boolean mine = r != null && r.one == me.id;
        switch (action) {
            // When the other user already asked, following accepts their request. Following while
            // a request of one's own is pending, or while already friends, changes nothing and
            // raises no error.
            case "follow" -> {
                if (st.equals("blocked")) throw new Fail("امکان ارسال درخواست دوستی وجود ندارد");
                if (st.equals("none")) {
                    r = newRel(me.id, other.id, "pending");
                    notify(other.id, me.id, "newFriendshipRequest", "درخواست دوستی",
                            name(me) + " برای شما درخواست دوستی فرستاد", null, me.id);
                } else if (st.equals("pending") && !mine) accept(r, me, other);
            }
            case "accept" -> {
                if (!st.equals("pending") || mine) throw new Fail("درخواست دوستی یافت نشد");
                accept(r, me, other);
            }
            // Each allowed action deletes the record entirely, so the pair goes back to having no
            // relationship.
            case "decline", "cancel", "unfollow", "unblock" -> {
                boolean ok = switch (action) {
                    case "decline" -> st.equals("pending") && !mine;
                    case "cancel" -> st.equals("pending") && mine;
                    case "unfollow" -> st.equals("accepted");
                    default -> st.equals("blocked") && mine;
                };
                if (!ok) throw new Fail("رابطه‌ای برای این کار یافت نشد");
                rels.remove(key(me.id, other.id));
            }
            case "block" -> {
                // Only a block made by the other user refuses this. Any other record, friendship
                // included, is replaced by a new block with a new id.
                if (st.equals("blocked") && !mine) throw new Fail("این کاربر شما را مسدود کرده است");
                rels.remove(key(me.id, other.id));
                newRel(me.id, other.id, "blocked");
            }
            default -> throw new Fail("نوع رابطه نامعتبر است");
        }
        // relationship is null after a removal.
        return obj("relationship", relJson(me.id, other.id), "user", userJson(other, me.id));
    }

    private Rel newRel(long one, long two, String status) {
        Rel r = new Rel();
        r.id = nextRel++;
        r.one = one; r.two = two; r.status = status;
        rels.put(key(one, two), r);
        return r;
    }

    /**
     * Notifies the requester, who is the other user here.
     */
    private void accept(Rel r, User me, User other) {
        r.status = "accepted";
        notify(other.id, me.id, "acceptFriendshipRequest", "پذیرش دوستی",
                name(me) + " درخواست دوستی شما را پذیرفت", null, me.id);
    }

    private Map<String, Object> getRelationships(User me, Map<String, Object> b) {
        long target = num(b, "target_id", -1);
        boolean pendingOnly = "pending".equals(str(b, "relationshipType"));
        List<Map<String, Object>> out = new ArrayList<>();
        // Asking for another user's pending requests, an unknown user or a blocked pair gives an
        // empty list.
        if (target != -1 && (pendingOnly || !users.containsKey(target) || blockedBetween(me.id, target)))
            return obj("relationships", out);
        long owner = target == -1 ? me.id : target;
        // Pending lists show only incoming requests. Sorting is by record id, newest first, and an
        // accepted friendship keeps the id of its original request.
        List<Rel> found = rels.values().stream()
                .filter(r -> r.one == owner || r.two == owner)
                .filter(r -> pendingOnly ? r.status.equals("pending") && r.two == owner : r.status.equals("accepted"))
                .sorted(Comparator.comparingLong((Rel r) -> r.id).reversed()).collect(Collectors.toList());
        for (Rel r : page(found, r -> r.id, b, "relationshipRecordId")) {
            long otherId = r.one == owner ? r.two : r.one;
            Map<String, Object> f = obj("user", userJson(users.get(otherId), me.id), "status", r.status,
                    "relationshipRecordId", r.id);
            // Added only when viewing someone else's list, and null on the entry for the viewer.
            if (target != -1) f.put("relationshipWithVisiterUser", otherId == me.id ? null : relJson(me.id, otherId));
            out.add(f);
        }
        return obj("relationships", out);
    }

    /**
     * The advertisements set for the requested page; outside a post also users with no relationship to the
     * viewer, best connected first (shared friends, then activity).
     */
    private Map<String, Object> recommendations(User me, Map<String, Object> b) {
        // A missing page becomes "null", which is not "post.inside", so users are still
        // recommended.
        String page = String.valueOf(str(b, "currentPage"));
        int perPage = (int) Math.max(1, Math.min(100, num(b, "perPage", 20)));
        List<User> found = List.of();
        if (!page.equals("post.inside")) {
            Set<Long> myFriends = users.keySet().stream().filter(id -> friends(me.id, id)).collect(Collectors.toSet());
            // Leaves out the caller, unregistered users, anyone with any record with the caller
            // (pending and blocked included) and blocked phones. Sorting is by more shared
            // friends, then more live posts, then the newer id; this nests scans over all users.
            found = users.values().stream()
                    .filter(u -> u.id != me.id && u.firstname != null && rel(me.id, u.id) == null && !isBlocked(u))
                    .sorted(Comparator.comparingLong((User u) -> -myFriends.stream().filter(f -> friends(f, u.id)).count())
                            .thenComparingLong(u -> -posts.values().stream()
                                    .filter(p -> p.userId == u.id && p.deletedAt == null).count())
                            .thenComparingLong(u -> -u.id))
                    .limit(perPage).collect(Collectors.toList());
        }
        return obj("recommendations", obj("user", found.stream().map(u -> userJson(u, me.id)).collect(Collectors.toList()),
                "advertisement", ads.stream().filter(a -> page.equals(a.get("page_name"))).collect(Collectors.toList())));
    }

    // ------------------------------------------------------------------ money

    private Map<String, Object> financial(User me, Map<String, Object> b) {
        // Without an expectations list every field is returned; otherwise only the listed ones.
        List<?> wanted = list(b, "expectations");
        Map<String, Object> all = obj("credit", String.valueOf(me.credit),
                "bazaar_credit_packages", new ArrayList<>(PACKAGES.keySet()), "bazaar_RSA", storeKey);
        Map<String, Object> result = new LinkedHashMap<>();
        all.forEach((k, v) -> { if (wanted == null || wanted.contains(k)) result.put(k, v); });
        return obj("result", result);
    }

    /** The body is the store's purchase JSON; each purchase (by purchaseToken/orderId) is credited once. */
    private Map<String, Object> credit(User me, Map<String, Object> b) {
        // An unknown SKU is refused. A missing purchaseState counts as 0, which is accepted.
        // purchaseToken is preferred over orderId as the purchase id.
        Long amount = PACKAGES.get(str(b, "productId"));
        if (amount == null) throw new Fail("بسته اعتبار نامعتبر است");
        if (num(b, "purchaseState", 0) != 0) throw new Fail("خرید کامل نشده است");
        String id = str(b, "purchaseToken") != null ? str(b, "purchaseToken") : str(b, "orderId");
        if (id == null) throw new Fail("اطلاعات خرید ناقص است");
        boolean fresh = true;
        // Repeating a purchase already credited to this same user adds 0 without an error. The
        // same id from another user fails.
        for (User u : users.values()) if (u.purchases.contains(id)) fresh = false;
        if (fresh) {
            me.purchases.add(id);
            me.credit += amount;
        } else if (!me.purchases.contains(id)) throw new Fail("این خرید قبلا ثبت شده است");
        return obj("credit", String.valueOf(me.credit), "added", fresh ? amount : 0L, "message", "اعتبار شما افزایش یافت");
    }
}
