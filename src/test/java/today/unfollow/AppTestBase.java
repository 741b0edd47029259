/*
 * Base class for the app's Robolectric tests. Each test gets its own temp copy of
 * stubs/world/world.json, named in the instagram.world property, and a WorkManager that runs work
 * synchronously on the calling thread. After each test the static singletons are cleared, so the
 * next test opens its own database and client. runService builds one IntentService and handles its
 * intent; runStartedServices drains those the app queued; login and refresh wrap LoginService and
 * RefreshService. waitFor polls while work on real threads finishes, and the world helpers rewrite
 * the JSON file that later logins and refreshes read.
 */
package today.unfollow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.services.LoginService;
import today.unfollow.services.RefreshService;
import today.unfollow.sqli.twitter.DatabaseHelper;

/**
 * Runs each test on the real Application against a temp copy of the Instagram stand-in's sample
 * world, with WorkManager running its work at once, and resets the statics that outlive a test. The
 * test's WorkManager stays in place, so the next Application schedules on it and runs at once too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Stored ids are strings, so the first account's id is kept as a string for comparison with
     * preferences and DAO lookups.
     */
    protected static final String SAM_ID = "1001";
    protected Application app;
    protected File world;

    @Before
    public void setUpWorld() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh copy per test keeps edits made through writeWorld or removeFromList from
        // reaching the next test.
        world = File.createTempFile("world", ".json");
        Files.copy(new File("stubs/world/world.json").toPath(), world.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("instagram.world", world.getAbsolutePath());
        // The Application has scheduled its refresh on the WorkManager in place: that work goes, and
        // the test's WorkManager runs work at once on this thread.
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        // Both executors run work inline, so enqueue and cancel finish before the call returns and
        // tests can assert on the outcome at once.
        Configuration cfg = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManager.getInstance return this instance from now on.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
    }

    @After
    public void tearDownStatics() throws Exception {
        // Glide keeps a process-wide instance tied to the previous Application; tearing it down
        // lets the next test build a new one.
        Glide.tearDown();
        // The open handle is closed before the static is dropped, so no connection outlives the
        // temp world.
        if (DatabaseHelper.database != null && DatabaseHelper.database.isOpen()) {
            DatabaseHelper.database.close();
        }
        DatabaseHelper.database = null;
        // Reflection clears these private singletons, so the next getInstance call builds them
        // again for the next Application.
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        SocialConnectionActivity.instagramClient = null;
        MainBaseActivity.accountListShown = false;
        System.clearProperty("instagram.world");
        world.delete();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (AsyncTasks finish on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 10 seconds. Each pass idles the main looper before testing, so waitFor(()
        // -> true) amounts to a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // A condition that never holds fails the test at the limit instead of hanging it.
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs every IntentService the app has started, as the system would, until none is left. */
    protected void runStartedServices() {
        Intent intent;
        // A handled service may start further services, so the queue is read until it is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected void runService(Intent intent) {
        try {
            // The class is loaded from the intent's component name, so every intent run here must
            // name an explicit class.
            Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            // handleIntent calls onHandleIntent on the calling thread, so the service's work is
            // done when this returns.
            Robolectric.buildIntentService(cls, intent).create().handleIntent();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in through LoginService with a password, as the login screen does. */
    protected void login(String username, String password) {
        Intent intent = new Intent(app, LoginService.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        runService(intent);
        // Idling runs whatever the service posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A manual refresh of one account through RefreshService. */
    protected void refresh(String userId) {
        Intent intent = new Intent(app, RefreshService.class);
        intent.putExtra("userId", userId);
        runService(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SQLiteDatabase db() {
        // Going through DatabaseHelper.getInstance gives the same database the app itself writes.
        return DatabaseHelper.getInstance(app, "ff_instagram_sqli", null, 4).openWritableDatabase();
    }

    protected JsonObject readWorld() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(world.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    protected void writeWorld(JsonObject json) throws Exception {
        Files.write(world.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static JsonObject account(JsonObject json, long pk) {
        for (JsonElement e : json.getAsJsonArray("accounts")) {
            // Accounts are matched on their numeric pk.
            if (e.getAsJsonObject().get("pk").getAsLong() == pk) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + pk);
    }

    /** Removes pk from the list (followers/following) of the account owner, in the world file. */
    protected void removeFromList(long owner, String list, long pk) throws Exception {
        JsonObject json = readWorld();
        JsonArray array = account(json, owner).getAsJsonArray(list);
        for (int i = 0; i < array.size(); i++) {
            // Only the first matching entry is removed, and breaking right away keeps the index
            // shift from skipping entries.
            if (array.get(i).getAsLong() == pk) {
                array.remove(i);
                break;
            }
        }
        // The whole file is rewritten, so the app sees the change the next time it reads the
        // world.
        writeWorld(json);
    }
}
