// Stand-in: the base of hq, hr and hw, Play services messages held in hu's arrays whose fields
// are not known here. It keeps every field it reads as is, in javanano's unknown fields, so
// writing it back gives the same bytes, and two such messages are equal when those fields are.
package com.google.android.gms.c;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public abstract class OpaqueMessage<M extends OpaqueMessage<M>> extends ExtendableMessageNano<M> {

    /** Reads the whole message, keeping every field as it came; an end-group tag ends it. */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !storeUnknownField(input, tag)) {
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
        OpaqueMessage<?> other = (OpaqueMessage<?>) o;
        if (unknownFieldData != null && !unknownFieldData.isEmpty()) {
            return unknownFieldData.equals(other.unknownFieldData);
        }
        return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
    }

    @Override
    public int hashCode() {
        return (getClass().getName().hashCode() + 527) * 31
                + (unknownFieldData != null && !unknownFieldData.isEmpty() ? unknownFieldData.hashCode() : 0);
    }
}
