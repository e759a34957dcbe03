package androidx.appcompat.app;

import android.app.Activity;

/** Stand-in for androidx.appcompat's AppCompatActivity (its resources do not build here): a plain Activity. */
public class AppCompatActivity extends Activity {
}
