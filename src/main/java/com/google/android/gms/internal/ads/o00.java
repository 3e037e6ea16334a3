/*
 * Adapts a vx callback: a() casts the incoming object to rj0, then calls the delegate with the
 * stored p00 target and the same map.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class o00 implements vx {
    public final p00 b;
    public final vx a;

    public o00 (p00 target, vx delegate) {
        this.b = target;
        this.a = delegate;
    }

    public static vx b (o00 listener) {
        return listener.a;
    }

    @Override
    public final void a (Object object, Map map) {
        rj0 source = (rj0) object;
        // The delegate never receives the original object, only the stored target. The cast above
        // throws ClassCastException for any object that is not an rj0.
        a.a(b, map);
    }
}
