/*
 * ScaleStrategy that gives the same scale for any input; its equality, hash and string form are
 * all fixed to the value 1.0.
 */
package unnamed;

public final class FixedScale implements ScaleStrategy {

    @Override
    public final long computeScale(long j, long j2) {
        // Both size arguments are ignored, and 1.0 is passed as both values.
        return androidx.compose.ui.layout.a.a(1.0F, 1.0F);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FixedScale)) {
            return false;
        }
        return Float.compare(1.0F, 1.0F) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(1.0F);
    }

    @Override
    public final String toString() {
        return "FixedScale(value=1.0)";
    }
}
