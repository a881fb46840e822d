/*
 * Callback reporting a flag's value, typed only as Object.
 */
package unnamed;

/**
 * Gives the current value of one flag.
 */
public interface FlagSupplier {
    Object getValue();
}
