// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. ja holds array equals/hash and the lazy-init lock, from
// javanano's InternalNano (a null array equals an empty one; null entries are skipped).
package com.google.android.gms.c;

import com.google.protobuf.nano.InternalNano;

public final class ja {
    public static final Object b = InternalNano.LAZY_INIT_LOCK;

    private ja() {
    }

    public static boolean a(Object[] x, Object[] y) {
        return InternalNano.equals(x, y);
    }

    public static boolean a(long[] x, long[] y) {
        return InternalNano.equals(x, y);
    }

    public static int a(Object[] x) {
        return InternalNano.hashCode(x);
    }

    public static int a(long[] x) {
        return InternalNano.hashCode(x);
    }
}
