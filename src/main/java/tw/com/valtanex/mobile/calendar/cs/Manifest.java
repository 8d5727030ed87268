/*
 * Declares the package-scoped C2D_MESSAGE permission name as a compile-time constant string.
 */
package tw.com.valtanex.mobile.calendar.cs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="tw.com.valtanex.mobile.calendar.cs.permission.C2D_MESSAGE";
    }
}
