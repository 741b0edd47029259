// Stand-in for the Instagram4Android client library (not served here, nor Instagram's servers): it
// answers from a small Instagram world kept in a JSON file, read again on every request and written
// back when the app follows or unfollows. The file is the system property instagram.world (default
// stubs/world/world.json); picture and media names in it become http URLs of the PNGs in the
// directory instagram.media (default stubs/world), served by MediaServer. The client holds only Gson-friendly state, since
// the app stores it as JSON and reads it back.
package dev.niekirk.com.instagram4android;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.niekirk.com.instagram4android.requests.InstagramRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramLoginResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Instagram4Android {

    private String username;
    private String password;
    private long userId;
    private boolean loggedIn;
    private boolean twoFactorRequired;
    /**
     * Transient so that Gson leaves it out of the stored client, which is why sendRequest calls
     * setup again before every request.
     */
    private transient File worldFile;

    public static Instagram4AndroidBuilder builder() {
        return new Instagram4AndroidBuilder();
    }

    public static class Instagram4AndroidBuilder {
        private String username;
        private String password;

        public Instagram4AndroidBuilder username(String username) {
            this.username = username;
            return this;
        }

        public Instagram4AndroidBuilder password(String password) {
            this.password = password;
            return this;
        }

        public Instagram4Android build() {
            Instagram4Android client = new Instagram4Android();
            client.username = username;
            client.password = password;
            return client;
        }
    }

    /** Rebuilds the transient state: where the world file is. */
    public void setup() {
        worldFile = new File(System.getProperty("instagram.world", "stubs/world/world.json")).getAbsoluteFile();
    }

    /** Password login; answers two-factor or checkpoint where the account has one. */
    public InstagramLoginResult login(LoginProgressListener listener) throws IOException {
        return authenticate(null, listener);
    }

    /** Second step of a two-factor login. */
    public InstagramLoginResult login(String verificationCode, LoginProgressListener listener) throws IOException {
        return authenticate(String.valueOf(verificationCode), listener);
    }

    private InstagramLoginResult authenticate(final String code, LoginProgressListener listener) throws IOException {
        if (listener != null) {
            listener.onLoginProgress(10);
        }
        InstagramLoginResult result = sendRequest(new InstagramRequest<>(InstagramLoginResult.class) {
            @Override
            protected boolean needsLogin() {
                return false;
            }

            @Override
            protected Object answer(World world) {
                return world.login(code);
            }
        });
        if (listener != null) {
            listener.onLoginProgress(100);
        }
        return result;
    }

    /**
     * The lock on World.class serialises requests across all clients, so one request's write-back
     * never interleaves with another's read; bad JSON surfaces as an IOException instead of Gson's
     * unchecked exception.
     */
    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        synchronized (World.class) {
            setup();
            World world;
            try {
                String json = new String(Files.readAllBytes(worldFile.toPath()), StandardCharsets.UTF_8);
                world = World.GSON.fromJson(json, World.class);
            } catch (JsonParseException e) {
                throw new IOException("Unreadable world file " + worldFile, e);
            }
            world.api = this;
            T result = request.execute(world);
            if (world.changed) {
                Files.write(worldFile.toPath(), World.GSON.toJson(world).getBytes(StandardCharsets.UTF_8));
            }
            return result;
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setTwoFactorRequired(boolean twoFactorRequired) {
        this.twoFactorRequired = twoFactorRequired;
    }

    /** The world file's content, and the server's answers built from it as JSON-like maps. */
    public static class World {
        public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        public List<Account> accounts = new ArrayList<>();
        /** Set by a request that changed the world, which is then written back. */
        public transient boolean changed;
        private transient Instagram4Android api;

        public static class Account {
            public long pk;
            public String username, full_name, password, two_factor_code, phone, checkpoint_code;
            public boolean is_private, is_verified;
            public String profile_pic_url, biography;
            public List<Long> followers = new ArrayList<>(), following = new ArrayList<>();
            public List<Media> posts = new ArrayList<>(), stories = new ArrayList<>();
        }

        /** A post or story: one image, a video (with its image as thumbnail) or a carousel of images. */
        public static class Media {
            public String id;
            public long taken_at;
            public String caption;
            public int like_count, comment_count;
            public String image, video;
            public List<String> carousel;
        }

        public Account account(long pk) {
            for (Account a : accounts) {
                if (a.pk == pk) {
                    return a;
                }
            }
            return null;
        }

        public Account byName(String name) {
            for (Account a : accounts) {
                // Matches without case after trimming the given name, and the first match in file
                // order wins.
                if (name != null && a.username.equalsIgnoreCase(name.trim())) {
                    return a;
                }
            }
            return null;
        }

        /** The accounts of these pks that exist, in the same order. */
        public List<Account> accounts(List<Long> pks) {
            List<Account> list = new ArrayList<>();
            for (Long pk : pks) {
                Account a = account(pk);
                if (a != null) {
                    list.add(a);
                }
            }
            return list;
        }

        /** The client's own account, or null when it isn't logged in (or the account is gone). */
        public Account me() {
            return api.loggedIn ? account(api.userId) : null;
        }

        /** The account behind a checkpoint whose challenge path ("/challenge/<pk>/<token>/") is given. */
        public Account challenged(String path) {
            try {
                // For "/challenge/42/abc/" the leading slash goes, the split gives [challenge, 42,
                // abc] and pk 42 is looked up; a path that doesn't parse lands in the catch and
                // gives null.
                Account a = account(Long.parseLong(path.replaceFirst("^/", "").split("/")[1]));
                return a != null && a.checkpoint_code != null ? a : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** A password login (code null) or the two-factor step (code given) of the client's account. */
        Object login(String code) {
            Account a = byName(api.username);
            if (a == null) {
                return fail("The username you entered doesn't appear to belong to an account.",
                        "error_type", "invalid_user");
            }
            if (a.password == null || !a.password.equals(api.password)) {
                return fail("The password you entered is incorrect. Please try again.", "error_type", "bad_password");
            }
            if (code != null) {
                return code.equals(a.two_factor_code) ? loggedIn(a)
                        : fail("Please check the security code and try again.",
                        "error_type", "sms_code_validation_code_invalid");
            }
            if (a.checkpoint_code != null) {
                return fail("challenge_required", "error_type", "checkpoint_challenge_required",
                        "challenge", m("api_path", "/challenge/" + a.pk + "/"
                                + Integer.toHexString(a.username.hashCode()) + "/"));
            }
            if (a.two_factor_code != null) {
                api.twoFactorRequired = true;
                String phone = a.phone == null ? "" : a.phone;
                // Masks every digit but the last two: for "12345" cut is 3, giving "***45"; a
                // phone of two characters or fewer is shown whole.
                int cut = Math.max(0, phone.length() - 2);
                return fail("two_factor_required", "error_type", "two_factor_required",
                        "two_factor_info", m("obfuscated_phone_number",
                                phone.substring(0, cut).replaceAll("\\d", "*") + phone.substring(cut)));
            }
            return loggedIn(a);
        }

        /** Logs the client in as this account and answers with it. */
        public Map<String, Object> loggedIn(Account a) {
            api.loggedIn = true;
            api.twoFactorRequired = false;
            api.userId = a.pk;
            return ok("logged_in_user", user(a));
        }

        public Map<String, Object> summary(Account a) {
            return m("pk", a.pk, "username", a.username, "full_name", a.full_name == null ? "" : a.full_name,
                    "is_private", a.is_private, "is_verified", a.is_verified,
                    "profile_pic_url", url(a.profile_pic_url));
        }

        /** The full user, counts computed from the lists. */
        public Map<String, Object> user(Account a) {
            Map<String, Object> u = summary(a);
            u.put("biography", a.biography == null ? "" : a.biography);
            u.put("follower_count", a.followers.size());
            u.put("following_count", a.following.size());
            u.put("media_count", a.posts.size());
            u.put("hd_profile_pic_url_info", m("url", url(a.profile_pic_url)));
            return u;
        }

        /** Feed or story items of an account's media, in the given order. */
        public List<Map<String, Object>> items(Account a, List<Media> media) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Media p : media) {
                Map<String, Object> o = m("id", p.id, "taken_at", p.taken_at, "like_count", p.like_count,
                        "comment_count", p.comment_count, "user", user(a));
                if (p.caption != null) {
                    o.put("caption", m("text", p.caption));
                }
                if (p.carousel != null) {
                    List<Object> children = new ArrayList<>();
                    for (String name : p.carousel) {
                        children.add(m("image_versions2", images(name)));
                    }
                    o.put("carousel_media", children);
                } else {
                    o.put("image_versions2", images(p.image != null ? p.image : p.video));
                }
                if (p.video != null) {
                    o.put("video_versions", Collections.singletonList(m("url", url(p.video))));
                }
                items.add(o);
            }
            return items;
        }

        private static Map<String, Object> images(String name) {
            return m("candidates", Collections.singletonList(m("url", url(name))));
        }

        public static void newestFirst(List<Map<String, Object>> items) {
            // Sorts newest first by taken_at; the cast holds for maps built by items, whose
            // taken_at is a boxed long.
            items.sort((x, y) -> Long.compare((Long) y.get("taken_at"), (Long) x.get("taken_at")));
        }

        /** One page of a list: maxId is the offset the previous page gave (null for the first). */
        public static Map<String, Object> page(List<?> all, String maxId, int size, String key) {
            // maxId is the start offset as text: with 25 items and size 10 the pages cover 0 to 9
            // (next "10"), 10 to 19 (next "20") and 20 to 24 (next null); Math.min(from, to) turns
            // an offset past the end into an empty page.
            int from = maxId == null ? 0 : Integer.parseInt(maxId);
            int to = Math.min(all.size(), from + size);
            return ok(key, new ArrayList<>(all.subList(Math.min(from, to), to)),
                    "next_max_id", to < all.size() ? String.valueOf(to) : null);
        }

        public static String url(String name) {
            return name == null ? null : MediaServer.url(name);
        }

        public static Map<String, Object> m(Object... keysAndValues) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Reads pairs: an odd count throws ArrayIndexOutOfBoundsException, a repeated key
            // keeps its last value, and LinkedHashMap keeps the insertion order in the JSON.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return map;
        }

        public static Map<String, Object> ok(Object... keysAndValues) {
            Map<String, Object> map = m("status", "ok");
            map.putAll(m(keysAndValues));
            return map;
        }

        public static Map<String, Object> fail(String message, Object... keysAndValues) {
            Map<String, Object> map = m("status", "fail", "message", message);
            map.putAll(m(keysAndValues));
            return map;
        }
    }
}
