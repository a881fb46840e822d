/*
 * A stateless one-value enum used as a function, building a SeriesOwner from a link's series id
 * and owner id.
 */
package unnamed;

import java.util.function.Function;

/**
 * Turns a series-owner pair of the sync answer into its library row.
 */
public enum SeriesKeyMapper implements Function<OwnerSyncData.SeriesLink, SeriesOwner> {
    INSTANCE;

    @Override
    public SeriesOwner apply(OwnerSyncData.SeriesLink link) {
        return new SeriesOwner(link.seriesId, link.ownerId);
    }
}
