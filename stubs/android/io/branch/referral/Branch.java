// Stand-in for the Branch SDK (Branch is not served here): its start call does nothing.
package io.branch.referral;

import android.content.Context;

public class Branch {
    private static final Branch INSTANCE = new Branch();

    public static Branch getAutoInstance(Context context) {
        return INSTANCE;
    }
}
