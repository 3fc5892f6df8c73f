// Loads resources; some are built from a base resource combined with a key resource
public final class ResourceLoader2
{
    public static byte[] applyKey(final byte[] data, final byte[] key) {
        if (key == null) {
            return data;
        }
        return ResourceCipher.apply(data, key);
    }
    
    public static byte[] loadResource(final int id) {
        if ((id & 0x1F000000) == 0x6000000) {
            final int item = id & 0x7FFF;

            if ((id & 0xFF0000) == 0x0) {
                // base resource and key resource come from the reference table
                final int baseId = ResourceLoader.resourceTable[item];
                final int keyId = ResourceLoader.resourceTable[item + 2];
                return applyKey(loadResource(baseId), ResourceLoader.readBytes(keyId));
            }
        }
        return ResourceLoader.readBytes(id);
    }
}
