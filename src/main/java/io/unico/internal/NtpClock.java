/*
 * Fetches the current time in milliseconds from an NTP server chosen at random from a list built
 * when the class loads, and falls back to the last fetched value. fetchNtpTime calls queryNtp,
 * which sends one 48-byte client packet over UDP, validates the reply with checkResponse and
 * corrects for network delay. readTimestamp and writeTimestamp convert between Unix milliseconds
 * and NTP timestamps through readInt and writeInt. The host list and error messages come from
 * decodeString, a block cipher whose helper methods are loaded by reflection and cached in
 * ReflectionCache.methodCache. The static counters flowCounter and flowFlag are shared and updated
 * by many methods.
 */
package io.unico.internal;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;
import io.unico.sdk.capture.ReflectionCache;

public final class NtpClock {
    /**
     * Byte table read by decodeMethodName; initStatics assigns it, so initStatics must run before
     * any name is built.
     */
    private static byte[] stringData;
    /**
     * initStatics sets this to 2; decodeString derives the offset of a reflective method name from
     * it as stringKey - 3.
     */
    private static int stringKey;
    /**
     * Last time returned by fetchNtpTime; it stays 0 until a query succeeds, so a failure before
     * then yields 0.
     */
    private static long cachedTime;
    /**
     * Key words that decodeString expands into round keys; rounds read indices 0 to 17, so the
     * table needs at least 18 entries.
     */
    private static int[] keyTable;
    /**
     * Updated inside decodeString's loops; they don't affect the decoded text.
     */
    private static int decodeCounter;
    private static int decodeFlag;
    /**
     * Shared step counters: methods add a constant to one and store the sum modulo 128 in the
     * other, and several methods end in NullPointerException through throw null when that sum has
     * a given parity.
     */
    private static int flowCounter;
    private static int flowFlag;
    @NotNull
    public static final NtpClock INSTANCE;
    // NTP server host names, decoded at class load.
    @NotNull
    private static final List<String> stringTable;

