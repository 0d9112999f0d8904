package io.unico.sdk.capture;

public class CipherState {

    public int valueA;
    public int valueB;
    public int valueC;
    public static void reverse(int[] a) {
        for (int i = 0; i < a.length / 2; i++) {
            int temp = a[i];
            a[i] = a[a.length - i - 1];
            a[a.length - i - 1] = temp;
        }
    }
    // Round function: mixes one lookup per input byte from the four tables
    public static int transform(int i){
        int[][] value = CipherTables.instance.sBoxes;
        return (value[0][(i >>> 24) & 0xFF] + value[1][(i >>> 16) & 0xFF] ^
                value[2][(i >>> 8) & 0xFF]) + value[3][i & 0xFF];
    }
}
