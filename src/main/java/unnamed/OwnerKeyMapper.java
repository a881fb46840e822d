/*
 * Single-instance enum function that builds a SeriesOwnerOM from an owner's id and name and takes
 * nothing else from it.
 */
package unnamed;

import java.util.function.Function;

/**
 * Turns an owner of the sync answer into its library row.
 */
public enum OwnerKeyMapper implements Function<OwnerSyncData.Owner, SeriesOwnerOM> {
    INSTANCE;

    @Override
    public SeriesOwnerOM apply(OwnerSyncData.Owner owner) {
        return new SeriesOwnerOM(owner.id, owner.name);
    }
}
