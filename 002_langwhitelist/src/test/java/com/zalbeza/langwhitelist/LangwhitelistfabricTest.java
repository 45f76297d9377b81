/*
 * Checks the Fabric side's loading rules. newSession points game.dir at a fresh temp folder and
 * clears LangWhitelistConfig's private static loaded flag, which mimics a game restart. Each test
 * then writes a TOML or legacy JSON file and checks either the codes LoaderExample.start leaves or
 * what a single mixin returns. The config is read once per session, so any test that changes the
 * file mid-test must call newSession before the next start.
 */
package com.zalbeza.langwhitelist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zalbeza.langwhitelist.example.LoaderExample;
import com.zalbeza.langwhitelist.mixin.client.ExampleClientMixin;
import com.zalbeza.langwhitelist.mixin.client.LanguageManagerMixin;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_1077;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LangwhitelistfabricTest {
    private static final String[] GAME = {"de_de", "en_us", "fr_fr", "ja_jp", "ru_ru"};
    /**
     * The line the default file must hold at index 4, its fifth line, below the header lines.
     */
    private static final String DEFAULT_LINE = "allowed_languages = [\"en_us\", \"ru_ru\"]";

    @TempDir
    Path gameDir;
    private Path toml;

    @BeforeEach
    void newSession() throws Exception {
        System.setProperty("game.dir", gameDir.toString());
        toml = gameDir.resolve("config/langwhitelist-client.toml");
        Files.createDirectories(toml.getParent());
        // Uses reflection on a private static boolean, so renaming that field makes every test
        // fail here with NoSuchFieldException.
        final Field loaded = LangWhitelistConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
    }

    private List<String> menuWith(String toml) throws Exception {
        Files.writeString(this.toml, toml);
        return LoaderExample.start(GAME);
    }

    @Test
    void writesTheDefaultForAMissingOrBlankFileAndLoadsItOnce() throws Exception {
        assertEquals(List.of("en_us", "ru_ru"), LoaderExample.start(GAME));
        assertEquals(DEFAULT_LINE, Files.readAllLines(toml).get(4));
        // Loaded once a session: an edit shows only after a restart.
        assertEquals(List.of("en_us", "ru_ru"), menuWith("allowed_languages = [\"de_de\"]"));
        newSession();
        // A file of only whitespace counts as missing: the default comes back both in the menu and
        // in the file.
        assertEquals(List.of("en_us", "ru_ru"), menuWith("  \n"));
        assertEquals(DEFAULT_LINE, Files.readAllLines(toml).get(4));
    }

    @Test
    void keepsAFileThatIsNotUtf8() throws Exception {
        // ü in ISO-8859-1 is not valid UTF-8. Only the bytes are compared, so the file must come
        // out unchanged whatever the menu shows.
        final byte[] latin1 = "#f\u00fcr das Men\u00fc\nallowed_languages = [\"de_de\"]\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(toml, latin1);
        LoaderExample.start(GAME);
        assertArrayEquals(latin1, Files.readAllBytes(toml));
    }

    @Test
    void migratesTheOldJsonListWhenNoTomlExists() throws Exception {
        final Path json = gameDir.resolve("config/langwhitelistfabric.json");
        // Legacy entries are trimmed and lower-cased, and empty ones are dropped: " DE_de "
        // becomes de_de. The result is then written as the new TOML's list.
        Files.writeString(json, "{\"allowed_languages\": [\" DE_de \", \"\", \"ja_jp\"]}");
        assertEquals(List.of("de_de", "ja_jp"), LoaderExample.start(GAME));
        assertEquals("allowed_languages = [\"de_de\", \"ja_jp\"]", Files.readAllLines(toml).get(4));

        Files.delete(toml);
        // An empty legacy list is not carried over: with no TOML present, the two default codes
        // apply rather than the whole menu.
        Files.writeString(json, "{\"allowed_languages\": []}");
        newSession();
        assertEquals(List.of("en_us", "ru_ru"), LoaderExample.start(GAME));
    }

    @Test
    void readsArraysOverSeveralLinesWithEitherQuote() throws Exception {
        assertEquals(List.of("en_us", "ja_jp"), menuWith("allowed_languages = [\n  ' EN_us',\n  \"ja_jp\"\n]\n"));
    }

    @Test
    void emptyMissingUnquotedOrWildcardListsDoNotFilter() throws Exception {
        // The cases are an empty list, a missing key, bare words that are not TOML strings, and
        // "All" beside a real code. Each needs its own session because the config loads once, and
        // each must keep all five codes.
        for (String toml : List.of("allowed_languages = []", "other = [\"en_us\"]", "allowed_languages = [en_us]",
                "allowed_languages = [\"de_de\", \"All\"]")) {
            newSession();
            assertEquals(List.of(GAME), menuWith(toml), toml);
        }
    }

    @Test
    void eachMixinKeepsTheAllowedCodesOrTheOriginalMapWhenNoneMatch() throws Exception {
        final Map<String, class_1077> game = new TreeMap<>();
        for (String code : GAME) {
            game.put(code, new class_1077(code));
        }
        for (Class<?> mixin : List.of(ExampleClientMixin.class, LanguageManagerMixin.class)) {
            newSession();
            // Nothing else loads the config before apply, so the two different results below show
            // that the handler reads the file itself.
            Files.writeString(toml, "allowed_languages = [\"ja_jp\", \"DE_DE\"]");
            // The keys come out in the TreeMap's code order, not the config's ja_jp-first order.
            assertEquals(List.of("de_de", "ja_jp"),
                List.copyOf(((Map<?, ?>) LoaderExample.apply(List.of(mixin), game)).keySet()), mixin.getName());
            newSession();
            Files.writeString(toml, "allowed_languages = [\"xx_yy\"]");
            // assertSame shows that when no code matches, the handler returns the very map it was
            // given, not a copy.
            assertSame(game, LoaderExample.apply(List.of(mixin), game), mixin.getName());
        }
    }
}
