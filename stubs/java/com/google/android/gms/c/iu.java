// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. iu is the coded output, over javanano's
// CodedOutputByteBufferNano, with its static size computations.
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class iu {
    private final CodedOutputByteBufferNano out;

    public iu(byte[] buffer) {
        out = CodedOutputByteBufferNano.newInstance(buffer);
    }

    /** Bytes written so far. */
    public int a() {
        return out.position();
    }

    public void a(int field, int value) throws iv {
        try {
            out.writeInt32(field, value);
        } catch (IOException e) {
            throw new iv(e);
        }
    }

    public void a(int field, long value) throws iv {
        try {
            out.writeUInt64(field, value);
        } catch (IOException e) {
            throw new iv(e);
        }
    }

    public void b(int field, long value) throws iv {
        try {
            out.writeInt64(field, value);
        } catch (IOException e) {
            throw new iv(e);
        }
    }

    public void a(int field, boolean value) throws iv {
        try {
            out.writeBool(field, value);
        } catch (IOException e) {
            throw new iv(e);
        }
    }

    public void a(int field, String value) throws iv {
        try {
            out.writeString(field, value);
        } catch (IOException e) {
            throw new iv(e);
        }
    }

    /** Writes message length-prefixed, using the size its last c() found. */
    public void a(int field, jc message) throws iv {
        try {
            out.writeTag(field, 2);
            out.writeRawVarint32(message.d());
        } catch (IOException e) {
            throw new iv(e);
        }
        message.a(this);
    }

    void a(byte[] raw) throws iv {
        try {
            out.writeRawBytes(raw);
        } catch (IOException e) {
            throw new iv(e);
        }
    }

    public static int a(long value) {
        return CodedOutputByteBufferNano.computeUInt64SizeNoTag(value);
    }

    public static int b(int field) {
        return CodedOutputByteBufferNano.computeTagSize(field);
    }

    public static int b(int field, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(field, value);
    }

    public static int b(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    public static int b(int field, jc message) {
        int size = message.c();
        return b(field) + CodedOutputByteBufferNano.computeRawVarint32Size(size) + size;
    }

    public static int c(int field, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(field, value);
    }
}
