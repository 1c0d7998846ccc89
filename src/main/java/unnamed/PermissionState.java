package unnamed;

import androidx.annotation.NonNull;

/**
 * Represents whether a permission is granted or denied.
 */
public enum PermissionState {
    /** Permission has been granted.  */
    @NonNull
    GRANTED,
    /** Permission has been denied.  */
    @NonNull
    DENIED
}
