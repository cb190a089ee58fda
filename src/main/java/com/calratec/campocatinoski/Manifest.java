/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.calratec.campocatinoski;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calratec.campocatinoski.permission.C2D_MESSAGE";
    }
}
