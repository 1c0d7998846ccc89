// Stand-in for androidx.core's ContextCompat: the members the app calls, handed on to the platform.
package androidx.core.content;

import android.content.Context;
import android.os.Process;
import java.io.File;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static File getNoBackupFilesDir(Context context) {
        return context.getNoBackupFilesDir();
    }
}
