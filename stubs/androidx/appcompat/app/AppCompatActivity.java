// Stand-in for androidx.appcompat's AppCompatActivity (no AppCompat delegate, themes or action bar).
package androidx.appcompat.app;

import androidx.activity.ComponentActivity;

public class AppCompatActivity extends ComponentActivity {
}
