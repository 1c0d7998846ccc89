/*
 * Binder interface for Custom Tabs callbacks, through which navigation, messaging, resize,
 * relationship-validation and warm-up events are delivered. Every method declares RemoteException
 * because calls can cross process boundaries, and extraCallbackWithResult is the only one that
 * returns a value.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {
    /**
     * Replacing every '$' with '.' yields android.support.customtabs.ICustomTabsCallback, the
     * descriptor under which the interface is identified.
     */
    String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

    void extraCallback(Bundle args, String callbackName) throws RemoteException;

    void onActivityLayoutChanged(Bundle extras) throws RemoteException;

    /**
     * The four edge values come before the state and extras.
     */
    void onActivityResized(int left, int top, int right, int bottom, int state, Bundle extras) throws RemoteException;

    void onMessageChannelReady(Bundle extras) throws RemoteException;

    void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException;

    void onPostMessage(Bundle extras, String message) throws RemoteException;

    void onPostMessageReady(Bundle extras) throws RemoteException;

    void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras) throws RemoteException;

    void onTransactionEvent(int event, int result, Bundle extras) throws RemoteException;

    void onWarmupCompleted(Bundle extras) throws RemoteException;

    Bundle extraCallbackWithResult(Bundle args, String callbackName) throws RemoteException;
}
