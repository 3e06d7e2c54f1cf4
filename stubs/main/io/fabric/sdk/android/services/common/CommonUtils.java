// Stand-in for Fabric's CommonUtils, which no registry serves: only the member this project calls.
package io.fabric.sdk.android.services.common;

public class CommonUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
