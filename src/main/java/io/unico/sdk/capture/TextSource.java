/*
 * Static accessor returning the TEXT value held by the TextHolder.Holder singleton.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public final class TextSource {
    @NotNull
    public static String text() {
        return TextHolder.Holder.INSTANCE.getTEXT();
    }
}
