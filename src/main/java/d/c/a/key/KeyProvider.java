/*
 * Abstraction that supplies a key string through getKey.
 */
package d.c.a.key;

public interface KeyProvider {
    String getKey();
}
