package net.minecraft;

/** Stand-in for the game's language manager (intermediary names); the mixins only name it. */
public class class_1076 {
}
