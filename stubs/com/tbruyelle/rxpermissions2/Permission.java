// A stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2), which is not served: the
// outcome of one runtime permission request.
package com.tbruyelle.rxpermissions2;

/**
 * Compares by identity here; RxPermissions' Permission compares its fields.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /** True when the user denied it without ticking "don't ask again". */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
