/*
 * Declares an empty final class in the app.device package; it has no members, so it cannot be
 * subclassed and holds no state.
 */
package app.device;

public final class ConstantsHolderA {
}
