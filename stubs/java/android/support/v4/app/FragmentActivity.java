// Stand-in for android.support.v4.app.FragmentActivity (support library v4). Own code: the framework Activity
// under the support name; the SDK's activities that extend it use the framework getFragmentManager().
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
