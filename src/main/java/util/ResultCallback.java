package util;

/**
 * Receives the result of an operation (a queue Result, or the object an operation ran against)
 * and answers whether it changed anything.
 */
public interface ResultCallback {
    /**
     * The result's type depends on the caller; true means something changed.
     */
    boolean onResult(Object result);
}
