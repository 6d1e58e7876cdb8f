package unnamed;

import com.google.android.gms.internal.measurement.zzkm;
import com.google.android.gms.internal.measurement.zzkn;

import java.util.Arrays;

public final class wh0 {
    public static final wh0 DEFAULT_INSTANCE = new wh0(0, new int[0], new Object[0], false);
    public int count;
    public int[] tags;
    public Object[] values;
    public int memoizedSize = -1;
    public boolean mutable;

    public wh0() {
        this(0, new int[8], new Object[8], true);
    }

    public static wh0 newMutableInstance() {
        return new wh0();
    }

    public wh0(int n, int[] nArray, Object[] objectArray, boolean bl) {
        this.count = n;
        this.tags = nArray;
        this.values = objectArray;
        this.mutable = bl;
    }

    public final int getSerializedSize() {
        int n = this.memoizedSize;
        if (n != -1) {
            return n;
        }
        n = 0;
        for (int i = 0; i < this.count; ++i) {
            int n2 = this.tags[i];
            int n3 = n2 >>> 3;
            int n4 = n2 & 7;
            switch (n4) {
                case 0: {
                    n += CodedOutput.varint32Size(n3 << 3) + CodedOutput.varint64Size((Long)this.values[i]);
                    break;
                }
                case 1: {
                    ((Long)this.values[i]).longValue();
                    n = n + (CodedOutput.varint32Size(n3 << 3) + 8);
                    break;
                }
                case 2: {
                    ByteChunk chunk = (ByteChunk)this.values[i];
                    n2 = CodedOutput.varint32Size(n3 << 3);
                    n4 = chunk.length();
                    n = n2 + CodedOutput.varint32Size(n4) + n4 + n;
                    break;
                }
                case 3: {
                    n += CodedOutput.tagSize(n3) * 2 + ((wh0)this.values[i]).getSerializedSize();
                    break;
                }
                case 5: {
                    ((Integer)this.values[i]).intValue();
                    n = n + (CodedOutput.varint32Size(n3 << 3) + 4);
                    break;
                }
                default: {
                    int ignored = zzkn.a;
                    zzkm exception = new zzkm();
                    throw new IllegalStateException(exception);
                }
            }
        }
        this.memoizedSize = n;
        return n;
    }

    public final void storeField(int n, Object object) {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
        if (this.count == this.tags.length) {
            int n2 = this.count;
            n2 += (n2 < 4 ? 8 : n2 >> 1);
            this.tags = Arrays.copyOf(this.tags, n2);
            this.values = Arrays.copyOf(this.values, n2);
        }
        this.tags[this.count] = n;
        this.values[this.count] = object;
        ++this.count;
    }

    public final void writeTo(FieldOutput writer) {
        if (this.count == 0) {
            return;
        }
        for (int i = 0; i < this.count; ++i) {
            int n = this.tags[i];
            Object object = this.values[i];
            int n2 = n >>> 3;
            switch (n & 7) {
                case 0: {
                    writer.output.writeVarint64(n2, (Long)object);
                    break;
                }
                case 1: {
                    writer.output.writeFixed64(n2, (Long)object);
                    break;
                }
                case 2: {
                    writer.output.writeBytes(n2, (ByteChunk)object);
                    break;
                }
                case 3: {
                    writer.output.writeTag(n2, 3);
                    ((wh0)object).writeTo(writer);
                    writer.output.writeTag(n2, 4);
                    break;
                }
                case 5: {
                    writer.output.writeFixed32(n2, (Integer)object);
                    break;
                }
                default: {
                    int ignored = zzkn.a;
                    zzkm exception = new zzkm();
                    throw new RuntimeException(exception);
                }
            }
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (!(object instanceof wh0)) {
            return false;
        }
        wh0 other = (wh0)object;
        int n2 = this.count;
        if (n2 != other.count) {
            return false;
        }
        int[] nArray2 = this.tags;
        int[] nArray = other.tags;
        for (int n = 0; n < n2; ++n) {
            if (nArray2[n] == nArray[n]) continue;
            return false;
        }
        Object[] objectArray = this.values;
        Object[] objectArray2 = other.values;
        n2 = this.count;
        for (int n = 0; n < n2; ++n) {
            if (objectArray[n].equals(objectArray2[n])) continue;
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int n;
        int n2 = this.count;
        int n3 = n2 + 527;
        int n4 = n3 * 31;
        int[] nArray = this.tags;
        int n5 = 17;
        for (n3 = 0; n3 < n2; ++n3) {
            n5 = n5 * 31 + nArray[n3];
        }
        n4 = (n4 + n5) * 31;
        Object[] objectArray = this.values;
        n = this.count;
        n3 = 17;
        for (n5 = 0; n5 < n; ++n5) {
            n3 = n3 * 31 + objectArray[n5].hashCode();
        }
        return n4 + n3;
    }
}
