// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. it is the coded input, over javanano's
// CodedInputByteBufferNano. Malformed input throws IllegalArgumentException.
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

public final class it {
    final CodedInputByteBufferNano in;

    public it(byte[] data) {
        in = CodedInputByteBufferNano.newInstance(data);
    }

    static IllegalArgumentException bad(IOException e) {
        return new IllegalArgumentException(e.getMessage(), e);
    }

    /** Reads a tag, or returns 0 at the end of the input or the current limit. */
    public int a() {
        try {
            return in.readTag();
        } catch (IOException e) {
            throw bad(e);
        }
    }

    public boolean d() {
        try {
            return in.readBool();
        } catch (IOException e) {
            throw bad(e);
        }
    }

    public String e() {
        try {
            return in.readString();
        } catch (IOException e) {
            throw bad(e);
        }
    }

    /** Reads an int32 varint (also used for lengths). */
    public int f() {
        try {
            return in.readInt32();
        } catch (IOException e) {
            throw bad(e);
        }
    }

    /** Reads an int64 varint. */
    public long g() {
        try {
            return in.readInt64();
        } catch (IOException e) {
            throw bad(e);
        }
    }

    /** Reads a length-prefixed message into message. */
    public void a(jc message) {
        int oldLimit = c(f());
        message.a(this);
        try {
            in.checkLastTagWas(0);
        } catch (IOException e) {
            throw bad(e);
        }
        d(oldLimit);
    }

    /** Limits reading to the next length bytes; returns the limit to hand back to d(int). */
    public int c(int length) {
        try {
            return in.pushLimit(length);
        } catch (IOException e) {
            throw bad(e);
        }
    }

    public void d(int oldLimit) {
        in.popLimit(oldLimit);
    }

    public int j() {
        return in.getBytesUntilLimit();
    }

    public int k() {
        return in.getPosition();
    }

    public void e(int position) {
        in.rewindToPosition(position);
    }

    /** Skips the field whose tag was just read; false for an end-group tag. */
    boolean b(int tag) {
        try {
            return in.skipField(tag);
        } catch (IOException e) {
            throw bad(e);
        }
    }

    byte[] a(int position, int length) {
        return in.getData(position, length);
    }
}
