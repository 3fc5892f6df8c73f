/**
 * Empty final class with only its default constructor.
 */
final class Stub {

    public Stub() {
        super();
    }
}
