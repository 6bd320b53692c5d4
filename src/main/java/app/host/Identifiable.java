/*
 * Contract for objects that can report a string identifier.
 */
package app.host;

public interface Identifiable {
    String getId();
}
