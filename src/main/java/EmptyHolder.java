/**
 * Empty package-private class with no fields or methods.
 */
final class EmptyHolder {
}
