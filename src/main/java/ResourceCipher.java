// Makes a colour variant of a PNG: the key is a whole PLTE chunk (length, type, colours, CRC) that
// takes the place of the image's own PLTE chunk
public final class ResourceCipher
{
    public static byte[] apply(final byte[] data, final byte[] key) {
        int length;
        for (int pos = 8; pos < data.length; pos += 12 + length) {
            length = (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
            if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
                final int end = pos + 12 + length;
                final byte[] out = new byte[pos + key.length + data.length - end];
                System.arraycopy(data, 0, out, 0, pos);
                System.arraycopy(key, 0, out, pos, key.length);
                System.arraycopy(data, end, out, pos + key.length, data.length - end);
                return out;
            }
        }
        return data;
    }
}
