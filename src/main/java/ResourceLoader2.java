// Loads resources; some are built from a base resource combined with a key resource
public final class ResourceLoader2
{
    public static byte[] applyKey(final byte[] data, final byte[] key) {
        if (key == null) {
            return data;
        }
        return ResourceCipher.apply(data, key);
    }
    
    public static byte[] loadResource(final int n) {
        if ((n & 0x1F000000) == 0x6000000) {
            final int n2 = n & 0x7FFF;

            if ((n & 0xFF0000) == 0x0) {
                // base resource and key resource come from the reference table
                final int n3 = ResourceLoader.resourceTable[n2];
                final int n4 = ResourceLoader.resourceTable[n2 + 2];
                return applyKey(loadResource(n3), ResourceLoader.readBytes(n4));
            }
        }
        return ResourceLoader.readBytes(n);
    }
}
