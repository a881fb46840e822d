/*
 * Implements Callback2 without adding any members or behaviour of its own.
 */
package unnamed;

public class NoOpCallback implements Callback2 {
}
