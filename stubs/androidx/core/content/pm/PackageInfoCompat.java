// Stand-in for androidx.core's PackageInfoCompat.
package androidx.core.content.pm;

import android.content.pm.PackageInfo;

public final class PackageInfoCompat {
    public static long getLongVersionCode(PackageInfo info) {
        // This needs API 28 here, while the library reads versionCode below it.
        return info.getLongVersionCode();
    }
}
