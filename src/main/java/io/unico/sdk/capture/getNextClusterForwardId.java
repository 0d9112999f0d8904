/*
 * Holds seven boolean flags, exposes each through its own accessor, and bases equals and hashCode
 * on all seven. Six flags are fixed at construction. startDefault alone can change later, through
 * AcessoBioListener(boolean), and that also changes equality and the hash. The accessors also
 * update the shared static counters branchCounter and branchSeed, but every path that returns
 * gives the field's own value. toString builds its labels at runtime: decodeString resolves and
 * caches reflective helpers, and decodeName builds a method name from nameBytes, which initStatics
 * sets in the static initializer.
 */
package io.unico.sdk.capture;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class getNextClusterForwardId {
   /**
    * Table read by decodeName, where each entry is subtracted from the running byte value.
    */
   private static byte[] nameBytes = null;
   private static int nameSeed = 0;
   // Counters that only drive the opaque branches of the string decoder.
   private static int decodeCounter;
   private static int decodeSeed;
   // Counters that only drive the opaque branches of the accessors.
   private static int branchCounter;
   private static int branchSeed;
   /**
    * Passed with every per-character helper call, and in masked form to the first transform in
    * decodeString.
    */
   private static long decodeKey;
   /**
    * These six flags are assigned once in the constructor; together with startDefault they decide
    * equals and hashCode.
    */
   private final boolean userClosedCameraManually;
   private final boolean errorOccurred;
   private final boolean listenerEnabled;
   private final boolean systemClosedTimeout;
   private final boolean systemChangedTypeTimeout;
   private final boolean start;
   /**
    * The only mutable flag, written through AcessoBioListener(boolean).
    */
   private boolean startDefault;

   static {
      // Called first so that nameBytes is assigned before anything can reach decodeName.
      initStatics();
      decodeCounter = 0;
      decodeSeed = 1;
      branchCounter = 0;
      branchSeed = 1;
      decodeKey = 1821259850613398385L;
   }

   /**
    * Stores the seven flags exactly as given, with no checks or derived values.
    */
   public getNextClusterForwardId(boolean userClosedCameraManually, boolean errorOccurred, boolean listenerEnabled, boolean systemClosedTimeout, boolean systemChangedTypeTimeout, boolean start, boolean startDefault) {
      this.userClosedCameraManually = userClosedCameraManually;
      this.errorOccurred = errorOccurred;
      this.listenerEnabled = listenerEnabled;
      this.systemClosedTimeout = systemClosedTimeout;
      this.systemChangedTypeTimeout = systemChangedTypeTimeout;
      this.start = start;
      this.startDefault = startDefault;
   }

   // Decodes an encoded string literal through reflective helpers; the result is stored in result[0].
   private static void decodeString(String encoded, int shift, Object[] result) {
      try {
         // decodeSeed starts at 1, and each loop pass sets it to (decodeCounter + 63) % 128, where
         // decodeCounter is even, so decodeSeed stays odd; next is therefore always even and the
         // decoding branch always runs, e.g. next = 92 on the first call.
         int next = decodeSeed + 91;
         decodeCounter = next % 128;
         if (next % 2 == 0) {
            // Only a non-null string selects toCharArray; the 53/48 ternary is just that null
            // test.
            char[] input = (char[]) ((encoded != null ? 53 : 48) != 48 ? encoded.toCharArray() : encoded);
            getCode state = new getCode();
            // The first transform takes the masked key, the input chars and shift; the array it
            // returns is then rewritten in place from index 4 on.
            char[] chars = getCode.onSystemClosedCameraTimeoutSession(decodeKey ^ 0x9e339bfded3e5b77L, input,
                  shift);
            // Decoding starts at slot 4; slots 0 to 3 only supply mixing values through index % 4
            // and are left out of the final string.
            state.AcessoBioListener = 4;
            while (true) {
               int index = state.AcessoBioListener;
               if (index >= chars.length) {
                  break;
               }
               int step = decodeCounter + 63;
               decodeSeed = step % 128;
               int stepParity = step % 2;
               // position counts from 0 for the first decoded char and is stored on state as well
               // as passed to the helper.
               int position = state.onUserClosedCameraManually = index - 4;
               // Each char is XORed with one of the first four, cycling with the index: index 6
               // mixes with chars[2], index 9 with chars[1].
               long mixed = chars[index] ^ chars[index % 4];
               long positionValue = position;
               long key = decodeKey;
               Throwable failure;
               invoke: {
                  Map cache;
                  char decoded;
                  try {
                     Object[] args = new Object[3];
                     args[2] = key;
                     args[1] = positionValue;
                     args[0] = mixed;
                     cache = ReflectionCache.valueOf;
                     // The Method is looked up by a fixed integer id and is resolved and stored
                     // only on a miss, so later calls skip the reflective lookup.
                     Object method = cache.get(1091062713);
                     if (method == null) {
                        Class target = (Class) ReflectionCache.onUserClosedCameraManually(3161
                              - MotionEvent.axisFromString(""), (char) KeyEvent.normalizeMetaState(0),
                              TextUtils.getCapsMode("", 0, 0) + 37);
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] nameOut = new Object[1];
                        decodeName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] paramTypes = new Class[3];
                        Class<Long> longType = long.class;
                        paramTypes[0] = longType;
                        paramTypes[1] = longType;
                        paramTypes[2] = longType;
                        // Three long parameters match the three boxed long values placed in args.
                        method = target.getMethod(methodName, paramTypes);
                        cache.put(1091062713, method);
                     }
                     // The receiver is null, so the helper is static; its boxed Character result
                     // is unboxed into the decoded char.
                     decoded = (Character) ((Method) method).invoke(null, args);
                  } catch (Throwable e) {
                     failure = e;
                     break invoke;
                  }
                  // The write happens in place, and since index never drops below 4, the four
                  // mixing slots stay the same on every pass.
                  chars[index] = decoded;
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     // This second cached helper receives state twice. Nothing in this method
                     // advances state.AcessoBioListener, so the loop ends only if this call moves
                     // it forward.
                     Object method = cache.get(27327316);
                     if (method == null) {
                        method = ((Class) ReflectionCache.onUserClosedCameraManually((ViewConfiguration.getFadingEdgeLength()
                              >> 16) + 3354, (char) TextUtils.indexOf("", "", 0),
                              54 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)))
                              .getMethod("", Object.class, Object.class);
                        cache.put(27327316, method);
                     }
                     ((Method) method).invoke(null, args);
                     // continue re-reads the index from state, so the code after this block runs
                     // only when one of the two calls threw.
                     continue;
                  } catch (Throwable e) {
                     failure = e;
                  }
               }
               // Method.invoke wraps a helper's own exception in InvocationTargetException, so its
               // cause is thrown when there is one; failures without a cause, such as lookup
               // errors, are thrown as they are.
               Throwable cause = failure.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw failure;
            }
            // Drops the four mixing chars, so an array of length n yields a string of n - 4
            // characters.
            result[0] = new String(chars, 4, chars.length - 4);
            return;
         }
         try {
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      } catch (Throwable undeclared) {
         // rethrow lets checked throwables escape a method that declares none.
         throw rethrow(undeclared);
      }
   }

   // Reflective entry point that returns the start flag of args[0].
   public static Object onUserClosedCameraManually(Object[] args, int first, int second, int hash) {
      // Only args[0] is read; it must be a getNextClusterForwardId or the cast throws
      // ClassCastException, and the three int parameters are ignored. The flag comes back boxed as
      // a Boolean.
      getNextClusterForwardId target = (getNextClusterForwardId) args[0];
      int counter = branchCounter;
      int next = counter + 109;
      branchSeed = next % 128;
      int parity = next % 2;
      boolean start = target.start;
      int after = counter + 3;
      branchSeed = after % 128;
      int afterParity = after % 2;
      return start;
   }

   /**
    * Returns systemClosedTimeout; the counter writes around it do not change the result.
    */
   public final boolean AcessoBioListener() {
      int counter = branchCounter;
      int next = counter + 119;
      branchSeed = next % 128;
      int parity = next % 2;
      boolean systemClosedTimeout = this.systemClosedTimeout;
      int after = counter + 17;
      branchSeed = after % 128;
      int afterParity = after % 2;
      return systemClosedTimeout;
   }

   /**
    * Returns the mutable startDefault, so the result reflects the latest
    * AcessoBioListener(boolean) call.
    */
   public final boolean CameraXBaseActivity() {
      int seed = branchSeed;
      int next = seed + 77;
      branchCounter = next % 128;
      int parity = next % 2;
      boolean startDefault = this.startDefault;
      int after = seed + 17;
      branchCounter = after % 128;
      int afterParity = after % 2;
      return startDefault;
   }

   @Override
   public boolean equals(@Nullable Object other) {
      // The same reference is equal at once, before any field is read.
      if ((this == other ? 1 : 0) != 0) {
         int next = branchSeed + 91;
         int counter = branchCounter = next % 128;
         int parity = next % 2;
         int after = counter + 31;
         branchSeed = after % 128;
         int afterParity = after % 2;
         return true;
      }
      // instanceof is false for null, so a null argument returns false here.
      if (!(other instanceof getNextClusterForwardId)) {
         return false;
      }
      getNextClusterForwardId that = (getNextClusterForwardId) other;
      if (userClosedCameraManually != that.userClosedCameraManually) {
         int next = branchSeed + 77;
         branchCounter = next % 128;
         return (next % 2 != 0 ? 0 : 1) != 1;
      }
      // Fields are compared in declaration order, and a mismatch ends the check with false.
      if (errorOccurred != that.errorOccurred) {
         int next = branchSeed + 13;
         branchCounter = next % 128;
         int parity = next % 2;
         return false;
      }
      // Differing values map to 18, which is not 61, so the method returns false.
      if ((listenerEnabled != that.listenerEnabled ? 18 : 61) != 61) {
         int next = branchSeed + 43;
         branchCounter = next % 128;
         int parity = next % 2;
         return false;
      }
      // Equal systemClosedTimeout values give 90 and enter the block that compares the last three
      // fields; differing values skip to the final return false.
      if ((systemClosedTimeout != that.systemClosedTimeout ? 67 : 90) != 67) {
         if (systemChangedTypeTimeout != that.systemChangedTypeTimeout) {
            return false;
         }
         if (start != that.start) {
            int next = branchCounter + 113;
            branchSeed = next % 128;
            int parity = next % 2;
            return false;
         }
         // Returns true only when startDefault, the last field checked, also matches.
         if ((startDefault != that.startDefault ? 0 : 1) != 0) {
            return true;
         }
         int next = branchCounter + 75;
         branchSeed = next % 128;
         int parity = next % 2;
         return false;
      }
      int next = branchCounter + 121;
      branchSeed = next % 128;
      int parity = next % 2;
      return false;
   }

   @Override
   public int hashCode() {
      // Each flag adds 1 or 0, and the running total is multiplied by 31 between flags. With all
      // seven true the result is 917087137, below Integer.MAX_VALUE so nothing overflows; with all
      // false it is 0.
      int userClosed = this.userClosedCameraManually ? 1 : 0;
      int lastTerm = 1;
      if (userClosed != 0) {
         int next = branchSeed + 89;
         branchCounter = next % 128;
         int parity = next % 2;
         userClosed = 1;
      }
      int afterUserClosed = userClosed * 31;
      int error = this.errorOccurred ? 1 : 0;
      int zero = 0;
      // The 79 ternary still yields 1 for true and 0 for false.
      int afterError = (afterUserClosed + ((error != 0 ? 79 : 0) == 79 ? 1 : error)) * 31;
      int listener = listenerEnabled ? 1 : 0;
      if ((listener != 0 ? 56 : 47) != 47) {
         int next = branchSeed + 53;
         branchCounter = next % 128;
         int parity = next % 2;
         listener = 1;
      }
      int afterListener = (afterError + listener) * 31;
      int systemClosed = this.systemClosedTimeout ? 1 : 0;
      int afterSystemClosed = (afterListener + (systemClosed != 0 ? 1 : systemClosed)) * 31;
      int systemChanged = this.systemChangedTypeTimeout ? 1 : 0;
      // The double ternary reduces to systemChanged itself: 1 gives 0 == 0 and so 1, while 0 gives
      // 1 == 0, false, and stays 0.
      int afterSystemChanged = (afterSystemClosed + ((systemChanged == 0 ? 1 : zero) == 0 ? 1
            : systemChanged)) * 31;
      int startValue = this.start ? 1 : 0;
      if (startValue != 0) {
         int next = branchSeed + 61;
         branchCounter = next % 128;
         int parity = next % 2;
         startValue = 1;
      }
      int afterStart = (afterSystemChanged + startValue) * 31;
      int startDefaultValue = this.startDefault ? 1 : 0;
      // lastTerm starts at 1 and drops to 0 only when startDefault is false, so the last term is
      // also that flag's value.
      if (startDefaultValue != 0) {
         int next = branchSeed + 29;
         branchCounter = next % 128;
         int parity = next % 2;
      } else {
         lastTerm = startDefaultValue;
      }
      return afterStart + lastTerm;
   }

   /**
    * Returns listenerEnabled; which branch runs depends on the parity of branchCounter + 27.
    */
   public final boolean onErrorAcessoBio() {
      int next = branchCounter + 27;
      branchSeed = next % 128;
      boolean value;
      if ((next % 2 == 0 ? 61 : 6) != 6) {
         value = listenerEnabled;
         try {
            int crash = 80 / 0;
         } catch (Throwable e) {
            throw e;
         }
      } else {
         value = listenerEnabled;
      }
      return value;
   }

   /**
    * Passes itself and three ints to the static entry point and unboxes the start flag it returns.
    */
   public final boolean onRequestPermissionsResult() {
      return (Boolean) onUserClosedCameraManually(new Object[]{this}, 525110998, -525110998,
            System.identityHashCode(this));
   }

   /**
    * Returns userClosedCameraManually; the branch is chosen by the parity of branchCounter + 113.
    */
   public final boolean onSystemChangedTypeCameraTimeoutFaceInference() {
      int next = branchCounter + 113;
      branchSeed = next % 128;
      boolean value;
      if ((next % 2 == 0 ? 0 : 1) != 0) {
         value = this.userClosedCameraManually;
      } else {
         value = this.userClosedCameraManually;
         try {
            int crash = 23 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      return value;
   }

   /**
    * Returns systemChangedTypeTimeout; the counter writes do not affect it.
    */
   public final boolean onSystemClosedCameraTimeoutSession() {
      int next = branchCounter + 3;
      int seed = branchSeed = next % 128;
      int parity = next % 2;
      boolean systemChangedTypeTimeout = this.systemChangedTypeTimeout;
      int after = seed + 61;
      branchCounter = after % 128;
      int afterParity = after % 2;
      return systemChangedTypeTimeout;
   }

   @Override
   @NotNull
   public String toString() {
      // Each label comes from decodeString and is interned. Each shift comes from a platform call
      // whose usual range gives a fixed value: getMaxKeyCode() is far below 65536, so >> 16 gives
      // 0.
      int userClosedShift = KeyEvent.getMaxKeyCode() >> 16;
      Object[] userClosedOut = new Object[1];
      decodeString("",
            userClosedShift, userClosedOut);
      String userClosedLabel = ((String) userClosedOut[0]).intern();
      boolean userClosed = this.userClosedCameraManually;
      long threadTime = SystemClock.currentThreadTimeMillis();
      // currentThreadTimeMillis is never negative, so the comparison chain yields 1 and errorShift
      // is 1 - 1 = 0.
      int errorShift = 1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
      Object[] errorOut = new Object[1];
      decodeString("",
            errorShift, errorOut);
      String errorLabel = ((String) errorOut[0]).intern();
      boolean error = this.errorOccurred;
      int listenerShift = ViewConfiguration.getKeyRepeatTimeout() >> 16;
      Object[] listenerOut = new Object[1];
      decodeString("",
            listenerShift, listenerOut);
      String listenerLabel = ((String) listenerOut[0]).intern();
      boolean listener = listenerEnabled;
      long threadTimeAgain = SystemClock.currentThreadTimeMillis();
      int systemClosedShift = (threadTimeAgain < -1L ? -1 : threadTimeAgain == -1L ? 0 : 1) - 1;
      Object[] systemClosedOut = new Object[1];
      decodeString("",
            systemClosedShift, systemClosedOut);
      String systemClosedLabel = ((String) systemClosedOut[0]).intern();
      boolean systemClosed = this.systemClosedTimeout;
      int systemChangedShift = ViewConfiguration.getFadingEdgeLength() >> 16;
      Object[] systemChangedOut = new Object[1];
      decodeString("", systemChangedShift, systemChangedOut);
      String systemChangedLabel = ((String) systemChangedOut[0]).intern();
      boolean systemChanged = this.systemChangedTypeTimeout;
      long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
      // elapsedRealtimeNanos is positive on a running device, so startShift is 1 - 1 = 0.
      int startShift = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 1;
      Object[] startOut = new Object[1];
      decodeString("",
            startShift, startOut);
      String startLabel = ((String) startOut[0]).intern();
      boolean start = this.start;
      int startDefaultShift = TextUtils.indexOf("", '0') + 1;
      Object[] startDefaultOut = new Object[1];
      decodeString("",
            startDefaultShift, startDefaultOut);
      // Pairs each label with its flag in field order, from userClosedCameraManually to
      // startDefault; booleans print as true or false.
      String text = userClosedLabel + userClosed + errorLabel + error + listenerLabel + listener + systemClosedLabel
            + systemClosed + systemChangedLabel + systemChanged + startLabel + start
            + ((String) startDefaultOut[0]).intern() + startDefault + "";
      int next = branchSeed + 71;
      branchCounter = next % 128;
      if ((next % 2 != 0 ? 74 : 87) != 74) {
         return text;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * startDefault is read by equals and hashCode, so changing it also changes both results for an
    * instance already stored in a hash-based collection.
    */
   public final void AcessoBioListener(boolean startDefault) {
      int next = branchCounter + 39;
      branchSeed = next % 128;
      int marker = next % 2 == 0 ? 47 : 63;
      this.startDefault = startDefault;
      if (marker == 63) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Returns errorOccurred; the counter writes around it do not change the result.
    */
   public final boolean onUserClosedCameraManually() {
      int counter = branchCounter;
      int next = counter + 59;
      branchSeed = next % 128;
      int parity = next % 2;
      boolean errorOccurred = this.errorOccurred;
      int after = counter + 99;
      branchSeed = after % 128;
      int afterParity = after % 2;
      return errorOccurred;
   }

   // Builds the reflective method name from nameBytes; the result is stored in result[0].
   private static void decodeName(byte first, byte second, byte third, Object[] result) {
      // Each argument shifts a start value: second moves the table index, third the output length,
      // first the first byte.
      byte[] source = nameBytes;
      int index = 4 - second * 3;
      int length = 1 - third * 4;
      int value = 106 - first * 4;
      byte[] bytes = new byte[length];
      int last = length - 1;
      int position;
      // A null table would take the first byte from the index instead; initStatics assigns an
      // array, so after class initialization this branch is not taken.
      if (source == null) {
         value = index + -last;
         index++;
         position = 0;
      } else {
         position = 0;
      }
      while (true) {
         // Each byte after the first is the previous value minus the next table entry, so the
         // table holds differences; the loop stops after writing slot last.
         bytes[position] = (byte) value;
         if (position == last) {
            // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to the char
            // of its unsigned value.
            result[0] = new String(bytes, 0);
            return;
         }
         position++;
         value += -source[index];
         index++;
      }
   }

   /**
    * decodeName reads what this sets, and the static initializer calls it first.
    */
   public static void initStatics() {
      nameBytes = new byte[]{};
      nameSeed = 75;
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown unchanged; the
      // RuntimeException return type only lets callers write throw rethrow(e).
      throw (T) thrown;
   }
}