    static {
        // Order matters: decodeString reads stringKey, stringData and keyTable, so initStatics and
        // initKeyTable must run before the first decode.
        stringKey = 0;
        initStatics();
        decodeCounter = 0;
        decodeFlag = 1;
        flowCounter = 0;
        flowFlag = 1;
        initKeyTable();
        INSTANCE = new NtpClock();
        String[] hosts = new String[4];
        int[] encoded = {};
        long uptime = SystemClock.elapsedRealtime();
        // The sign of the uptime picks 12, 13 or 14; any positive uptime gives 1 + 13 = 14
        // characters to keep.
        int length = (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 13;
        Object[] holder = new Object[1];
        decodeString(encoded, length, holder);
        hosts[0] = ((String) holder[0]).intern();
        int[] encoded1 = {};
        int length1 = 13 - android.os.Process.getGidForName("");
        Object[] holder1 = new Object[1];
        decodeString(encoded1, length1, holder1);
        hosts[1] = ((String) holder1[0]).intern();
        int[] encoded2 = {};
        int length2 = TextUtils.getCapsMode("", 0, 0) + 14;
        Object[] holder2 = new Object[1];
        decodeString(encoded2, length2, holder2);
        hosts[2] = ((String) holder2[0]).intern();
        int[] encoded3 = {};
        int length3 = 14 - KeyEvent.normalizeMetaState(0);
        Object[] holder3 = new Object[1];
        decodeString(encoded3, length3, holder3);
        hosts[3] = ((String) holder3[0]).intern();
        // fetchNtpTime picks one of these four names at random on each call; a name that can't be
        // reached makes that call fall back to cachedTime.
        stringTable = CollectionsKt.listOf(hosts);
        // flowCounter is still 0 here, so step is 103, which is odd, and the initializer finishes
        // with flowFlag = 103; an even step would end class loading with NullPointerException.
        int step = flowCounter + 103;
        flowFlag = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * Returns the corrected server time in Unix milliseconds, or null if the socket can't be
     * created, the exchange or validation throws an exception, or closing fails.
     */
    private static Long queryNtp(String host) {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Long time;
        try {
            // Port 123 is the NTP port; connect limits the socket to this peer, so datagrams from
            // other addresses are not received.
            InetSocketAddress peer = new InetSocketAddress(host, 123);
            socket.connect(peer);
            // Without the 15-second timeout, receive could block forever when the server doesn't
            // answer; the resulting exception ends in null.
            socket.setSoTimeout(15000);
            byte[] packetData = new byte[48];
            DatagramPacket request = new DatagramPacket(packetData, packetData.length, peer);

            // Set protocol fields: LI = 0, VN = 3, Mode = 3 (Client)
            packetData[0] = 0x1B; // 00 011 011

            // The wall clock supplies the transmit timestamp; elapsedRealtime is monotonic, so the
            // receive time is the send time plus the real elapsed uptime, unaffected by clock
            // changes during the exchange.
            long clientSendTime = System.currentTimeMillis();
            long clientReceiveUptime = SystemClock.elapsedRealtime();
            // The server copies this transmit timestamp into the originate field at offset 24 of
            // its reply, which is read back as originTime.
            writeTimestamp(packetData, 40, clientSendTime); // Transmit Timestamp

            socket.send(request);
            // The reply is read into the same 48-byte buffer, overwriting the request.
            DatagramPacket response = new DatagramPacket(packetData, packetData.length);
            socket.receive(response);
            long clientReceiveTime = clientSendTime + (SystemClock.elapsedRealtime() - clientReceiveUptime);

            // The first byte packs the leap indicator in its top two bits, the version in the
            // middle three and the mode in the low three; checkResponse gets the first and the
            // last.
            int firstByte = packetData[0];
            int stratum = packetData[1] & 0xFF;

            // Offsets 24, 32 and 40 hold the originate, server receive and server transmit
            // timestamps. Example: sent at 1000, reply after 100 ms of uptime (1100), server
            // stamps 1550 and 1560: offset = ((1550 - 1000) + (1560 - 1100)) / 2 = 505, so time =
            // 1100 + 505 = 1605.
            long originTime = readTimestamp(packetData, 24);
            long receiveTime = readTimestamp(packetData, 32);
            long transmitTime = readTimestamp(packetData, 40);

            checkResponse((firstByte >> 6) & 3, firstByte & 7, stratum, transmitTime);

            // time = T3 + clockOffset, where clockOffset = ((T1 - T0) + (T2 - T3)) / 2
            time = clientReceiveTime + ((receiveTime - originTime) + (transmitTime - clientReceiveTime)) / 2;
        } catch (Throwable failure) {
            // closeFinally closes the socket, adding any close failure as suppressed to the
            // original; the rethrown exception is caught at once, so the method returns null.
            try {
                CloseableKt.closeFinally(socket, failure);
                throw failure;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            // A failure while closing discards the time already computed and returns null.
            CloseableKt.closeFinally(socket, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // These counter updates come after the time is computed and don't change it.
        int counter = flowCounter;
        int step = counter + 59;
        flowFlag = step % 128;
        step = counter + 89;
        flowFlag = step % 128;
        return time;
    }

    /**
     * Returns normally only for an acceptable reply; otherwise it throws an Exception whose
     * message comes from decodeString, with the mode or stratum appended where relevant.
     */
    private static void checkResponse(
            int leapIndicator,
            int mode,
            int stratum,
            long transmitTime
    ) throws Exception {
        int step = flowCounter + 23;
        int state = step % 128;
        flowFlag = state;
        // The parity of flowCounter + 23 picks the leap test: an odd sum rejects leap indicator 3,
        // while an even sum compares with 5, which a two-bit field can't hold, so any indicator
        // passes. A rejected indicator goes to the final throw.
        if (step % 2 == 0 ? leapIndicator != 5 : leapIndicator != 3) {
            // Mode 4 or 5 passes; any other mode throws with the mode appended.
            if (mode != 4) {
                int next = state + 27;
                flowCounter = next % 128;
                if (mode != 5) {
                    int[] encoded = {};
                    int length = 15 - TextUtils.lastIndexOf("", '0', 0);
                    Object[] holder = new Object[1];
                    decodeString(encoded, length, holder);
                    String message = ((String) holder[0]).intern() + mode;
                    throw new Exception(message);
                }
            }
            // Stratum must be 1 to 15; 0 or anything above 15 falls through to the throw that
            // appends the stratum.
            if (stratum != 0) {
                state += 121;
                flowCounter = state % 128;
                if (stratum <= 15) {
                    // A zero transmit timestamp is refused even when the stratum is valid, since
                    // readTimestamp maps an all-zero timestamp to 0.
                    if (transmitTime != 0L) {
                        return;
                    }
                    int[] encoded = {};
                    int length = 17 - (ViewConfiguration.getPressedStateDuration() >> 16);
                    Object[] holder = new Object[1];
                    decodeString(encoded, length, holder);
                    String message = ((String) holder[0]).intern();
                    throw new Exception(message);
                }
            }
            int[] encoded = {};
            int length = (ViewConfiguration.getFadingEdgeLength() >> 16) + 19;
            Object[] holder = new Object[1];
            decodeString(encoded, length, holder);
            String message = ((String) holder[0]).intern() + stratum;
            throw new Exception(message);
        }
        int[] encoded = {};
        int length = ExpandableListView.getPackedPositionType(0L) + 21;
        Object[] holder = new Object[1];
        decodeString(encoded, length, holder);
        String message = ((String) holder[0]).intern();
        throw new Exception(message);
    }

    // Reads a big-endian unsigned 32-bit value; args holds the buffer and the offset.
    public static Object readInt(Object[] args, int dispatchKey, int dispatchCheck, int dispatchOffset) {
        // args[0] is the byte array and args[1] a boxed offset; offset + 3 must lie inside the
        // buffer.
        byte[] buffer = (byte[]) args[0];
        int offset = ((Number) args[1]).intValue();
        int counter = flowCounter;
        int step = counter + 19;
        flowFlag = step % 128;
        // The top byte is widened to long before the shift, so values of 2^31 and above stay
        // positive, and each & 0xff stops sign extension; bytes FF FF FF FF give 4294967295, not
        // -1.
        long value = ((long) (buffer[offset] & 0xff) << 24) + ((buffer[offset + 1] & 0xff) << 16)
                + ((buffer[offset + 2] & 0xff) << 8) + (buffer[offset + 3] & 0xff);
        step = counter + 33;
        flowFlag = step % 128;
        // The value is returned boxed as a Long, which readTimestamp and readUInt32 unbox.
        return value;
    }

    private static long readUInt32(byte[] buffer, int offset) {
        // Unboxes readInt's Long result for a buffer and an offset.
        return (Long) readInt(new Object[]{buffer, offset}, -170421321, 170421321, offset);
    }

    /**
     * Converts the 64-bit NTP timestamp at offset into Unix milliseconds: 32 bits of seconds since
     * 1900, then 32 bits of binary fraction.
     */
    private static long readTimestamp(byte[] buffer, int offset) {
        int step = flowCounter + 23;
        flowFlag = step % 128;
        long seconds = (Long) readInt(new Object[]{buffer, offset}, -170421321, 170421321, offset);
        int fractionOffset = offset + 4;
        long fraction = (Long) readInt(new Object[]{buffer, fractionOffset}, -170421321, 170421321, fractionOffset);
        long millis = 0L;
        // An all-zero timestamp means unset and stays 0. Otherwise 2208988800 seconds separate the
        // 1900 and 1970 epochs; seconds 2208988801 with fraction 2147483648 (one half) give 1000 +
        // 500 = 1500 ms.
        if (seconds != 0L || fraction != 0L) {
            millis = (seconds - 2208988800L) * 1000 + fraction * 1000L / 4294967296L;
        }
        // Returns only when flowFlag + 51 is even; an odd sum throws NullPointerException instead.
        step = flowFlag + 51;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            return millis;
        }
        throw null;
    }

    /**
     * The inverse of readTimestamp: writes millis as NTP seconds and fraction into eight
     * big-endian bytes at offset; 0 writes eight zero bytes.
     */
    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        int step;
        if (millis != 0L) {
            long seconds = millis / 1000L;
            writeInt(buffer, offset, seconds + 2208988800L);
            // For 1500 ms the seconds are 1 + 2208988800 and the fraction is 500 * 4294967296 /
            // 1000 = 2147483648. Because & binds tighter than |, the mask clears the low byte and
            // a random value from 0 to 254 replaces it.
            writeInt(
                    buffer,
                    offset + 4,
                    (millis - seconds * 1000L) * 4294967296L / 1000L & 0xffffff00L
                            | (long) (Math.random() * 255.0) & 0xffL
            );
            step = flowCounter + 103;
        } else {
            int fillStep = flowCounter + 79;
            flowFlag = fillStep % 128;
            Arrays.fill(buffer, offset, offset + 8, (byte) 0);
            step = flowCounter + 39;
        }
        flowFlag = step % 128;
    }

    /**
     * Writes the low 32 bits of number at offset; when flowCounter + 39 is odd, the four bytes go
     * to offset through offset + 3, most significant first.
     */
    private static void writeInt(byte[] buffer, int offset, long number) {
        int counter = flowCounter;
        int step = counter + 39;
        flowFlag = step % 128;
        if (step % 2 == 0) {
            buffer[offset] = (byte) (number << 37);
            buffer[offset * 0] = (byte) (number << 18);
            buffer[offset >> 2] = (byte) (number >>> 112);
            buffer[offset - 3] = (byte) number;
        } else {
            buffer[offset] = (byte) (number >> 24);
            buffer[offset + 1] = (byte) (number >> 16);
            buffer[offset + 2] = (byte) (number >> 8);
            buffer[offset + 3] = (byte) number;
        }
        // Returns when counter + 99 is odd; since 39 and 99 are both odd, this matches the branch
        // that wrote big-endian bytes, and the other parity ends in NullPointerException.
        counter += 99;
        flowFlag = counter % 128;
        if (counter % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Queries one random host per call and stores the result in cachedTime; a failed query returns
     * and re-stores the previous value.
     */
    public static long fetchNtpTime() {
        int step = flowCounter + 73;
        flowFlag = step % 128;
        Long fetched = queryNtp(CollectionsKt.random(stringTable, Random.Default));
        long time;
        if (fetched == null) {
            time = cachedTime;
        } else {
            // After a successful query, an odd flowFlag + 21 throws NullPointerException before
            // the time is used.
            int next = flowFlag + 21;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            time = fetched;
        }
        cachedTime = time;
        step = flowCounter + 43;
        flowFlag = step % 128;
        return time;
    }

    /**
     * Called from the static initializer before any decode; decodeString reads keyTable on every
     * call.
     */
    public static void initKeyTable() {
        keyTable = new int[]{};
    }

    /**
     * Called from the static initializer before any decode, which depends on both fields.
     */
    public static void initStatics() {
        stringData = new byte[]{};
        stringKey = 2;
    }

    // Decrypts the encoded words block by block with a 16-round Feistel cipher and stores the result in out[0].
    private static void decodeString(int[] encoded, int length, Object[] out) {
        // Any throwable, including checked exceptions from reflection, leaves through rethrow
        // without being wrapped.
        try {
            CipherState state = new CipherState();
            char[] block = new char[4];
            char[] output = new char[encoded.length * 2];
            int[] keys = keyTable;
            Throwable failure;
            decode:
            {
                // Each key is mapped through a static int-to-int method loaded by reflection; the
                // Method is cached under a fixed id, so the lookup runs once per process and later
                // calls reuse it.
                if (keys != null) {
                    int keyCount = keys.length;
                    int[] expandedKeys = new int[keyCount];
                    int step = decodeCounter + 37;
                    decodeFlag = step % 128;
                    for (int k = 0; k < keyCount; k++) {
                        step = decodeCounter + 77;
                        decodeFlag = step % 128;
                        int key = keys[k];
                        int value;
                        try {
                            Object[] args = {key};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(1923097960);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass((char) (TextUtils.getCapsMode("", 0, 0) + 36526),
                                        TextUtils.lastIndexOf("", '0') + 101, 34 - View.resolveSizeAndState(0, 0, 0)))
                                        .getMethod("", int.class);
                                cache.put(1923097960, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            // Any failure leaves the labeled block and goes to the unwrapping code
                            // after it.
                            break decode;
                        }
                        expandedKeys[k] = value;
                    }
                    keys = expandedKeys;
                }
                // roundKeys has one slot per key, and the rounds read it up to index 17.
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                // A second pass expands keyTable the same way into sourceKeys, and its first
                // keyCount entries are copied into roundKeys; both passes start from keyTable, so
                // their lengths match.
                int[] sourceKeys = keyTable;
                if (sourceKeys != null) {
                    int sourceCount = sourceKeys.length;
                    int[] expandedKeys = new int[sourceCount];
                    for (int k = 0; k < sourceCount; k++) {
                        int step = decodeCounter + 11;
                        decodeFlag = step % 128;
                        int key = sourceKeys[k];
                        int value;
                        try {
                            Object[] args = {key};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(1923097960);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass((char) (36526 - Color.argb(0, 0, 0, 0)),
                                        100 - Color.green(0), 34 - KeyEvent.getDeadChar(0, 0)))
                                        .getMethod("", int.class);
                                cache.put(1923097960, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        expandedKeys[k] = value;
                    }
                    sourceKeys = expandedKeys;
                }
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount);
                // The loop ends only once state.index reaches encoded.length; the body reads
                // encoded[index] and encoded[index + 1], and the only call here that can move
                // state.index is the reflective one at the end that receives state.
                state.index = 0;
                while (state.index < encoded.length) {
                    int index = state.index;
                    int step = decodeCounter + 33;
                    decodeFlag = step % 128;
                    int word = encoded[index];
                    // Each pair of ints gives four chars, the high and low 16 bits of each, which
                    // form the 32-bit left and right halves.
                    char first = block[0] = (char) (word >> 16);
                    char second = block[1] = (char) word;
                    char third = block[2] = (char) (encoded[index + 1] >> 16);
                    char fourth = block[3] = (char) encoded[index + 1];
                    state.left = (first << 16) + second;
                    state.right = (third << 16) + fourth;
                    // prepareKeys is applied to roundKeys both before and after each block.
                    CipherState.prepareKeys(roundKeys);
                    for (int round = 0; round < 16; round++) {
                        // Each round XORs the left half with that round's key and passes it
                        // through roundFunction; a reflectively loaded method combines the result
                        // with state to form the new right half, and the old right becomes the
                        // left.
                        int mixed = CipherState.roundFunction(state.left ^= roundKeys[round]);
                        int result;
                        try {
                            Object[] args = {state, mixed, state, state};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(1053420058);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(
                                        (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                        770 - TextUtils.indexOf("", '0', 0),
                                        -16777164 - Color.rgb(0, 0, 0)
                                );
                                // The method name comes from decodeMethodName at offset stringKey
                                // - 3, so initStatics must already have set stringKey.
                                byte nameStart = (byte) (stringKey - 3);
                                byte nameCount = (byte) (nameStart + 1);
                                Object[] name = new Object[1];
                                decodeMethodName(nameStart, nameCount, nameCount, name);
                                method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                        Object.class);
                                cache.put(1053420058, method);
                            }
                            result = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        state.left = state.right;
                        state.right = result;
                    }
                    // After 16 rounds the halves are swapped and whitened with roundKeys[16] and
                    // roundKeys[17], then split back into four chars.
                    int left = state.left;
                    int right = state.right;
                    int newRight = left ^ roundKeys[16];
                    state.right = newRight;
                    int newLeft = right ^ roundKeys[17];
                    state.left = newLeft;
                    block[0] = (char) (newLeft >>> 16);
                    block[1] = (char) newLeft;
                    block[2] = (char) (newRight >>> 16);
                    block[3] = (char) newRight;
                    CipherState.prepareKeys(roundKeys);
                    // Chars go to output[index * 2] onward; output holds two chars per encoded
                    // int, so each block fills the slots of two ints.
                    int position = state.index;
                    output[position * 2] = block[0];
                    output[position * 2 + 1] = block[1];
                    output[position * 2 + 2] = block[2];
                    output[position * 2 + 3] = block[3];
                    try {
                        Object[] args = {state, state};
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(963877930);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((char) (ViewConfiguration.getEdgeSlop() >> 16),
                                    Color.rgb(0, 0, 0) + 16777216, 32 - MotionEvent.axisFromString("")))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(963877930, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                }
                // Only the first length chars become the string, so length must not exceed twice
                // encoded.length; for eight ints (16 chars) and length 14, the last two chars are
                // dropped.
                out[0] = new String(output, 0, length);
                return;
            }
            // Method.invoke wraps a thrown exception in InvocationTargetException; rethrowing its
            // cause surfaces the real exception, and other failures are rethrown as they are.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a reflective method name from the byte table, starting at the given offset.
    private static void decodeMethodName(int offset, int count, short base, Object[] out) {
        // The first byte is 65 - base * 4; each later byte subtracts the next stringData entry,
        // starting at offset + 5, because index is incremented before each read.
        int value = 65 - base * 4;
        int index = offset + 4;
        // The result holds count * 4 + 1 bytes; new String(result, 0) turns each byte b into the
        // char b & 0xff with a zero high byte.
        int length = count * 4 + 1;
        byte[] data = stringData;
        byte[] result = new byte[length];
        int position = 0;
        // Without a table, the starting value becomes length - index instead.
        if (data == null) {
            value = length - index;
        }
        while (true) {
            int next = position + 1;
            index++;
            result[position] = (byte) value;
            if (next == length) {
                out[0] = new String(result, 0);
                return;
            }
            value -= data[index];
            position = next;
        }
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private NtpClock() {}

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure removes the cast, so a checked throwable passes through without being declared;
        // callers write throw rethrow(...) so the compiler sees that the statement ends.
        throw (T) thrown;
    }
}
