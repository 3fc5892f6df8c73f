/*
 * Reads exactly length bytes from a stream into a new array, else throws.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ByteReader
{
  public static byte[] readBytes(DataInputStream inputStream, int length)
    throws IOException
  {
    byte[] b = new byte[length];
    inputStream.readFully(b);
    return b;
  }
}
