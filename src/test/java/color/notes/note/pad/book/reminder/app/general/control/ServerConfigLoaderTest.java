/*
 * Runs ServerConfigLoader's config fetch against a ParameterServer on loopback that serves a
 * temporary copy of stubs/server/config.json. setUp resets the loader, the ad id and inspect
 * parsers and the request flag by reflection, and clears preferences. HttpHelper.SERVER_PROPERTY
 * points the app at whichever local server a test starts. The fetch runs in the background, so
 * tests poll either the stored answer or ServerConfigRequest.requesting before checking the values
 * read from it. tearDown stops the server and puts the property back as it was.
 */
package color.notes.note.pad.book.reminder.app.general.control;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.general.ServerConfigs;
import color.notes.note.pad.book.reminder.app.general.ads.AdIdManager;
import color.notes.note.pad.book.reminder.app.general.ads.AdIds;
import color.notes.note.pad.book.reminder.app.general.ads.AdLayoutConfig;
import color.notes.note.pad.book.reminder.app.general.ads.AdSource;
import color.notes.note.pad.book.reminder.app.general.control.model.SCObject;
import color.notes.note.pad.book.reminder.app.general.http.HttpHelper;
import color.notes.note.pad.book.reminder.app.general.inspect.InspectConfigParser;
import color.notes.note.pad.book.reminder.app.general.inspect.InspectParam;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import server.ParameterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The config fetch as the app makes it, against the stand-in parameter server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigLoaderTest {
    /**
     * Settings key for the raw answer; a non-empty value means a fetch was stored.
     */
    private static final String STORED = "LOCAL_SERVER_CONFIG_DATA";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String serverBefore;
    private File configFile;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test in the same process, so each test starts from an
        // empty config and a request flag that is not set; otherwise a new request could be taken
        // as already running.
        setStatic(ServerConfigLoader.class, "instance", null);
        setStatic(ServerConfigLoader.class, "serverConfig", SCObject.create());
        setStatic(AdIdManager.class, "instance", null);
        setStatic(InspectConfigParser.class, "instance", null);
        ((AtomicBoolean) getStatic(ServerConfigRequest.class, "requesting")).set(false);
        TestPrefs.reset();

        // A copy is served so that a test can delete it to make the server fail without touching
        // the stub file.
        configFile = folder.newFile("config.json");
        Files.copy(new File("stubs/server/config.json").toPath(), configFile.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Kept so that tearDown can restore or clear the property.
        serverBefore = System.getProperty(HttpHelper.SERVER_PROPERTY);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        if (serverBefore != null) {
            System.setProperty(HttpHelper.SERVER_PROPERTY, serverBefore);
        } else {
            System.clearProperty(HttpHelper.SERVER_PROPERTY);
        }
    }

    @Test
    public void plainAnswerIsStoredAndRead() throws Exception {
        startServer(false);

        // Creating the loader is enough to start the fetch; awaitStored then polls for its result.
        ServerConfigLoader.getInstance();
        String stored = awaitStored();

        assertEquals(0, new JSONObject(stored).getJSONObject("status").getInt("encrypt"));
        assertServedValuesAreRead();
        // "DE" is the country given to ParameterServer.start, and the loader is expected to save
        // it under SERVER_COUNTRY_CODE.
        assertEquals("DE", SettingsStorage.getString(ApplicationEx.getInstance(), "SERVER_COUNTRY_CODE", ""));
        assertTrue(ServerTimeUtil.lastUpdateST() > 0);
    }

    @Test
    public void encryptedAnswerIsStoredAndReadAgainAtNextStart() throws Exception {
        startServer(true);

        ServerConfigLoader.getInstance();
        String stored = awaitStored();
        assertEquals(1, new JSONObject(stored).getJSONObject("status").getInt("encrypt"));
        // The stored encrypted body must not contain the ad unit text in plain form, yet the
        // values are still read out of it.
        assertFalse(stored.contains("local-main-unit"));
        assertServedValuesAreRead();

        // A new start parses the stored answer and fetches nothing.
        server.stop(0);
        // Only preferences are kept; resetting the statics as setUp does acts as a fresh start,
        // and with no server running the values can only come from the stored answer.
        server = null;
        setStatic(ServerConfigLoader.class, "instance", null);
        setStatic(ServerConfigLoader.class, "serverConfig", SCObject.create());
        setStatic(AdIdManager.class, "instance", null);
        setStatic(InspectConfigParser.class, "instance", null);
        ServerConfigLoader.getInstance();
        assertServedValuesAreRead();
    }

    @Test
    public void failedAnswerLeavesStoredConfig() throws Exception {
        startServer(false);
        ServerConfigLoader.getInstance();
        String stored = awaitStored();
        long fetchTime = SharedPrefsHelper.getLong("CONFIG_UPDATE_LAST_TIME", 0L);
        assertTrue(fetchTime > 0);

        // The server answers 500 without its file; the throttle is lifted so the refresh asks.
        assertTrue(configFile.delete());
        SharedPrefsHelper.putLong("CONFIG_UPDATE_LAST_TIME", 0L);
        ServerConfigLoader.getInstance().tryRefreshServerConfig();
        awaitRequestDone();

        // The stored body is unchanged, and the update time stays at the 0 set above, so a failed
        // answer records no fetch.
        assertEquals(stored, SettingsStorage.getString(ApplicationEx.getInstance(), STORED, ""));
        assertEquals(0L, SharedPrefsHelper.getLong("CONFIG_UPDATE_LAST_TIME", 0L));
        assertServedValuesAreRead();
    }

    @Test
    public void brokenAnswersAreNotStoredAndTheNextRequestStillGoesOut() throws Exception {
        // A page that is not the config (say from a proxy) is neither stored nor timestamped.
        answerWith("<html>Service unavailable</html>", 0);
        ServerConfigLoader.getInstance();
        awaitRequestDone();
        assertEquals("", SettingsStorage.getString(ApplicationEx.getInstance(), STORED, ""));
        assertEquals(0L, SharedPrefsHelper.getLong("CONFIG_UPDATE_LAST_TIME", 0L));

        // A connection that drops in the middle of the body ends the request too.
        answerWith("{\"status\":", 100);
        ServerConfigLoader.getInstance().tryRefreshServerConfig();
        awaitRequestDone();

        // After both failures the update time is still 0, so this refresh to a working server goes
        // out and stores.
        server.stop(0);
        startServer(false);
        ServerConfigLoader.getInstance().tryRefreshServerConfig();
        awaitStored();
        assertServedValuesAreRead();
    }

    /**
     * Every value here comes from config.json; the Facebook id is not in it, so the given fallback
     * "default" comes back.
     */
    private void assertServedValuesAreRead() {
        assertTrue(ServerConfigs.serverConfig().lc_nt_def_on);
        assertTrue(ServerConfigs.adConfig().en_inpec_ad);
        assertEquals("local-main-unit",
                AdIdManager.getInstance().getAdId("MAIN_PAGE", AdSource.AdType.Admob, "default"));
        assertEquals("default",
                AdIdManager.getInstance().getAdId("MAIN_PAGE", AdSource.AdType.Facebook, "default"));
        assertEquals("local-lock-inpec-unit", AdIds.defaultAdmobId("LOCK_SCREEN_INPEC"));

        InspectParam lockInspect = InspectConfigParser.instance().getParam("LOCK_SCREEN_INPEC");
        assertTrue(lockInspect.enable);
        assertEquals(24, lockInspect.delay);
        assertFalse(InspectConfigParser.instance().getParam("CALL_NOTE_INPEC").enable);

        AdLayoutConfig main = AdLayoutConfig.create("MAIN_PAGE");
        assertFalse(main.isTitleClickable());
        assertFalse(main.inMediaRatio());
        assertTrue(main.isCtaClickable());
        assertTrue(AdLayoutConfig.create("LOCK_SCREEN").isTitleClickable());
    }

    private void startServer(boolean encrypt) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the URL.
        server = ParameterServer.start(0, configFile, encrypt, "DE");
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Answers 200 with the body, announcing its length plus extra bytes (0: chunked, complete). */
    private void answerWith(final String body, final int extra) throws Exception {
        if (server != null) {
            server.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /api.php is answered.
        server.createContext("/api.php", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // HttpServer takes length 0 as chunked and a positive length as fixed: a 10-byte body
            // with extra 100 is announced as 110 bytes.
            exchange.sendResponseHeaders(200, extra == 0 ? 0 : bytes.length + extra);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String awaitStored() throws InterruptedException {
        // At most 1000 polls 10 ms apart, about 10 s, before the test fails.
        for (int i = 0; i < 1000; i++) {
            String stored = SettingsStorage.getString(ApplicationEx.getInstance(), STORED, "");
            if (!stored.isEmpty()) {
                return stored;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no config stored");
    }

    /**
     * Waits for the request to start and end (a missed start costs only the wait).
     */
    private static void awaitRequestDone() throws Exception {
        AtomicBoolean requesting = (AtomicBoolean) getStatic(ServerConfigRequest.class, "requesting");
        // The first loop waits up to about 3 s for the flag to be set; the second waits up to
        // about 10 s for it to clear.
        for (int i = 0; i < 3000 && !requesting.get(); i++) {
            Thread.sleep(1);
        }
        for (int i = 0; i < 1000 && requesting.get(); i++) {
            Thread.sleep(10);
        }
        assertFalse(requesting.get());
    }

    /**
     * Reads a private static field by reflection.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a private static field by reflection, so the tests can reset singletons between runs.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
