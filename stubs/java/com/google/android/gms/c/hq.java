// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. hq is a message held in an hu array; it keeps every
// field it reads as is (in H), so writing it back gives the same bytes.
package com.google.android.gms.c;

public final class hq extends iw<hq> {
    private static volatile hq[] J;

    public static hq[] a() {
        if (J == null) {
            synchronized (ja.b) {
                if (J == null) {
                    J = new hq[0];
                }
            }
        }
        return J;
    }

    @Override
    public final jc a(it input) {
        while (true) {
            int tag = input.a();
            if (tag == 0 || !super.a(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof hq)) {
            return false;
        }
        hq other = (hq) o;
        if (H != null && !H.b()) {
            return H.equals(other.H);
        }
        return other.H == null || other.H.b();
    }

    @Override
    public final int hashCode() {
        return (getClass().getName().hashCode() + 527) * 31 + (H != null && !H.b() ? H.hashCode() : 0);
    }
}
