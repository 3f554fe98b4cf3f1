/*
 * Holds one protobuf-nano message with about thirty optional scalar fields and three repeated
 * message fields, and reads and writes it in the protobuf wire format. A null boxed field means
 * the field is absent: mergeFrom sets it when its tag arrives, writeTo and computeSerializedSize
 * skip it, and equals and hashCode treat null as a value of its own. The three repeated fields
 * start as empty arrays and grow as mergeFrom meets more of their records. Tags not handled here
 * go to the ExtendableMessageNano base, which keeps them in unknownFieldData so that writeTo and
 * computeSerializedSize can emit them again after the known fields.
 */
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class hu extends ExtendableMessageNano<hu> {
    /**
     * Shared zero-length array returned by emptyArray(). It is volatile so that a thread which
     * sees it non-null also sees the finished array.
     */
    private static volatile hu[] emptyArray;
    /**
     * a is field 1, an int32 sent as a varint (wire type 0), so its tag is 1 << 3 | 0 = 8.
     */
    public Integer a = null;
    /**
     * b is repeated field 2 of hr messages. It starts as the array hr.emptyArray() returns rather
     * than null, so writeTo's length check skips it until mergeFrom or a caller fills it.
     */
    public hr[] b = hr.emptyArray();
    public hw[] c = hw.emptyArray();
    /**
     * d, e and f are int64 fields 4, 5 and 6, with tags 32, 40 and 48.
     */
    public Long d = null;
    public Long e = null;
    public Long f = null;
    /**
     * g is field 26 even though it is declared between f and h. mergeFrom reads it under tag 208,
     * and writeTo writes it after y, in field-number order.
     */
    public Long g = null;
    /**
     * h is field 7, tag 56.
     */
    public Long h = null;
    /**
     * String fields use wire type 2 (length-delimited), so i, as field 8, has tag 8 << 3 | 2 = 66.
     */
    public String i = null;
    public String j = null;
    public String k = null;
    public String l = null;
    public Integer m = null;
    public String n = null;
    public String o = null;
    /**
     * p is field 16. From field 16 upward every tag is 128 or more, so each takes two varint
     * bytes; p's tag 130 is the first of these.
     */
    public String p = null;
    public Long q = null;
    public Long r = null;
    public String s = null;
    /**
     * t is bool field 20, with tag 160.
     */
    public Boolean t = null;
    public String u = null;
    public Long v = null;
    public Integer w = null;
    public String x = null;
    public String y = null;
    /**
     * z is field 28. No field 15 or 27 is read or written by this class, so records with those
     * numbers go to storeUnknownField and come back out among the unknown fields.
     */
    public Boolean z = null;
    /**
     * A is repeated field 29 of hq messages, with tag 234.
     */
    public hq[] A = hq.emptyArray();
    public String B = null;
    public Integer C = null;
    /**
     * K and L are private and this class gives no accessor for them, so only mergeFrom (tags 256
     * and 264, fields 32 and 33) sets them. They are still written, sized, compared and hashed
     * like the public fields.
     */
    private Integer K = null;
    private Integer L = null;
    public String D = null;
    public Long E = null;
    public Long F = null;
    public String G = null;

    /**
     * A null unknownFieldData means no unknown fields are stored yet. A cachedSize of -1 marks the
     * size as not yet computed, so the first getSerializedSize call runs computeSerializedSize.
     */
    public hu() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    /**
     * Creates the shared empty array once, under InternalNano's lazy-init lock. The second null
     * check stops two racing threads from both assigning it, and every later call returns the same
     * instance.
     */
    public static hu[] emptyArray() {
        if (emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArray == null) {
                    emptyArray = new hu[0];
                }
            }
        }
        return emptyArray;
    }

    /**
     * Reads tags until tag 0, or until storeUnknownField returns false, merging into this object.
     * Scalars keep the last value seen and arrays are appended to. Each label is the field number
     * shifted left three bits plus a wire type: tag 18 is field 2 (2 << 3 | 2) and tag 208 is field
     * 26 (26 << 3 | 0).
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of the input, which ends the merge normally and
                // returns the merged object.
                case 0:
                    return this;
                // A later record for a scalar field overwrites the earlier one, so the last value
                // in the input wins.
                case 8:
                    this.a = input.readInt32();
                    continue;
                case 18:
                    {
                        // getRepeatedFieldArrayLength looks ahead and counts how many records in a
                        // row carry tag 18, this one included, then returns to where it started.
                        // The count is therefore at least 1. The braces give this case its own
                        // scope, so the local i hides the String field i only inside it.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i;
                        if (b == null) {
                            i = 0;
                        } else {
                            i = b.length;
                        }
                        // The new array holds the old entries followed by the new ones. For
                        // example, with 2 entries already in b and 3 consecutive tag-18 records,
                        // it has length 5, and slots 2, 3 and 4 are read.
                        hr[] array = new hr[count + i];
                        if (i != 0) {
                            System.arraycopy(b, 0, array, 0, i);
                        }
                        // Every record except the last is followed by another tag 18, which
                        // readTag consumes here. The last record is read after the loop without
                        // consuming a tag, so the outer loop's readTag sees whatever follows the
                        // run.
                        for (; i < array.length - 1; i++) {
                            array[i] = new hr();
                            input.readMessage(array[i]);
                            input.readTag();
                        }
                        array[i] = new hr();
                        input.readMessage(array[i]);
                        // b is replaced only after every record in the run has been read, so an
                        // IOException partway through leaves b as it was.
                        b = array;
                        continue;
                    }
                case 26:
                    {
                        // Field 3 of hw messages goes through the same look-ahead, copy and append
                        // steps as field 2.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i;
                        if (c == null) {
                            i = 0;
                        } else {
                            i = c.length;
                        }
                        hw[] array = new hw[count + i];
                        if (i != 0) {
                            System.arraycopy(c, 0, array, 0, i);
                        }
                        for (; i < array.length - 1; i++) {
                            array[i] = new hw();
                            input.readMessage(array[i]);
                            input.readTag();
                        }
                        array[i] = new hw();
                        input.readMessage(array[i]);
                        c = array;
                        continue;
                    }
                case 32:
                    d = input.readInt64();
                    continue;
                case 40:
                    e = input.readInt64();
                    continue;
                case 48:
                    f = input.readInt64();
                    continue;
                case 56:
                    // Tag 56 is field 7 and fills h, not g.
                    h = input.readInt64();
                    continue;
                case 66:
                    // this.i names String field 8. The local i of the repeated cases is not in
                    // scope here.
                    this.i = input.readString();
                    continue;
                case 74:
                    j = input.readString();
                    continue;
                case 82:
                    k = input.readString();
                    continue;
                case 90:
                    l = input.readString();
                    continue;
                case 96:
                    m = input.readInt32();
                    continue;
                case 106:
                    n = input.readString();
                    continue;
                case 114:
                    o = input.readString();
                    continue;
                // Tag 130 is field 16. Field 15 has no case here, so its records fall to default.
                case 130:
                    p = input.readString();
                    continue;
                case 136:
                    q = input.readInt64();
                    continue;
                case 144:
                    r = input.readInt64();
                    continue;
                case 154:
                    s = input.readString();
                    continue;
                case 160:
                    // readBool reads a varint and gives true for any nonzero value.
                    t = input.readBool();
                    continue;
                case 170:
                    u = input.readString();
                    continue;
                case 176:
                    v = input.readInt64();
                    continue;
                case 184:
                    w = input.readInt32();
                    continue;
                case 194:
                    x = input.readString();
                    continue;
                case 202:
                    y = input.readString();
                    continue;
                // Tag 208 is field 26 as a varint, and it fills g.
                case 208:
                    g = input.readInt64();
                    continue;
                case 224:
                    z = input.readBool();
                    continue;
                case 234:
                    {
                        // Field 29 of hq messages follows the same steps as field 2, with tag 234
                        // passed to the look-ahead.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 234);
                        int i;
                        if (A == null) {
                            i = 0;
                        } else {
                            i = A.length;
                        }
                        hq[] array = new hq[count + i];
                        if (i != 0) {
                            System.arraycopy(A, 0, array, 0, i);
                        }
                        for (; i < array.length - 1; i++) {
                            array[i] = new hq();
                            input.readMessage(array[i]);
                            input.readTag();
                        }
                        array[i] = new hq();
                        input.readMessage(array[i]);
                        A = array;
                        continue;
                    }
                case 242:
                    B = input.readString();
                    continue;
                case 248:
                    C = input.readInt32();
                    continue;
                case 256:
                    K = input.readInt32();
                    continue;
                case 264:
                    L = input.readInt32();
                    continue;
                case 274:
                    D = input.readString();
                    continue;
                case 280:
                    E = input.readInt64();
                    continue;
                case 288:
                    F = input.readInt64();
                    continue;
                case 298:
                    G = input.readString();
                    continue;
                // An unrecognised tag goes to storeUnknownField. If that returns false, parsing
                // stops and this object is returned as read so far.
                default:
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
            }
        }
    }

    /**
     * Writes fields in ascending field-number order, skipping null values and null array entries.
     * Every field written here must also be counted in computeSerializedSize(), and the reverse,
     * or the computed size will not match the bytes written.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each writeX call puts out the tag for the given field number and then the value.
        if (a != null) {
            output.writeInt32(1, a.intValue());
        }
        // Each non-null entry becomes its own length-delimited record with tag 18. For example, a
        // three-entry b with one null entry writes two records.
        if (b != null && b.length > 0) {
            for (int index = 0; index < b.length; index++) {
                hr item = b[index];
                if (item != null) {
                    output.writeMessage(2, item);
                }
            }
        }
        if (c != null && c.length > 0) {
            for (int index = 0; index < c.length; index++) {
                hw item = c[index];
                if (item != null) {
                    output.writeMessage(3, item);
                }
            }
        }
        if (d != null) {
            output.writeInt64(4, d.longValue());
        }
        if (e != null) {
            output.writeInt64(5, e.longValue());
        }
        if (f != null) {
            output.writeInt64(6, f.longValue());
        }
        // h goes out here as field 7, before the strings, while g waits until field 26.
        if (h != null) {
            output.writeInt64(7, h.longValue());
        }
        if (this.i != null) {
            output.writeString(8, this.i);
        }
        if (j != null) {
            output.writeString(9, j);
        }
        if (k != null) {
            output.writeString(10, k);
        }
        if (l != null) {
            output.writeString(11, l);
        }
        if (m != null) {
            output.writeInt32(12, m.intValue());
        }
        if (n != null) {
            output.writeString(13, n);
        }
        if (o != null) {
            output.writeString(14, o);
        }
        // Field 16 follows field 14; nothing is written for field 15.
        if (p != null) {
            output.writeString(16, p);
        }
        if (q != null) {
            output.writeInt64(17, q.longValue());
        }
        if (r != null) {
            output.writeInt64(18, r.longValue());
        }
        if (s != null) {
            output.writeString(19, s);
        }
        if (t != null) {
            output.writeBool(20, t.booleanValue());
        }
        if (u != null) {
            output.writeString(21, u);
        }
        if (v != null) {
            output.writeInt64(22, v.longValue());
        }
        if (w != null) {
            output.writeInt32(23, w.intValue());
        }
        if (x != null) {
            output.writeString(24, x);
        }
        if (y != null) {
            output.writeString(25, y);
        }
        // g is written as field 26, after y (25) and before z (28).
        if (g != null) {
            output.writeInt64(26, g.longValue());
        }
        if (z != null) {
            output.writeBool(28, z.booleanValue());
        }
        // Field 29 entries are written one record each, with null entries skipped as for b.
        if (A != null && A.length > 0) {
            for (int i = 0; i < A.length; i++) {
                hq item = A[i];
                if (item != null) {
                    output.writeMessage(29, item);
                }
            }
        }
        if (B != null) {
            output.writeString(30, B);
        }
        if (C != null) {
            output.writeInt32(31, C.intValue());
        }
        // K and L are written like the other fields even though they are private.
        if (K != null) {
            output.writeInt32(32, K.intValue());
        }
        if (L != null) {
            output.writeInt32(33, L.intValue());
        }
        if (D != null) {
            output.writeString(34, D);
        }
        if (E != null) {
            output.writeInt64(35, E.longValue());
        }
        if (F != null) {
            output.writeInt64(36, F.longValue());
        }
        if (G != null) {
            output.writeString(37, G);
        }
        // super.writeTo appends the stored unknown fields after all the known ones, so those bytes
        // are not placed in field-number order.
        super.writeTo(output);
    }

    /**
     * Byte size of what writeTo writes, with the same fields, order and null checks.
     */
    @Override
    protected final int computeSerializedSize() {
        // Starts from the base class's size for the stored unknown fields, which matches
        // super.writeTo at the end of writeTo.
        int size = super.computeSerializedSize();
        if (a != null) {
            // As with writeInt32, a negative int32 counts as 10 bytes here, because it is written
            // sign-extended to 64 bits.
            size += CodedOutputByteBufferNano.computeInt32Size(1, a.intValue());
        }
        if (b != null && b.length > 0) {
            for (int index = 0; index < b.length; index++) {
                hr item = b[index];
                if (item != null) {
                    // computeMessageSize adds the tag, a varint length and the nested message's
                    // own size. For example, 2 hr entries of 5 bytes each add 2 × (1 + 1 + 5) =
                    // 14.
                    size += CodedOutputByteBufferNano.computeMessageSize(2, item);
                }
            }
        }
        if (c != null && c.length > 0) {
            for (int index = 0; index < c.length; index++) {
                hw item = c[index];
                if (item != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, item);
                }
            }
        }
        if (d != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, d.longValue());
        }
        if (e != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, e.longValue());
        }
        if (f != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, f.longValue());
        }
        if (h != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(7, h.longValue());
        }
        if (this.i != null) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.i);
        }
        if (j != null) {
            size += CodedOutputByteBufferNano.computeStringSize(9, j);
        }
        if (k != null) {
            size += CodedOutputByteBufferNano.computeStringSize(10, k);
        }
        if (l != null) {
            size += CodedOutputByteBufferNano.computeStringSize(11, l);
        }
        if (m != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(12, m.intValue());
        }
        if (n != null) {
            size += CodedOutputByteBufferNano.computeStringSize(13, n);
        }
        if (o != null) {
            size += CodedOutputByteBufferNano.computeStringSize(14, o);
        }
        if (p != null) {
            size += CodedOutputByteBufferNano.computeStringSize(16, p);
        }
        if (q != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(17, q.longValue());
        }
        if (r != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(18, r.longValue());
        }
        if (s != null) {
            size += CodedOutputByteBufferNano.computeStringSize(19, s);
        }
        if (t != null) {
            // a bool always takes one byte after its tag
            size += CodedOutputByteBufferNano.computeTagSize(20) + 1;
        }
        if (u != null) {
            size += CodedOutputByteBufferNano.computeStringSize(21, u);
        }
        if (v != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(22, v.longValue());
        }
        if (w != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(23, w.intValue());
        }
        if (x != null) {
            size += CodedOutputByteBufferNano.computeStringSize(24, x);
        }
        if (y != null) {
            size += CodedOutputByteBufferNano.computeStringSize(25, y);
        }
        if (g != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(26, g.longValue());
        }
        if (z != null) {
            // z follows the same one-byte rule as t. computeTagSize(28) is 2, because tag 224
            // needs two varint bytes.
            size += CodedOutputByteBufferNano.computeTagSize(28) + 1;
        }
        if (A != null && A.length > 0) {
            for (int i = 0; i < A.length; i++) {
                hq item = A[i];
                if (item != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(29, item);
                }
            }
        }
        if (B != null) {
            size += CodedOutputByteBufferNano.computeStringSize(30, B);
        }
        if (C != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(31, C.intValue());
        }
        if (K != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(32, K.intValue());
        }
        if (L != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(33, L.intValue());
        }
        if (D != null) {
            size += CodedOutputByteBufferNano.computeStringSize(34, D);
        }
        if (E != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(35, E.longValue());
        }
        if (F != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(36, F.longValue());
        }
        // The last field, G, is added in the return expression itself; a null G returns size
        // unchanged.
        return G != null ? size + CodedOutputByteBufferNano.computeStringSize(37, G) : size;
    }

    /**
     * Compares every field, including the private K and L. A null field equals only null, and
     * arrays are compared through InternalNano.equals.
     */
    @Override
    public final boolean equals(Object o) {
        // The same instance is equal at once; apart from that, only another hu can match.
        if (o == this) {
            return true;
        }
        if (!(o instanceof hu)) {
            return false;
        }
        hu other = (hu) o;
        if (a == null) {
            if (other.a != null) {
                return false;
            }
        } else if (!a.equals(other.a)) {
            return false;
        }
        // InternalNano.equals treats a null array like an empty one and skips null entries, which
        // matches writeTo skipping them.
        if (!InternalNano.equals(b, other.b)) {
            return false;
        }
        if (!InternalNano.equals(c, other.c)) {
            return false;
        }
        if (d == null) {
            if (other.d != null) {
                return false;
            }
        } else if (!d.equals(other.d)) {
            return false;
        }
        if (e == null) {
            if (other.e != null) {
                return false;
            }
        } else if (!e.equals(other.e)) {
            return false;
        }
        if (f == null) {
            if (other.f != null) {
                return false;
            }
        } else if (!f.equals(other.f)) {
            return false;
        }
        // g is compared before h here, unlike in writeTo. The order only decides which mismatch
        // returns first.
        if (g == null) {
            if (other.g != null) {
                return false;
            }
        } else if (!g.equals(other.g)) {
            return false;
        }
        if (h == null) {
            if (other.h != null) {
                return false;
            }
        } else if (!h.equals(other.h)) {
            return false;
        }
        if (i == null) {
            if (other.i != null) {
                return false;
            }
        } else if (!i.equals(other.i)) {
            return false;
        }
        if (j == null) {
            if (other.j != null) {
                return false;
            }
        } else if (!j.equals(other.j)) {
            return false;
        }
        if (k == null) {
            if (other.k != null) {
                return false;
            }
        } else if (!k.equals(other.k)) {
            return false;
        }
        if (l == null) {
            if (other.l != null) {
                return false;
            }
        } else if (!l.equals(other.l)) {
            return false;
        }
        if (m == null) {
            if (other.m != null) {
                return false;
            }
        } else if (!m.equals(other.m)) {
            return false;
        }
        if (n == null) {
            if (other.n != null) {
                return false;
            }
        } else if (!n.equals(other.n)) {
            return false;
        }
        // The parameter o hides the String field o, so the field is reached as this.o, while
        // other.o is the other object's field.
        if (this.o == null) {
            if (other.o != null) {
                return false;
            }
        } else if (!this.o.equals(other.o)) {
            return false;
        }
        if (p == null) {
            if (other.p != null) {
                return false;
            }
        } else if (!p.equals(other.p)) {
            return false;
        }
        if (q == null) {
            if (other.q != null) {
                return false;
            }
        } else if (!q.equals(other.q)) {
            return false;
        }
        if (r == null) {
            if (other.r != null) {
                return false;
            }
        } else if (!r.equals(other.r)) {
            return false;
        }
        if (s == null) {
            if (other.s != null) {
                return false;
            }
        } else if (!s.equals(other.s)) {
            return false;
        }
        if (t == null) {
            if (other.t != null) {
                return false;
            }
        } else if (!t.equals(other.t)) {
            return false;
        }
        if (u == null) {
            if (other.u != null) {
                return false;
            }
        } else if (!u.equals(other.u)) {
            return false;
        }
        if (v == null) {
            if (other.v != null) {
                return false;
            }
        } else if (!v.equals(other.v)) {
            return false;
        }
        if (w == null) {
            if (other.w != null) {
                return false;
            }
        } else if (!w.equals(other.w)) {
            return false;
        }
        if (x == null) {
            if (other.x != null) {
                return false;
            }
        } else if (!x.equals(other.x)) {
            return false;
        }
        if (y == null) {
            if (other.y != null) {
                return false;
            }
        } else if (!y.equals(other.y)) {
            return false;
        }
        if (z == null) {
            if (other.z != null) {
                return false;
            }
        } else if (!z.equals(other.z)) {
            return false;
        }
        // A is compared the same way as b and c.
        if (!InternalNano.equals(A, other.A)) {
            return false;
        }
        if (B == null) {
            if (other.B != null) {
                return false;
            }
        } else if (!B.equals(other.B)) {
            return false;
        }
        if (C == null) {
            if (other.C != null) {
                return false;
            }
        } else if (!C.equals(other.C)) {
            return false;
        }
        // The private K and L must match too, so two objects that differ only in those
        // mergeFrom-only fields are unequal.
        if (K == null) {
            if (other.K != null) {
                return false;
            }
        } else if (!K.equals(other.K)) {
            return false;
        }
        if (L == null) {
            if (other.L != null) {
                return false;
            }
        } else if (!L.equals(other.L)) {
            return false;
        }
        if (D == null) {
            if (other.D != null) {
                return false;
            }
        } else if (!D.equals(other.D)) {
            return false;
        }
        if (E == null) {
            if (other.E != null) {
                return false;
            }
        } else if (!E.equals(other.E)) {
            return false;
        }
        if (F == null) {
            if (other.F != null) {
                return false;
            }
        } else if (!F.equals(other.F)) {
            return false;
        }
        if (G == null) {
            if (other.G != null) {
                return false;
            }
        } else if (!G.equals(other.G)) {
            return false;
        }
        // Unknown fields that are null count the same as empty ones, on either side. Only
        // otherwise are the two compared with equals.
        if (unknownFieldData != null && !unknownFieldData.isEmpty()) {
            return unknownFieldData.equals(other.unknownFieldData);
        }
        // When this side has no unknown fields, the other side must have none or an empty set.
        return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
    }

    /**
     * Mixes in the class name and every field that equals compares. Unknown fields add 0 in exactly
     * the cases equals treats as absent, so equal objects hash alike.
     */
    @Override
    public final int hashCode() {
        // Starts from 527 (17 × 31) plus the class-name hash. For each field it multiplies by 31
        // and adds that field's hash, or 0 for null, and int overflow simply wraps. Fields are
        // mixed in the same order equals checks them. Array fields go through
        // InternalNano.hashCode, and o here is the String field, since hashCode has no parameter.
        return ((((((((((((((((((((((((((((((((((((getClass().getName().hashCode() + 527) * 31
                + (a == null ? 0 : a.hashCode())) * 31 + InternalNano.hashCode(b)) * 31 + InternalNano.hashCode(c)) * 31 + (d == null ? 0 : d.hashCode()))
                * 31 + (e == null ? 0 : e.hashCode())) * 31 + (f == null ? 0 : f.hashCode())) * 31
                + (g == null ? 0 : g.hashCode())) * 31 + (h == null ? 0 : h.hashCode())) * 31
                + (i == null ? 0 : i.hashCode())) * 31 + (j == null ? 0 : j.hashCode())) * 31
                + (k == null ? 0 : k.hashCode())) * 31 + (l == null ? 0 : l.hashCode())) * 31
                + (m == null ? 0 : m.hashCode())) * 31 + (n == null ? 0 : n.hashCode())) * 31
                + (o == null ? 0 : o.hashCode())) * 31 + (p == null ? 0 : p.hashCode())) * 31
                + (q == null ? 0 : q.hashCode())) * 31 + (r == null ? 0 : r.hashCode())) * 31
                + (s == null ? 0 : s.hashCode())) * 31 + (t == null ? 0 : t.hashCode())) * 31
                + (u == null ? 0 : u.hashCode())) * 31 + (v == null ? 0 : v.hashCode())) * 31
                + (w == null ? 0 : w.hashCode())) * 31 + (x == null ? 0 : x.hashCode())) * 31
                + (y == null ? 0 : y.hashCode())) * 31 + (z == null ? 0 : z.hashCode())) * 31 + InternalNano.hashCode(A)) * 31
                + (B == null ? 0 : B.hashCode())) * 31 + (C == null ? 0 : C.hashCode())) * 31
                + (K == null ? 0 : K.hashCode())) * 31 + (L == null ? 0 : L.hashCode())) * 31
                + (D == null ? 0 : D.hashCode())) * 31 + (E == null ? 0 : E.hashCode())) * 31
                + (F == null ? 0 : F.hashCode())) * 31 + (G == null ? 0 : G.hashCode())) * 31
                + (unknownFieldData != null && !unknownFieldData.isEmpty() ? unknownFieldData.hashCode() : 0);
    }
}
