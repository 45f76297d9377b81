/*
 * Checks the variant whose mixins take a sorted set of language entries instead of a map. Each
 * test clears LangWhitelistConfig's static loaded flag by reflection and points game.dir at a
 * fresh temp folder. It then either starts the mod through LoaderExample or loads the config
 * itself and hands one mixin at a time a set.
 */
package com.zalbeza.langwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zalbeza.langwhitelist.example.LoaderExample;
import com.zalbeza.langwhitelist.mixin.LanguageManagerMixin;
import com.zalbeza.langwhitelist.mixin.client.ExampleClientMixin;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.class_1077;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LangWhitelistClientTest {
    private static final String[] GAME = {"de_de", "en_us", "fr_fr", "ja_jp", "ru_ru"};

    @TempDir
    Path gameDir;

    @BeforeEach
    void newSession() throws Exception {
        System.setProperty("game.dir", gameDir.toString());
        final Field loaded = LangWhitelistConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
    }

    @Test
    void startLoadsTheDefaultConfigAndFiltersTheSet() throws Exception {
        assertEquals(List.of("en_us", "ru_ru"), LoaderExample.start(GAME));
        assertEquals("allowed_languages = [\"en_us\", \"ru_ru\"]",
            Files.readAllLines(gameDir.resolve("config/langwhitelist-client.toml")).get(4));
    }

    @Test
    void eachMixinKeepsTheSetsOrderOrTheOriginalSetWhenNoneMatch() throws Exception {
        // A reverse-ordered set shows that the result keeps the given set's order (ru_ru, en_us,
        // de_de) rather than the config's de_de-first order.
        final SortedSet<class_1077> game = new TreeSet<>(Comparator.reverseOrder());
        for (String code : GAME) {
            game.add(new class_1077(code));
        }
        final Path toml = gameDir.resolve("config/langwhitelist-client.toml");
        Files.createDirectories(toml.getParent());
        for (Class<?> mixin : List.of(ExampleClientMixin.class, LanguageManagerMixin.class)) {
            newSession();
            Files.writeString(toml, "allowed_languages = [\"de_de\", \"RU_RU\", \"en_us\"]");
            // Loads the file just written; newSession only cleared the flag, so without this call
            // the handler could not see the new list.
            LangWhitelistConfig.ensureLoaded();
            final Collection<?> shown = (Collection<?>) LoaderExample.apply(List.of(mixin), game);
            assertEquals(List.of("ru_ru", "en_us", "de_de"),
                shown.stream().map(language -> ((class_1077) language).getCode()).toList(), mixin.getName());
            newSession();
            Files.writeString(toml, "allowed_languages = [\"xx_yy\"]");
            LangWhitelistConfig.ensureLoaded();
            // With no matching code, the handler hands back the same set object, not a filtered
            // copy.
            assertSame(game, LoaderExample.apply(List.of(mixin), game), mixin.getName());
        }
    }
}
