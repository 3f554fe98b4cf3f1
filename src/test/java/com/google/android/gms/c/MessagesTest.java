/*
 * Round-trips nano protobuf messages through their own writeTo and mergeFrom to check that writing
 * and parsing agree. write sizes the buffer from getSerializedSize and asserts the writer filled
 * it exactly. read merges bytes into the instance it is given. Each test compares the parsed copy
 * with the original by equals and hashCode.
 */
package com.google.android.gms.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

import java.io.IOException;

public class MessagesTest {
    /** Writes message into a buffer of the size it reports and checks every byte is used. */
    private static byte[] write(MessageNano message) throws IOException {
        byte[] buffer = new byte[message.getSerializedSize()];
        CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(buffer);
        message.writeTo(output);
        // Fails if getSerializedSize reports more than writeTo actually emits; a smaller reported
        // size would run out of buffer inside writeTo instead.
        assertEquals(buffer.length, output.position());
        return buffer;
    }

    /**
     * mergeFrom adds to whatever the instance already holds, so callers always pass a new instance
     * to get only the parsed fields.
     */
    private static <T extends MessageNano> T read(T message, byte[] bytes) throws IOException {
        message.mergeFrom(CodedInputByteBufferNano.newInstance(bytes));
        return message;
    }

    @Test
    public void huWritesAndParsesBack() throws IOException {
        // field 1 = 150, field 2 = "hi": kept by hr as read
        byte[] itemBytes = {8, (byte) 0x96, 1, 18, 2, 'h', 'i'};
        hu message = new hu();
        message.a = 7;
        // Items are built by parsing rather than by setting fields, so whatever they keep from the
        // bytes is carried through the outer message's round trip.
        message.b = new hr[] {read(new hr(), itemBytes), read(new hr(), new byte[] {8, 1})};
        message.c = new hw[] {read(new hw(), new byte[] {16, 3})};
        message.A = new hq[] {read(new hq(), itemBytes)};
        message.d = -1L;
        message.g = 1234567890123L;
        message.h = 5L;
        message.i = "name";
        message.p = "sixteen";
        message.t = true;
        message.z = false;
        message.G = "last";

        byte[] bytes = write(message);
        hu back = read(new hu(), bytes);

        assertEquals(message, back);
        assertEquals(message.hashCode(), back.hashCode());
        assertEquals(2, back.b.length);
        // The first item re-serializes to exactly the bytes it was parsed from, so nothing in it
        // was lost or reordered inside the outer message.
        assertArrayEquals(itemBytes, write(back.b[0]));
        // Writing the parsed copy gives the same bytes again, so the encoding is stable and not
        // only equal by equals.
        assertArrayEquals(bytes, write(back));
    }

    @Test
    public void hvReadsPackedAndSingleValues() throws IOException {
        // a: 5, then packed [1, 300]; b: packed [3, 4], then 7
        byte[] input = {8, 5, 10, 3, 1, (byte) 0xAC, 2, 18, 2, 3, 4, 16, 7};
        // The same repeated field arrives both single and packed, and the values are appended in
        // arrival order: a becomes 5, 1, 300.
        hv message = read(new hv(), input);
        assertArrayEquals(new long[] {5, 1, 300}, message.a);
        assertArrayEquals(new long[] {3, 4, 7}, message.b);

        // The rewritten bytes are not compared with the mixed input; only the parsed values must
        // survive a second round trip.
        hv back = read(new hv(), write(message));

        assertEquals(message, back);
        assertEquals(message.hashCode(), back.hashCode());
    }
}
