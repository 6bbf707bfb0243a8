// Stand-in for androidx.core.content.ContextCompat (AndroidX core, served only from Google's Maven repository).
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
