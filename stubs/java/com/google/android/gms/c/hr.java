// Stand-in: a Play services message held in an hu array, whose fields are not known here; like
// the others of its kind it keeps every field it reads as is (see OpaqueMessage).
package com.google.android.gms.c;

import com.google.protobuf.nano.InternalNano;

public final class hr extends OpaqueMessage<hr> {
    private static volatile hr[] emptyArray;

    public static hr[] emptyArray() {
        if (emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArray == null) {
                    emptyArray = new hr[0];
                }
            }
        }
        return emptyArray;
    }
}
