/*
 * Contract for listing stored items and saving one, with save returning a non-null StoredItem.
 */
package io.unico.sdk.capture;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemRepository {
    @NotNull
    List<StoredItem> items();

    @NotNull
    StoredItem save(@NotNull StoredItem item);
}
