// Stand-in for the JPush SDK (cn.jpush.android.api). The real SDK is not served by any registry
// here, so this class keeps only what LoginActivity calls.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Push alias: kept in the app's "jpush" preferences under "alias" instead of being sent to JPush.
 */
public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        Log.i("JPush", "setAlias sequence=" + sequence + " alias=" + alias);
    }
}
