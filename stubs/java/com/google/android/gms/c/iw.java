// Stand-in: part of the small message runtime that hu and hv are written against, in place of
// the obfuscated Play services runtime. iw is the base of messages that keep unknown fields.
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.util.Arrays;

public abstract class iw<M extends iw<M>> extends jc {
    /** Fields this message does not know, kept as read; null when there are none. */
    protected Unknown H;
    /** The size from the last c(), or -1 before any. */
    protected int I = -1;

    @Override
    public void a(iu output) throws iv {
        if (H != null) {
            H.a(output);
        }
    }

    @Override
    protected int b() {
        return H == null ? 0 : H.a();
    }

    @Override
    public int c() {
        I = b();
        return I;
    }

    @Override
    public int d() {
        if (I < 0) {
            c();
        }
        return I;
    }

    /** Reads the whole message, keeping every field as it came (hq, hr and hw know no fields). */
    @Override
    public jc a(it input) {
        while (true) {
            int tag = input.a();
            if (tag == 0 || !a(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        iw<?> other = (iw<?>) o;
        if (H != null && !H.b()) {
            return H.equals(other.H);
        }
        return other.H == null || other.H.b();
    }

    @Override
    public int hashCode() {
        return (getClass().getName().hashCode() + 527) * 31 + (H != null && !H.b() ? H.hashCode() : 0);
    }

    /**
     * Keeps the field whose tag was just read, with its bytes as they came, in H. Returns false
     * for an end-group tag, which ends the message.
     */
    protected final boolean a(it input, int tag) {
        int start = input.k();
        if (!input.b(tag)) {
            return false;
        }
        byte[] data = input.a(start, input.k() - start);
        if (H == null) {
            H = new Unknown();
        }
        H.a(tag, data);
        return true;
    }

    /** Unknown fields: each tag and its data, in the order read, ready to be written back. */
    public static final class Unknown {
        private byte[] bytes = new byte[0];

        void a(int tag, byte[] data) {
            int tagSize = CodedOutputByteBufferNano.computeRawVarint32Size(tag);
            byte[] joined = Arrays.copyOf(bytes, bytes.length + tagSize + data.length);
            try {
                CodedOutputByteBufferNano.newInstance(joined, bytes.length, tagSize).writeRawVarint32(tag);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.arraycopy(data, 0, joined, bytes.length + tagSize, data.length);
            bytes = joined;
        }

        void a(iu output) throws iv {
            output.a(bytes);
        }

        int a() {
            return bytes.length;
        }

        /** True when no field is kept. */
        public boolean b() {
            return bytes.length == 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Unknown && Arrays.equals(bytes, ((Unknown) o).bytes);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(bytes);
        }
    }
}
