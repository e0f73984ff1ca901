// Stand-in for android.support.v4.app.ActivityCompat (support library v4). Own code, written from the SDK's
// caller (AliLoginModel): only checkSelfPermission, inherited from the ContextCompat stand-in.
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }
}
