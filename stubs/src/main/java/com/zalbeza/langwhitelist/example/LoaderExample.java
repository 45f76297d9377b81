/*
 * Runs the mod outside the game. It reads fabric.mod.json from the classpath, or else
 * neoforge.mods.toml, and starts the entrypoints or the matching @Mod class. It then collects the
 * mixin classes named by each mixin config. Finally it builds the game's list in the shape the
 * first handler takes and passes it through every handler in turn.
 */
package com.zalbeza.langwhitelist.example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1077;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Example, not a loader: starts the part whose classes come first on the classpath as its loader
 * would, calls each listed mixin's @Inject handler as Mixin does at the method's return, and
 * prints the language codes that the Language menu would show.
 * Usage: LoaderExample CODE... (the game's language codes)
 */
public final class LoaderExample {
    public static void main(String[] args) throws Exception {
        System.out.println("Language menu: " + String.join(" ", start(args)));
    }

    /** Starts the part, then returns the codes left after its mixins, in order. */
    public static List<String> start(String... codes) throws Exception {
        final ClassLoader loader = LoaderExample.class.getClassLoader();
        final List<String> mixinConfigs = new ArrayList<>();
        final URL fabric = loader.getResource("fabric.mod.json");
        if (fabric != null) {
            final JsonObject mod = JsonParser.parseString(read(fabric)).getAsJsonObject();
            final JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement main : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) newInstance(main.getAsString())).onInitialize();
            }
            for (JsonElement client : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) newInstance(client.getAsString())).onInitializeClient();
            }
            mod.getAsJsonArray("mixins").forEach(config -> mixinConfigs.add(config.getAsString()));
        } else {
            final URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
            final Config mods = TomlFormat.instance().createParser().parse(read(modsToml));
            final String modId = mods.<List<Config>>get("mods").get(0).get("modId");
            final Path classes = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    final String name = classes.relativize(file).toString().replace(".class", "").replace('/', '.');
                    final Class<?> type = Class.forName(name, false, loader);
                    final Mod marker = type.getAnnotation(Mod.class);
                    if (marker != null && marker.value().equals(modId)) {
                        type.getConstructor(ModContainer.class).newInstance(new ModContainer());
                    }
                }
            }
            mods.<List<Config>>get("mixins").forEach(config -> mixinConfigs.add(config.get("config")));
        }

        final List<Class<?>> mixins = new ArrayList<>();
        for (String configName : mixinConfigs) {
            final JsonObject config = JsonParser.parseString(read(loader.getResource(configName))).getAsJsonObject();
            for (String side : List.of("mixins", "client")) {
                if (config.has(side)) {
                    for (JsonElement mixinName : config.getAsJsonArray(side)) {
                        mixins.add(Class.forName(config.get("package").getAsString() + "." + mixinName.getAsString()));
                    }
                }
            }
        }

        final Object languages = apply(mixins, gameLanguages(handler(mixins.get(0)), codes));
        final List<String> shown = new ArrayList<>();
        if (languages instanceof Map<?, ?> map) {
            map.keySet().forEach(code -> shown.add((String) code));
        } else {
            ((Collection<?>) languages).forEach(language -> shown.add(((class_1077) language).getCode()));
        }
        return shown;
    }

    /**
     * Calls each mixin's @Inject handler in order with a CallbackInfoReturnable holding the current
     * language list, and carries on with its return value.
     */
    public static Object apply(List<Class<?>> mixins, Object languages) throws Exception {
        for (Class<?> mixin : mixins) {
            final Method handler = handler(mixin);
            final Inject inject = handler.getAnnotation(Inject.class);
            final CallbackInfoReturnable<Object> cir =
                new CallbackInfoReturnable<>(inject.method()[0], inject.cancellable(), languages);
            // Mixin merges a handler into the target class. Here, each call instead runs on a new
            // instance of the mixin class.
            handler.invoke(mixin.getConstructor().newInstance(), cir);
            languages = cir.getReturnValue();
        }
        return languages;
    }

    private static Method handler(Class<?> mixin) {
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Inject.class)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new IllegalArgumentException(mixin + " has no @Inject handler");
    }

    /** The game's language list in the shape the handler takes: a map from code to language, or a sorted set. */
    private static Object gameLanguages(Method handler, String[] codes) throws Exception {
        final ParameterizedType cir = (ParameterizedType) handler.getGenericParameterTypes()[0];
        final ParameterizedType shape = (ParameterizedType) cir.getActualTypeArguments()[0];
        final Type[] arguments = shape.getActualTypeArguments();
        final Class<?> language = (Class<?>) arguments[arguments.length - 1];
        final Map<String, Object> map = new TreeMap<>();
        for (String code : codes) {
            map.put(code, language.getConstructor(String.class).newInstance(code));
        }
        return shape.getRawType() == Map.class ? map : new TreeSet<>(map.values());
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getConstructor().newInstance();
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
