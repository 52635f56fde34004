/*
 * Reports whether a package is both installed and enabled: it returns the enabled flag of the
 * package's ApplicationInfo, and false when the name is not found.
 */
package com.pellenex.writingprompts;

import android.content.pm.PackageManager;

public class CheckIfAppIsIntalled {
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
