package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Tells an emulator from a device by its build properties and by emulator packages that are installed. */
public class EmulatorDetector {
    public static EmulatorDetector instance;
    public static Context appContext;

    public boolean debug;
    public List<String> emulatorPackages = Collections.emptyList();

    public void detect(Function1<Boolean, Unit> onDetected) {
        boolean byBuild = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
        boolean byPackage = false;
        for (String name : emulatorPackages) {
            try {
                appContext.getPackageManager().getPackageInfo(name, 0);
                byPackage = true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        if (debug) Log.d("EmulatorDetector", "build: " + byBuild + ", packages: " + byPackage);
        onDetected.invoke(byBuild || byPackage);
    }
}
