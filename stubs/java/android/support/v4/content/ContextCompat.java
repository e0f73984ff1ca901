// Stand-in for android.support.v4.content.ContextCompat (support library v4). Own code, written from the
// SDK's caller (AliLoginModel): checkSelfPermission, delegating to the framework's Context.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as the framework answers for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkSelfPermission(permission);
    }
}
