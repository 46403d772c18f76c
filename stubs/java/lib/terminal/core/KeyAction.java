package lib.terminal.core;

/**
 * Stand-in for the maker's terminal library (not available here): the action that a hardware key or
 * gesture sends to the terminal, named as the settings store it ("Disabled", "Tab", "Esc", ...).
 */
public final class KeyAction {
    private final String name;

    public KeyAction(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KeyAction && ((KeyAction) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
