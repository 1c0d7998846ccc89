/*
 * Mutable holder pairing a ValueKind with an untyped value.
 */
package unnamed;

public final class ValueHolder {
    public ValueKind type;
    public Object value;
}
