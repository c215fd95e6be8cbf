/*
 * Declares an empty class with no fields or methods.
 */
package i2l.app.fandom.common;

public class FileCacheManager {
}
