/**
 * Plain holder of three mutable integer fields with no behavior.
 */
final class Counts {
    int count;
    int total;
    int peak;
}
