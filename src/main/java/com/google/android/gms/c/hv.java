package com.google.android.gms.c;

/**
 * Two repeated long fields, 1 (a) and 2 (b). Parsing accepts both one value per tag and packed
 * runs; writing always uses one value per tag.
 */
public final class hv extends iw<hv> {
    public long[] a = jf.b;
    public long[] b = jf.b;

    public hv() {
        H = null;
        I = -1;
    }

    /**
     * Tags 8 and 16 carry one value each (1 << 3 | 0, 2 << 3 | 0). Tags 10 and 18 carry a packed
     * run (1 << 3 | 2, 2 << 3 | 2). Every form appends to the existing array, so mixed forms keep
     * arrival order.
     */
    @Override
    public final jc a(it input) {
        while (true) {
            int tag = input.a();
            if (tag == 0) {
                return this;
            }
            if (tag != 8) {
                int limit;
                if (tag != 10) {
                    if (tag == 16) {
                        int count = jf.a(input, 16);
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
                            array[i] = input.g();
                            input.a();
                        }
                        array[i] = input.g();
                        b = array;
                        continue;
                    }
                    if (tag != 18) {
                        if (!super.a(input, tag)) {
                            return this;
                        }
                        continue;
                    }
                    // packed field 2: count the values first, then rewind and read them
                    limit = input.c(input.f());
                    int position = input.k();
                    int i = 0;
                    while (input.j() > 0) {
                        input.g();
                        i++;
                    }
                    input.e(position);
                    int index;
                    if (b == null) {
                        index = 0;
                    } else {
                        index = b.length;
                    }
                    long[] array = new long[i + index];
                    if (index != 0) {
                        System.arraycopy(b, 0, array, 0, index);
                    }
                    // Reads exactly as many values as the counting pass found, so no slot is left
                    // unfilled.
                    for (; index < array.length; index++) {
                        array[index] = input.g();
                    }
                    b = array;
                } else {
                    // packed field 1: count the values first, then rewind and read them
                    limit = input.c(input.f());
                    int position = input.k();
                    int i = 0;
                    while (input.j() > 0) {
                        input.g();
                        i++;
                    }
                    input.e(position);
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
                        array[index] = input.g();
                    }
                    this.a = array;
                }
                // Both packed paths reach here, so the value from input.c is always passed back to
                // input.d after the run.
                input.d(limit);
                continue;
            }
            int count = jf.a(input, 8);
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
            // Each value but the last reads the tag after it, leaving the final tag for the outer
            // loop.
            for (; i < array.length - 1; i++) {
                array[i] = input.g();
                input.a();
            }
            array[i] = input.g();
            this.a = array;
        }
    }

    @Override
    public final void a(iu output) throws iv {
        long[] values = this.a;
        int i = 0;
        if (values != null && this.a.length > 0) {
            for (int index = 0; index < this.a.length; index++) {
                output.a(1, this.a[index]);
            }
        }
        if (b != null && b.length > 0) {
            for (; i < b.length; i++) {
                output.a(2, b[i]);
            }
        }
        super.a(output);
    }

    @Override
    protected final int b() {
        int size = super.b();
        long[] values = this.a;
        int i = 0;
        if (values != null && this.a.length > 0) {
            int dataSize = 0;
            for (int index = 0; index < this.a.length; index++) {
                dataSize += iu.a(this.a[index]);
            }
            // The * 1 is one tag byte per value, since tags 8 and 16 are below 128. Three values
            // in a add 3 bytes on top of their summed sizes. This must change if a(iu) ever writes
            // packed runs.
            size = size + dataSize + this.a.length * 1;
        }
        if (this.b != null && this.b.length > 0) {
            int dataSize = 0;
            for (; i < this.b.length; i++) {
                dataSize += iu.a(this.b[i]);
            }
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
        if (!ja.a(a, other.a)) {
            return false;
        }
        if (!ja.a(b, other.b)) {
            return false;
        }
        if (H != null && !H.b()) {
            return H.equals(other.H);
        }
        return other.H == null || other.H.b();
    }

    @Override
    public final int hashCode() {
        return (((getClass().getName().hashCode() + 527) * 31 + ja.a(a)) * 31 + ja.a(b)) * 31
                + (H != null && !H.b() ? H.hashCode() : 0);
    }
}
