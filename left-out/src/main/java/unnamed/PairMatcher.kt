package unnamed

/**
 * Matches a pair of [ValueKey]s.
 */
public interface PairMatcher {
    /**
     * Expected value for [first] parameter in [match] function.
     */
    public fun expectedFirst(): Any?

    /**
     * Expected value for [second] parameter in [match] function.
     */
    public fun expectedSecond(): Any?

    /**
     * Returns true if the [first] element is equal to [expectedFirst]
     * and [second] element is equal to [expectedSecond].
     */
    public fun match(first: ValueKey, second: ValueKey): Boolean =
        first == expectedFirst() && second == expectedSecond()
}
