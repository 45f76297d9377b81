package net.minecraft.client.resources.language;

/** Stand-in for the game's language entry (Mojang names). */
public record LanguageInfo(String name) {
}
