/*
 * Holds two repeated int64 fields in a protobuf-nano message: a as field 1 and b as field 2.
 * mergeFrom accepts each field both as single varint records (tags 8 and 16) and as packed runs
 * (tags 10 and 18), appending what it reads to the existing array. writeTo always writes one
 * unpacked varint record per value. computeSerializedSize must agree with that unpacked layout,
 * and unknown tags are kept by the base class and written after the two fields.
 */
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class hv extends ExtendableMessageNano<hv> {
    /**
     * Both arrays start as WireFormatNano.EMPTY_LONG_ARRAY, so a fresh object writes nothing for
     * either field.
     */
    public long[] a = WireFormatNano.EMPTY_LONG_ARRAY;
    public long[] b = WireFormatNano.EMPTY_LONG_ARRAY;

    public hv() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // The if chain sends tag 8 to the code after it, tags 10 and 18 to the packed
            // branches, tag 16 to the unpacked b path, and anything else to storeUnknownField.
            if (tag != 8) {
                int limit;
                if (tag != 10) {
                    if (tag == 16) {
                        // As for field 1, the look-ahead count includes this record. The last slot
                        // is read after the loop without consuming a tag, so the outer readTag
                        // sees the next field.
                        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                        int i;
                        if (b == null) {
                            i = 0;
                        } else {
                            i = b.length;
                        }
                        long[] array = new long[count + i];
                        if (i != 0) {
                            System.arraycopy(b, 0, array, 0, i);
                        }
                        for (; i < array.length - 1; i++) {
                            array[i] = input.readInt64();
                            input.readTag();
                        }
                        array[i] = input.readInt64();
                        b = array;
                        continue;
                    }
                    if (tag != 18) {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                    // packed field 2: count the values first, then rewind and read them
                    limit = input.pushLimit(input.readRawVarint32());
                    // pushLimit bounds reading to the run's byte length and returns the previous
                    // limit, which is kept in limit for popLimit.
                    int position = input.getPosition();
                    int i = 0;
                    // This pass reads each varint only to count them. For example, a run of bytes
                    // 01 96 01 holds the values 1 and 150, so i ends at 2.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        i++;
                    }
                    // Rewinding to the first value lets the second pass store the values into the
                    // sized array.
                    input.rewindToPosition(position);
                    int index;
                    if (b == null) {
                        index = 0;
                    } else {
                        index = b.length;
                    }
                    // With 3 entries already in b and 2 counted, the array has length 5, and slots
                    // 3 and 4 are filled. An empty run copies the old array and adds nothing.
                    long[] array = new long[i + index];
                    if (index != 0) {
                        System.arraycopy(b, 0, array, 0, index);
                    }
                    for (; index < array.length; index++) {
                        array[index] = input.readInt64();
                    }
                    b = array;
                } else {
                    // packed field 1: count the values first, then rewind and read them
                    limit = input.pushLimit(input.readRawVarint32());
                    int position = input.getPosition();
                    int i = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        i++;
                    }
                    input.rewindToPosition(position);
                    int index;
                    if (this.a == null) {
                        index = 0;
                    } else {
                        index = this.a.length;
                    }
                    long[] array = new long[i + index];
                    if (index != 0) {
                        System.arraycopy(this.a, 0, array, 0, index);
                    }
                    for (; index < array.length; index++) {
                        array[index] = input.readInt64();
                    }
                    this.a = array;
                }
                // Both packed paths reach here, so the limit from pushLimit is always passed back
                // to popLimit after the run.
                input.popLimit(limit);
                continue;
            }
            // An unpacked field 1 record with tag 8 reaches here and takes the same look-ahead and
            // append steps as tag 16 takes for b.
            int count = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
            int i;
            if (this.a == null) {
                i = 0;
            } else {
                i = this.a.length;
            }
            long[] array = new long[count + i];
            if (i != 0) {
                System.arraycopy(this.a, 0, array, 0, i);
            }
            for (; i < array.length - 1; i++) {
                array[i] = input.readInt64();
                input.readTag();
            }
            array[i] = input.readInt64();
            this.a = array;
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.a != null && this.a.length > 0) {
            for (int index = 0; index < this.a.length; index++) {
                // writeUInt64 writes the raw 64-bit varint, the same encoding readInt64 reads. A
                // negative value therefore goes out as 10 bytes and reads back with the same bits.
                output.writeUInt64(1, this.a[index]);
            }
        }
        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                output.writeUInt64(2, b[i]);
            }
        }
        // Unknown fields kept by the base class follow both arrays.
        super.writeTo(output);
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != null && this.a.length > 0) {
            int dataSize = 0;
            for (int index = 0; index < this.a.length; index++) {
                // computeUInt64SizeNoTag gives the size of the value alone: 150 takes 2 bytes, and
                // any negative value takes 10.
                dataSize += CodedOutputByteBufferNano.computeUInt64SizeNoTag(this.a[index]);
            }
            // The * 1 is one tag byte per value, since tags 8 and 16 are below 128. Three values
            // in a add 3 bytes on top of their summed sizes. This must change if writeTo ever
            // writes packed runs.
            size = size + dataSize + this.a.length * 1;
        }
        if (this.b != null && this.b.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.b.length; i++) {
                dataSize += CodedOutputByteBufferNano.computeUInt64SizeNoTag(this.b[i]);
            }
            // b gets the same one tag byte per value, for its tag 16.
            size = size + dataSize + this.b.length * 1;
        }
        return size;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof hv)) {
            return false;
        }
        hv other = (hv) o;
        // InternalNano.equals on long arrays treats a null array as equal to an empty one, then
        // compares the values in order.
        if (!InternalNano.equals(a, other.a)) {
            return false;
        }
        if (!InternalNano.equals(b, other.b)) {
            return false;
        }
        if (unknownFieldData != null && !unknownFieldData.isEmpty()) {
            return unknownFieldData.equals(other.unknownFieldData);
        }
        return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
    }

    @Override
    public final int hashCode() {
        // Mixes the class-name hash and both arrays the same way as hu does; unknown fields add 0
        // in exactly the cases equals treats as absent.
        return (((getClass().getName().hashCode() + 527) * 31 + InternalNano.hashCode(a)) * 31 + InternalNano.hashCode(b)) * 31
                + (unknownFieldData != null && !unknownFieldData.isEmpty() ? unknownFieldData.hashCode() : 0);
    }
}
