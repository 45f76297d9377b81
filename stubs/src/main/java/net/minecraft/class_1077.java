package net.minecraft;

/** Stand-in for the game's language entry (intermediary names), ordered by code as the game's sorted set needs. */
public record class_1077(String code) implements Comparable<class_1077> {
    public String getCode() {
        return code;
    }

    @Override
    public int compareTo(class_1077 other) {
        return code.compareTo(other.code);
    }
}
