/*
 * Supplies a new ol1 built from three fixed integers on each b() call.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements f24 {
    public static ll1 a() {
        return kl1.a();
    }

    @Override
    public final Object b() {
        return new ol1(17, 18, 1006);
    }
}
