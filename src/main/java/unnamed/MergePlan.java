/*
 * All fields are final. maxSegments and destPath come from the caller, batchSize is always 10, and
 * sources is a fixed-size list backed by the varargs array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * How indexes are merged into one: the target, the sources, how many sources are added between
 * merges and how many segments each merge leaves.
 */
public class MergePlan {

    public final int maxSegments;
    public final int batchSize = 10;
    public final String destPath;
    public final List<String> sources;

    public MergePlan(int maxSegments, String destPath, String... sources) {
        this.maxSegments = maxSegments;
        this.destPath = destPath;
        this.sources = Arrays.asList(sources);
    }
}
