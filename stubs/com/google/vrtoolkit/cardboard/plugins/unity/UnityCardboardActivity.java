// Stand-in for the Cardboard SDK's Unity activity, which is not rebuilt here: a plain Activity.
package com.google.vrtoolkit.cardboard.plugins.unity;

import android.app.Activity;

public class UnityCardboardActivity extends Activity {
}
