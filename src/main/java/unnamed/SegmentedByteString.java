/*
 * Immutable byte string that views the segments of a Buffer without copying them. The constructor
 * records each segment's array, its cumulative end offset and its start position, and flags the
 * segment as shared. Reads map a logical index to a segment by a binary search over the cumulative
 * ends. rangeEquals, hashCode, toByteArray and write walk the segments in order, while the text
 * forms, copies and substring first flatten the bytes into a plain ByteString.
 */
package unnamed;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;
    /**
     * The first half holds cumulative ends and the second half the start position inside each
     * array. Example: segments at pos 5 to limit 15 and pos 0 to limit 20, with n of 30, give [10,
     * 30, 5, 0].
     */
    final transient int[] segmentEnds;

    SegmentedByteString(Buffer buffer, int n) {
        super(null);
        // n must fit within the buffer's current size.
        Util.checkOffsetAndCount(buffer.size, 0, (long) n);
        Segment segment = buffer.head;
        int offset = 0;
        int segmentCount = 0;
        // The first pass only counts the segments needed to cover n bytes; an empty segment raises
        // AssertionError.
        while (offset < n) {
            int limit = segment.limit;
            int pos = segment.pos;
            if (limit != pos) {
                offset += limit - pos;
                segmentCount++;
                segment = segment.next;
            } else {
                throw new AssertionError("s.limit == s.pos");
            }
        }
        this.segments = new byte[segmentCount][];
        this.segmentEnds = new int[(segmentCount * 2)];
        Segment current = buffer.head;
        int end = 0;
        int index = 0;
        while (end < n) {
            byte[][] segmentArrays = this.segments;
            segmentArrays[index] = current.data;
            int currentLimit = current.limit;
            int currentPos = current.pos;
            end += currentLimit - currentPos;
            // The last segment is clipped, so no end exceeds n: with n of 25 in the example above,
            // the ends become 10 and 25.
            if (end > n) {
                end = n;
            }
            int[] ends = this.segmentEnds;
            ends[index] = end;
            ends[segmentArrays.length + index] = currentPos;
            // Flags each captured segment as shared, because its array is now also held by this
            // string.
            current.shared = true;
            index++;
            current = current.next;
        }
    }

    private int segmentIndex(int pos) {
        // Searching for pos+1 turns either an exact hit or the insertion point into the segment
        // holding pos. With ends 10 and 30, pos 9 finds 10 at index 0, while pos 10 misses 11 and
        // its insertion point gives 1.
        int binarySearch = Arrays.binarySearch(this.segmentEnds, 0, this.segments.length, pos + 1);
        return binarySearch >= 0 ? binarySearch : binarySearch ^ -1;
    }

    private ByteString asByteString() {
        return new ByteString(toByteArray());
    }

    @Override
    public String stringForm() {
        return asByteString().stringForm();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj instanceof ByteString) && ((ByteString) obj).size() == size() && rangeEquals(0, (ByteString) obj, 0, size())) {
            return true;
        }
        return false;
    }

    @Override
    public byte getByte(int pos) {
        // Bounds-checks pos against the total size before any array is touched.
        Util.checkOffsetAndCount((long) this.segmentEnds[this.segments.length - 1], (long) pos, 1);
        int segment = segmentIndex(pos);
        int segmentOffset = 0;
        if (segment != 0) {
            segmentOffset = this.segmentEnds[segment - 1];
        }
        int[] ends = this.segmentEnds;
        byte[][] segmentArrays = this.segments;
        // Example: with ends 10 and 30 and a second start of 0, pos 12 reads data[12 - 10 + 0],
        // which is index 2 of the second array.
        return segmentArrays[segment][(pos - segmentOffset) + ends[segmentArrays.length + segment]];
    }

    @Override
    public int hashCode() {
        // Zero marks an uncomputed hash in the cached field, so a string whose hash is zero is
        // rehashed on each call.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        byte[][] segmentArrays = this.segments;
        int length = segmentArrays.length;
        int s = 0;
        int segmentOffset = 0;
        int hash = 1;
        while (s < length) {
            byte[] data = segmentArrays[s];
            int[] ends = this.segmentEnds;
            int pos = ends[length + s];
            int end = ends[s];
            int limit = (end - segmentOffset) + pos;
            while (pos < limit) {
                // The same 31-based sum, starting at 1, as over one flat array, so equal contents
                // give equal hashes however the bytes are split.
                hash = (hash * 31) + data[pos];
                pos++;
            }
            s++;
            segmentOffset = end;
        }
        this.hashCode = hash;
        return hash;
    }

    @Override
    public String textForm() {
        return asByteString().textForm();
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        int remaining = byteCount;
        // Out-of-range requests return false instead of throwing.
        if (offset >= 0 && offset <= size() - remaining) {
            int segment = segmentIndex(offset);
            int otherPos = otherOffset;
            int pos = offset;
            while (remaining > 0) {
                int segmentOffset = 0;
                if (segment != 0) {
                    segmentOffset = this.segmentEnds[segment - 1];
                }
                // Takes the bytes left in the current segment from pos, capped by remaining.
                // Example: with ends 10 and 30, offset 8 and count 5 compare 2 bytes here, then 3
                // in the next segment.
                int count = Math.min(remaining, (segmentOffset + (this.segmentEnds[segment] - segmentOffset)) - pos);
                int[] ends = this.segmentEnds;
                byte[][] segmentArrays = this.segments;
                if (!other.rangeEquals(otherPos, segmentArrays[segment], (pos - segmentOffset) + ends[segmentArrays.length + segment], count)) {
                    return false;
                }
                pos += count;
                otherPos += count;
                remaining -= count;
                segment++;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        int remaining = byteCount;
        // Both ranges are checked, for this string and for the array, before any comparison.
        if (offset >= 0 && offset <= size() - remaining && otherOffset >= 0 && otherOffset <= other.length - remaining) {
            int segment = segmentIndex(offset);
            int otherPos = otherOffset;
            int pos = offset;
            while (remaining > 0) {
                int segmentOffset = 0;
                if (segment != 0) {
                    segmentOffset = this.segmentEnds[segment - 1];
                }
                int count = Math.min(remaining, (segmentOffset + (this.segmentEnds[segment] - segmentOffset)) - pos);
                int[] ends = this.segmentEnds;
                byte[][] segmentArrays = this.segments;
                if (!Util.arrayRangeEquals(segmentArrays[segment], (pos - segmentOffset) + ends[segmentArrays.length + segment], other, otherPos, count)) {
                    return false;
                }
                pos += count;
                otherPos += count;
                remaining -= count;
                segment++;
            }
            return true;
        }
        return false;
    }

    @Override
    public ByteString mappedCopy() {
        return asByteString().mappedCopy();
    }

    @Override
    public ByteString convertedCopy() {
        return asByteString().convertedCopy();
    }

    @Override
    public int size() {
        return this.segmentEnds[this.segments.length - 1];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return asByteString().substring(beginIndex, endIndex);
    }

    @Override
    public ByteString alteredCopy() {
        return asByteString().alteredCopy();
    }

    @Override
    public byte[] toByteArray() {
        // Each segment contributes the bytes between the previous end and its own end, copied from
        // its start position.
        int[] ends = this.segmentEnds;
        byte[][] segmentArrays = this.segments;
        byte[] result = new byte[ends[segmentArrays.length - 1]];
        byte[][] allSegments = this.segments;
        int length = allSegments.length;
        int s = 0;
        int segmentOffset = 0;
        int written = 0;
        while (s < length) {
            int[] allEnds = this.segmentEnds;
            int pos = allEnds[length + s];
            int end = allEnds[s];
            System.arraycopy(allSegments[s], pos, result, written, end - segmentOffset);
            written += end - segmentOffset;
            s++;
            segmentOffset = end;
        }
        return result;
    }

    @Override
    public String readableForm() {
        return asByteString().readableForm();
    }

    @Override
    public String toString() {
        return asByteString().toString();
    }

    @Override
    void write(Buffer buffer) {
        byte[][] segmentArrays = this.segments;
        int length = segmentArrays.length;
        int s = 0;
        int segmentOffset = 0;
        int written = 0;
        while (s < length) {
            int[] ends = this.segmentEnds;
            int pos = ends[length + s];
            int end = ends[s];
            // Wraps each array in a new Segment instead of copying bytes; since written equals the
            // previous end, the limit is pos plus that segment's length.
            Segment copy = new Segment(segmentArrays[s], pos, (pos + end) - written, true, false);
            Segment head = buffer.head;
            // An empty buffer gets the copy as a one-node circular list; otherwise the copy goes
            // after the current tail, head.prev.
            if (head == null) {
                copy.prev = copy;
                copy.next = copy;
                buffer.head = copy;
            } else {
                head.prev.push(copy);
            }
            written += end - segmentOffset;
            s++;
            segmentOffset = end;
        }
        // The buffer's size grows by the total number of bytes appended.
        buffer.size += (long) written;
    }
}
