/*
 * Checks the language filter end to end. Each test points game.dir at a fresh temp folder and may
 * write a one-line TOML there. It then starts the mod through LoaderExample with four game codes
 * and compares the codes the Language menu keeps. This class never resets LangWhitelistConfig, so
 * the first test's null check depends on running before any other start.
 */
package com.zalbeza.langwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbeza.langwhitelist.example.LoaderExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LangWhitelistModTest {
    private static final String[] GAME = {"de_de", "en_us", "fr_fr", "ru_ru"};

    @TempDir
    Path gameDir;

    @BeforeEach
    void useGameDir() {
        System.setProperty("game.dir", gameDir.toString());
    }

    private List<String> menuWith(String allowed) throws Exception {
        final Path file = gameDir.resolve("config/langwhitelist-client.toml");
        Files.createDirectories(file.getParent());
        // The file exists before start, so the mod reads this list instead of writing its default;
        // the next test shows the default case.
        Files.writeString(file, "allowed_languages = " + allowed + "\n");
        return LoaderExample.start(GAME);
    }

    @Test
    @Order(1)
    void showsAllBeforeLoadingAndForEmptyBlankOrWildcardLists() throws Exception {
        assertNull(LangWhitelistConfig.allowedSetOrNull());
        // The four cases are an empty list, one blank entry, "*" beside a real code, and "ALL" in
        // capitals beside a real code. Each must keep the whole menu and also leave the allowed
        // set null.
        for (String allowed : List.of("[]", "[\" \"]", "[\"en_us\", \"*\"]", "[\"ALL\", \"ru_ru\"]")) {
            assertEquals(List.of(GAME), menuWith(allowed), allowed);
            assertNull(LangWhitelistConfig.allowedSetOrNull(), allowed);
        }
    }

    @Test
    void firstStartWritesTheCommentedDefaultAndFiltersByIt() throws Exception {
        assertEquals(List.of("en_us", "ru_ru"), LoaderExample.start(GAME));
        final String written = Files.readString(gameDir.resolve("config/langwhitelist-client.toml"));
        assertTrue(written.contains("#Empty list = show all languages."), written);
        assertTrue(written.contains("allowed_languages = [\"en_us\", \"ru_ru\"]"), written);
    }

    @Test
    void filtersCaseInsensitivelyAndSkipsBlankEntries() throws Exception {
        // The result follows the game's order, not the config's: de_de comes first even though it
        // is listed last, and the blank entry is dropped.
        assertEquals(List.of("de_de", "en_us"), menuWith("[\"EN_US\", \" \", \"de_de\"]"));
    }

    @Test
    void anUnknownCodeShowsAllAndWarnsOnce() throws Exception {
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush sends each warning into the buffer at once; the finally block restores stderr
        // even when an assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals(List.of(GAME), menuWith("[\"en_us\", \"xx_yy\"]"));
            assertEquals(List.of(GAME), LoaderExample.start(GAME));
        } finally {
            System.setErr(err);
        }
        // Counts the warnings over both starts: one occurrence splits the log into two pieces,
        // giving 1. The -1 limit keeps a trailing empty piece when the phrase ends the log.
        assertEquals(1, log.toString().split("Unknown language code", -1).length - 1, log.toString());
    }
}
