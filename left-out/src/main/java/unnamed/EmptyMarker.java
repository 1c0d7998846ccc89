/*
 * An Event implementation that declares no fields or methods.
 */
package unnamed;

public final class EmptyMarker implements Event {
}
