package fr.dalvonia.com.nineoldandroids.utils;

/**
 * Thrown when a requested property cannot be found.
 */
public class NoSuchPropertyException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public NoSuchPropertyException(final String str) {
        super(str);
    }
}
