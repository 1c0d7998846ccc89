/*
 * Single-method interface that derives an int from any object.
 */
package unnamed;

public interface IntExtractor {
    int extract(Object migration);
}
