/*
 * Holds a string array, stored by reference without copying.
 */
package unnamed;

public final class ArgumentList {
    public final String[] values;

    public ArgumentList(String[] values) {
        this.values = values;
    }
}
