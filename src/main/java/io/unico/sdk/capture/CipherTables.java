package io.unico.sdk.capture;

/**
 * The four substitution tables that {@link CipherState#transform(int)} reads. Their contents are
 * stripped from this build: the tables keep the shape that the round function indexes.
 */
public final class CipherTables {
    public static final CipherTables instance = new CipherTables();

    public final int[][] sBoxes = new int[4][256];
}
