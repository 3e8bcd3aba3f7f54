/*
 * Stands in for the maker's shared library (publib): SuperBearException, the library's own
 * checked exception for expected errors.
 */
package tw.com.albert.publib;

/**
 * An expected error, such as input out of range.
 */
public class SuperBearException extends Exception {
    public SuperBearException(String message) {
        super(message);
    }
}
