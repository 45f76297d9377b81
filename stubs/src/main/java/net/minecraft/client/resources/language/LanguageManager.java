package net.minecraft.client.resources.language;

/** Stand-in for the game's language manager (Mojang names); the mixin only names it. */
public class LanguageManager {
}
