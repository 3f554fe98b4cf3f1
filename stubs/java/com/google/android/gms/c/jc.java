// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. jc is the message base.
package com.google.android.gms.c;

public abstract class jc {
    /** Merges the fields read from input into this message and returns it. */
    public abstract jc a(it input);

    /** Writes the fields; a message with none writes nothing. */
    public void a(iu output) throws iv {
    }

    /** Byte size of what a(iu) writes. */
    protected int b() {
        return 0;
    }

    /** Computes the size afresh; a subclass may remember it for d(). */
    public int c() {
        return b();
    }

    /** The size last computed by c(), computing it when none is known. */
    public int d() {
        return c();
    }
}
