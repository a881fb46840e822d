package unnamed;

/**
 * A new part of a sequence of values, begun after the values put so far.
 */
public class Segment {
}
