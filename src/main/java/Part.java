/**
 * A pool entry with no fields of its own; GameState.entities only counts them.
 */
final class Part {
}
