package color.notes.note.pad.book.reminder.app.utils;

import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigManager;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Translation with the credentials of the server config's trt_cfg, through the services'
 * stand-ins (apertium has English-Spanish only).
 */
@RunWith(RobolectricTestRunner.class)
public class TranslatorClientTest {
    public static final String GOOGLE_CFG = "{\"st\":2,\"ggcfg\":[\"service_account\",\"notes\",\"k1\","
            + "\"-----BEGIN PRIVATE KEY-----\",\"t@notes.iam\",\"1\",\"a\",\"t\",\"c\",\"x\"]}";

    /** Stores a server config with this trt_cfg, as a fetched one is kept, and has it read anew. */
    public static void useTranslateConfig(String trtCfg) throws Exception {
        SettingsStorage.putString(RuntimeEnvironment.getApplication(), "LOCAL_SERVER_CONFIG_DATA",
                "{\"status\":{},\"data\":{\"trt_cfg\":" + trtCfg + "}}");
        for (Class<?> loader : Arrays.asList(ServerConfigLoader.class, ServerConfigManager.class)) {
            Field instance = loader.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void googleTranslatesToSpanishAndAPairItLacksGivesNothing() throws Exception {
        useTranslateConfig(GOOGLE_CFG);
        List<String> lines = Arrays.asList("Good morning", "Buy fresh milk");

        assertEquals(Arrays.asList("Buenos días", "Compra leche fresca"),
                new TranslatorClient.TranslatorBuilder().build().translate(lines, "es"));
        assertEquals(Collections.emptyList(), new TranslatorClient.TranslatorBuilder().build().translate(lines, "zh"));
    }

    @Test
    public void awsTranslatesToSpanishAndAPairItLacksGivesNothing() throws Exception {
        useTranslateConfig("{\"st\":1,\"awid\":\"id\",\"awsk\":\"secret\"}");
        AwsTranslator translator = new AwsTranslator.AwsTranslatorBuilder().build();

        assertEquals("El gato negro", translator.translate("The black cat", "en", "es"));
        assertNull(translator.translate("The black cat", "en", "zh"));
    }
}
