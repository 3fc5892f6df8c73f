/**
 * Empty class with only a package-private no-argument constructor.
 */
final class Bootstrap {
    Bootstrap() {
    }
}
