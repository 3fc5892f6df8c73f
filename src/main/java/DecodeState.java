/**
 * Plain mutable record of a byte array, positions and a bit buffer.
 */
final class DecodeState {
    int position;
    byte[] data;
    int length;
    int offset;
    int bitBuffer;
    int bitCount;
    int start;
    int end;
}
