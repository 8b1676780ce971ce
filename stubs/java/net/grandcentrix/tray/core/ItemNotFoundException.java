// Stand-in for Tray's ItemNotFoundException (not served): thrown when a key has no stored value.
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
