/*
 * Narrows Mapper so that it maps a list of any CheckItem subtype to one Boolean.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface ItemListCheck
        extends Mapper<List<? extends CheckItem>, Boolean> {
}
