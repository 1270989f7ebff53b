package de.renritia.widget.scrollable;

/**
 * Events a scrollable list reports to its {@link ScrollViewCallbacks}.
 */
public final class ScrollEvents {

    /**
     * Direction of the last drag when the finger is lifted: UP when the content moved up (the list
     * was scrolled towards its end), DOWN when it moved down, STOP when it did not move.
     */
    public enum ScrollDirection {
        STOP, UP, DOWN
    }

    private ScrollEvents() {
    }
}
