package com.dormefen.android.apps.util;

/**
 * Thrown when resources that belong together (for example parallel arrays) do not match.
 */
public class InvalidResourceException extends Exception {

    public InvalidResourceException(String message) {
        super(message);
    }
}
