/*
 * Class loader that answers requests for the legacy name
 * com.google.android.gms.iid.MessengerCompat with sz9.class. It logs the substitution at debug
 * level, and every other name goes to the parent loader.
 */
package unnamed;

import android.util.Log;

public final class MessengerCompatClassLoader extends ClassLoader {

    // Redirects the legacy MessengerCompat class to its renamed replacement.
    @Override
    public final Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // A null name fails the first equals check, so it reaches the explicit null test and is
        // delegated to super.
        if (!"com.google.android.gms.iid.MessengerCompat".equals(className)) {
            if (className == null) {
                return super.loadClass(className, resolve);
            }
            if (!className.equals("com.google.android.gms.iid.MessengerCompat")) {
                return super.loadClass(className, resolve);
            }
        }
        // Level 3 is Log.DEBUG, so the message appears only when debug logging is enabled for the
        // tag.
        if (Log.isLoggable("CloudMessengerCompat", 3)) {
            Log.d("CloudMessengerCompat", "Using renamed FirebaseIidMessengerCompat class");
        }
        return sz9.class;
    }
}
