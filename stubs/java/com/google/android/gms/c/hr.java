// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. hr is a message held in an hu array; like the
// others of its kind it keeps every field it reads as is (in iw.H), so writing it back gives the same bytes.
package com.google.android.gms.c;

public final class hr extends iw<hr> {
    private static volatile hr[] J;

    public static hr[] a() {
        if (J == null) {
            synchronized (ja.b) {
                if (J == null) {
                    J = new hr[0];
                }
            }
        }
        return J;
    }
}
