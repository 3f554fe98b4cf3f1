// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. jf holds repeated-field helpers, from javanano's
// WireFormatNano.
package com.google.android.gms.c;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class jf {
    public static final long[] b = WireFormatNano.EMPTY_LONG_ARRAY;

    private jf() {
    }

    /**
     * Counts the run of fields with this tag, the one just read included, and leaves the input
     * where it was.
     */
    public static int a(it input, int tag) {
        try {
            return WireFormatNano.getRepeatedFieldArrayLength(input.in, tag);
        } catch (IOException e) {
            throw it.bad(e);
        }
    }
}
