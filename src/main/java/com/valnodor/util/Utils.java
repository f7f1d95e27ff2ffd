/*
 * Tells whether the com.whatsapp package is installed by asking the package manager for its info.
 */
package com.valnodor.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    public boolean isWhatsAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
