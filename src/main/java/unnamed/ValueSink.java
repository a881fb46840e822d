/*
 * Consumer for a stream of int values, fed one value per put call.
 */
package unnamed;

/**
 * Takes int values one after another.
 */
public interface ValueSink {
    void put(int value);
}
