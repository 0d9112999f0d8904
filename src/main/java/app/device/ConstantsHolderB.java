/*
 * Declares an empty public class in app.device; unlike its siblings it is not final, so it can be
 * extended.
 */
package app.device;

public class ConstantsHolderB {
}
