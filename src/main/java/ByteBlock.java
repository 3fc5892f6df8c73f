// A byte array with its size and placement values
final class ByteBlock
{
    int kind;
    int height;
    int offset;
    int length;
    byte[] data;

    ByteBlock() { }
}
