// Stand-in for Flutter's ActivityPluginBinding: the activity that shows the engine.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
