/*
 * Fixes AutofillSource's type parameters to AutofillRequest and Boolean, adding no members.
 */
package io.unico.sdk.capture;

public interface AutofillSupplier extends AutofillSource<AutofillRequest, Boolean> {
}
