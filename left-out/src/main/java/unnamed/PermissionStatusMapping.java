/*
 * Maps AuthorizationStatus ordinals to switch case numbers: Denied 1, Authorized 2, Limited 3, all
 * others 0. Each entry is guarded, so a constant missing at runtime stays 0.
 */
package unnamed;

public abstract class PermissionStatusMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[AuthorizationStatus.values().length];
        try {
            mapping[AuthorizationStatus.Denied.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AuthorizationStatus.Authorized.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AuthorizationStatus.Limited.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
