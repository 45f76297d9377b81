/*
 * Builder gathers the values and build returns the spec. load must run before any value's get,
 * which otherwise throws. An existing file is only parsed, never rewritten.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for NeoForge's config spec, read and written as TOML through night-config. A missing
 * file is written with each value's comment and default; a value that is missing or not a list
 * reads as its default, and list elements that fail the validator are dropped.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedConfig config;

    public void load(Path file) {
        if (Files.notExists(file)) {
            final CommentedConfig defaults = TomlFormat.newConfig();
            for (ConfigValue<?> value : values) {
                defaults.set(value.path, value.defaultValue);
                defaults.setComment(value.path, value.comment);
            }
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            TomlFormat.instance().createWriter().write(defaults, file, WritingMode.REPLACE);
        }
        config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private String[] comment = {};

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
            String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            ConfigValue<List<? extends T>> value =
                new ConfigValue<>(spec, path, String.join("\n", comment), defaultValue, elementValidator);
            spec.values.add(value);
            comment = new String[0];
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> elementValidator;

        ConfigValue(ModConfigSpec spec, String path, String comment, T defaultValue, Predicate<Object> elementValidator) {
            this.spec = spec;
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.elementValidator = elementValidator;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (spec.config == null) {
                throw new IllegalStateException("Config " + path + " is read before it is loaded");
            }
            final Object value = spec.config.get(path);
            return value instanceof List<?> list ? (T) list.stream().filter(elementValidator).toList() : defaultValue;
        }
    }
}
