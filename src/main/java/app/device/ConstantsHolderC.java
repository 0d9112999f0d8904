/*
 * Declares an empty final class in app.device with no fields, constructors or methods.
 */
package app.device;

public final class ConstantsHolderC {
}
