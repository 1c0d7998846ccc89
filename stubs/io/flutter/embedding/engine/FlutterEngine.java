// Stand-in for the Flutter engine (a host program, not rebuilt): no Dart VM or rendering; it holds the
// channel messenger, the navigation channel and the plugin registry.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final FlutterEngineConnectionRegistry pluginRegistry;

    public FlutterEngine(Context context) {
        this(context, null);
    }

    /**
     * dartVmArgs is ignored, as no Dart VM starts.
     */
    public FlutterEngine(Context context, String[] dartVmArgs) {
        Context appContext = context.getApplicationContext();
        pluginRegistry = new FlutterEngineConnectionRegistry(appContext == null ? context : appContext, this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return pluginRegistry;
    }

    /**
     * Only detaches and removes plugins; the real destroy also shuts down the Dart executor and
     * native engine.
     */
    public void destroy() {
        pluginRegistry.detachFromActivity();
        pluginRegistry.removeAll();
    }
}
