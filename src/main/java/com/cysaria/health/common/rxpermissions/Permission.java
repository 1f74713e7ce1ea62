/*
 * Immutable result of one permission request: the permission name, whether it was granted, and the
 * rationale flag. Value equality and hashing cover all three fields, so results can be compared or
 * stored in hash collections.
 */
package com.cysaria.health.common.rxpermissions;

/**
 * 该类表示单个Permission权限的请求结果
 */
public class Permission {
    /**
     * 权限名 例如：Manifest.permission.ACCESS_FINE_LOCATION
     */
    public final String name;

    /**
     * 权限是否已授权
     */
    public final boolean granted;

    /**
     * 权限授权是否已拒绝
     *
     * @see ActivityCompat#shouldShowRequestPermissionRationale(Activity, String)
     */
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * The rationale flag defaults to false.
     */
    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // Permission.
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        return granted == that.granted
                && shouldShowRequestPermissionRationale == that.shouldShowRequestPermissionRationale
                && name.equals(that.name);

    }

    @Override
    public int hashCode() {
        // Hash built from the same three fields equals uses; for example granted true and
        // rationale false give 961 × name.hashCode() + 31.
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
