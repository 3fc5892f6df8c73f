/*
 * Loads game data by numeric id. An id names either a single resource file, by its low 15 bits in
 * hex, or a chunk inside a packed bank file. init must run first, because it reads the reference
 * table and the bank names, labels and flags. openStream resolves reference ids, keeps the current
 * bank stream open and reads forward through it, reopening the bank only for an earlier chunk.
 * readBytes, getIntArray and loadResource all build on openStream, sharing its static cursor
 * state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceLoader {
    /**
     * Reset to -1 by every openStream call; readBytes reads a fixed length only when this is zero
     * or more.
     */
    private static int chunkLength;
    public static boolean numericStrings;
    public static int loadIndex;
    public static boolean paused;

    private static int currentBank;
    /**
     * Byte position reached in the open bank stream, header included, so openStream can skip
     * forward to a chunk offset.
     */
    private static int chunkPos;
    private static int[] chunkIds;
    /**
     * Start offset of each chunk plus one closing entry, so a chunk's size is the next offset
     * minus its own.
     */
    private static int[] chunkOffsets;
    private static DataInputStream bankStream;
    /**
     * Bytes of the chunk last read by openStream, or null when the last stream was a single file.
     */
    private static byte[] lastChunk;
    private static byte[] copyBuffer;
    private static Hashtable cache;

    public static String[] bankNames;
    public static String[] bankLabels;
    private static int[] bankFlags;
    public static int[] resourceTable;
    public static int activeBank;

    static {
        copyBuffer = new byte[128];
        cache = new Hashtable();
    }

    public static void init() {
        try {
            DataInputStream in = openStream(0x200901F2);

            int tableCount = in.readInt();
            resourceTable = new int[tableCount];
            for (int i = 0; i < resourceTable.length; i++) {
                resourceTable[i] = in.readInt();
            }

            // The bank count is one unsigned byte, so there are at most 255 banks.
            int bankCount = in.readUnsignedByte();
            bankNames = new String[bankCount];
            bankLabels = new String[bankCount];
            bankFlags = new int[bankCount];
            for (int i = 0; i < bankCount; i++) {
                bankNames[i] = in.readUTF();
                bankLabels[i] = in.readUTF();
                bankFlags[i] = in.readInt();
            }
        } catch (IOException ex) {
        }
    }

    public static void selectBank(String name) {
        activeBank = 0;

        // The name "multi" selects no bank and stores -1, and an unknown name keeps bank 0. The
        // cache is cleared either way.
        if (!"multi".equals(name)) {
            for (int i = 0; i < bankNames.length; i++) {
                if (bankNames[i].equals(name)) {
                    activeBank = i;
                    break;
                }
            }
        } else {
            activeBank = -1;
        }

        cache.clear();
    }

    public static byte[] readBytes(int id) {
        // Bits 24 to 28 hold the id type. Type 6 ids are replaced by resourceTable at their low 15
        // bits, e.g. 0x06000003 becomes resourceTable[3].
        int type = id & 0x1F000000;

        byte[] data = null;

        if (type == 0x06000000) {
            id = resourceTable[id & 0x7FFF];
        }

        DataInputStream in;
        if ((in = openStream(id)) != null) {
            try {
                // A bank chunk has already been read whole into lastChunk, so those bytes are
                // returned as they are. A single file of unknown length is copied in 128-byte
                // pieces.
                if (lastChunk != null) {
                    data = lastChunk;
                } else if (chunkLength >= 0) {
                    data = ByteReader.readBytes(in, chunkLength);
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int read = 0;
                    while ((read = in.read(copyBuffer)) != -1) {
                        bos.write(copyBuffer, 0, read);
                    }
                    in.close();
                    data = bos.toByteArray();
                }
            } catch (IOException ex) {
            }
        }

        return data;
    }

    public static DataInputStream openStream(int id) {
        int type = id & 0x1F000000;
        if (type == 0x06000000) {
            id = resourceTable[id & 0x7FFF];
        }
        InputStream in = null;
        // Clearing these first makes readBytes treat the stream as a single file unless a bank
        // chunk is read below.
        chunkLength = -1;
        lastChunk = null;
        try {
            // Ids with bit 29 set are chunks inside a packed bank file; others are single resource files.
            if ((id & 0x20000000) != 0) {
                // Bits 16 to 23 give the bank and the low 15 bits the item. Bank 0xFF means the
                // active bank's own number from its flags, e.g. flags 0x8005 give bank 5.
                int bank = (id >>> 16) & 0xFF;
                int item = id & 0x7FFF;

                if (bank == 0xFF) {
                    bank = bankFlags[activeBank] & 0x7FFF;
                }

                if (bank != currentBank) {
                    openBank(bank);
                }

                int i;
                // Finds the first chunk whose low 15 bits equal the item.
                for (i = 0; i < chunkIds.length; i++) {
                    if ((chunkIds[i] & 0x7FFF) == item) {
                        break;
                    }
                }

                int offset = chunkOffsets[i];
                int size = chunkOffsets[i + 1] - offset;
                // The bank stream only reads forward, so a chunk before the current position needs
                // the bank reopened, which resets chunkPos to the end of the header.
                if (offset < chunkPos) {
                    openBank(bank);
                }

                int skip = offset - chunkPos;
                if (skip > 0) {
                    bankStream.skip(skip);
                }

                lastChunk = ByteReader.readBytes(bankStream, size);
                DataInputStream ds = new DataInputStream(new ByteArrayInputStream(lastChunk));

                // chunkPos advances by the skipped and read bytes. For example, at 20 with a chunk
                // at offset 30 of size 8, it skips 10 and ends at 38.
                chunkPos += skip + size;
                return ds;
            }

            // Single resources are named by their low 15 bits in lowercase hex, e.g. id 0x1A gives
            // "/1a".
            String filename = "/" + Integer.toHexString(id & 0x7FFF);

            if ((in = ((filename.getClass()).getResourceAsStream(filename))) == null) {
                return null;
            }
            return new DataInputStream(in);
        } catch (IOException ex) {
            return null;
        }
    }

    private static void openBank(int bank) {
        try {
            if (bankStream != null) {
                bankStream.close();
            }

            // bank & 0x7FFF has no bit 29, so the bank file itself opens as a single resource, and
            // its header is read from that stream.
            bankStream = openStream(currentBank = bank & 0x7FFF);

            int flags = bankStream.readUnsignedShort();
            boolean isArray = (flags & 0x8000) != 0;
            boolean isLarge = (flags & 0x4000) != 0;

            chunkIds = new int[bankStream.readUnsignedShort()];
            chunkOffsets = new int[chunkIds.length + 1];
            // Counts the header bytes consumed: 4 for the flags and count words, 2 per offset and
            // 4 for the closing offset. More is added below for large offsets, a base id or
            // explicit ids. For example, 3 chunks with explicit ids and short offsets give 4 + 6 +
            // 4 + 6 = 20.
            chunkPos = 4 + chunkIds.length * 2 + 4;

            if (isLarge) {
                chunkPos += chunkIds.length * 2;
            }

            int baseId = 0;
            if (isArray) {
                baseId = bankStream.readUnsignedShort();
                chunkPos += 2;
            }

            for (int i = 0; i < chunkIds.length; i++) {
                if (isArray) {
                    // An array bank stores only a base id, so chunk i gets baseId + i; otherwise
                    // each id is read just before its offset.
                    chunkIds[i] = baseId + i;
                } else {
                    chunkIds[i] = bankStream.readUnsignedShort();
                    chunkPos += 2;
                }

                // Tags each id as a chunk of this bank, in the same layout that openStream
                // decodes.
                chunkIds[i] |= 0x20000000 | (currentBank << 16);

                chunkOffsets[i] = isLarge ? bankStream.readInt() : bankStream.readUnsignedShort();
            }

            // The closing offset marks where the last chunk ends.
            chunkOffsets[chunkIds.length] = bankStream.readInt();
        } catch (IOException ex) {
        }
    }

    public static String getString(int id) {
        // With numericStrings set, an active-bank chunk id is returned as its decimal value
        // instead of being loaded.
        if (numericStrings && (id & 0x20000000) != 0 && ((id >> 16) & 0xFF) == 0xFF) {
            return String.valueOf(id);
        }

        // Ids 0 and 0x7FFF yield null, as does any failure to read or decode.
        if (id == 0 || id == 0x7FFF) {
            return null;
        }

        try {
            return new String(readBytes(id), "UTF-8");
        } catch (Exception ex) {
        }

        return null;
    }

    public static int[] getIntArray(int id) {
        // Type 5 ids hold an unsigned-short count followed by that many ints. Type 8 ids open the
        // bank and return its tagged chunk ids. Any other id becomes a one-element array.
        if ((id & 0x1F000000) == 0x05000000) {
            try {
                DataInputStream in = openStream(id);
                int[] array = new int[in.readUnsignedShort()];

                for (int i = 0; i < array.length; i++) {
                    array[i] = in.readInt();
                }
                in.close();

                return array;
            } catch (IOException ex) {
            }
        }

        if ((id & 0x1F000000) == 0x08000000) {
            openBank(id);
            return chunkIds;
        }

        return new int[] { id };
    }

    public static byte[][] loadAll(int[] ids) {
        byte[][] data = new byte[ids.length][];

        // loadIndex is public, so other code can follow progress. While paused is set, the loop
        // sleeps in 100 ms steps before each item.
        loadIndex = 0;
        while (loadIndex < ids.length) {
            while (paused) {
                RandomUtil.sleep(100L);
            }

            data[loadIndex] = readBytes(ids[loadIndex]);
            loadIndex++;
        }

        return data;
    }

    // Loads resources; some are built from a base resource combined with a key resource
    public static byte[] applyKey(final byte[] data, final byte[] key) {
        // A null key returns the data unchanged.
        if (key == null) {
            return data;
        }
        return ResourceCipher.apply(data, key);
    }
    
    public static byte[] loadResource(final int id) {
        if ((id & 0x1F000000) == 0x6000000) {
            final int item = id & 0x7FFF;

            // Only ids with zero in bits 16 to 23 are combined. The base goes through loadResource
            // again, so it may itself be keyed, while the key is read raw.
            if ((id & 0xFF0000) == 0x0) {
                // base resource and key resource come from the reference table
                final int baseId = ResourceLoader.resourceTable[item];
                // The key sits two entries after the item, e.g. item 4 pairs resourceTable[4] with
                // resourceTable[6].
                final int keyId = ResourceLoader.resourceTable[item + 2];
                return applyKey(loadResource(baseId), ResourceLoader.readBytes(keyId));
            }
        }
        return ResourceLoader.readBytes(id);
    }
}
