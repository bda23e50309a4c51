/*
 * Exposes a single custom permission name as a string constant for other code.
 */
package com.velrelor.app.velrelor;

public final class Manifest {
    public static final class permission {
        public static final String velrelor = "getui.permission.GetuiService.com.velrelor.app.velrelor";
    }
}
