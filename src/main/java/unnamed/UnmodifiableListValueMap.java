/*
 * Field map keyed by field types whose makeImmutable, on its first call, replaces each repeated
 * field's list value with an unmodifiable view before the superclass freezes the map.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class UnmodifiableListValueMap extends FieldMap<FieldDescriptor.FieldType, Object> {
    public UnmodifiableListValueMap(int initialCapacity) {
        super(initialCapacity, null);
    }

    // Wraps the list values of repeated keys as unmodifiable before the map is frozen.
    @Override
    public void makeImmutable() {
        // Skipped once the map is already immutable, so values are not wrapped again. Both the
        // indexed entries and the remaining entries are walked. A repeated key whose value is not
        // a List fails the cast.
        if (!this.immutable) {
            for (int i = 0; i < indexedEntryCount(); i++) {
                Map.Entry<FieldDescriptor.FieldType, Object> entry = indexedEntryAt(i);
                if (entry.getKey().isRepeated()) {
                    entry.setValue(Collections.unmodifiableList((List) entry.getValue()));
                }
            }
            for (Map.Entry<FieldDescriptor.FieldType, Object> entry : remainingEntries()) {
                if (entry.getKey().isRepeated()) {
                    entry.setValue(Collections.unmodifiableList((List) entry.getValue()));
                }
            }
        }
        super.makeImmutable();
    }
}
