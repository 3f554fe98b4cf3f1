// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. iv is thrown when a write does not fit the buffer.
package com.google.android.gms.c;

import java.io.IOException;

public final class iv extends IOException {
    iv(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
