/// [x,y,z]
final class Triple
{
    int x;
    int y;
    int z;

    /**
     * All three components start at zero, Java's default for int fields.
     */
    Triple() { }
}
