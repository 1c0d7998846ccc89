// Stand-in for Flutter's FlutterMain: where the Dart bundle would be (none is shipped).
package io.flutter.view;

public class FlutterMain {
    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
