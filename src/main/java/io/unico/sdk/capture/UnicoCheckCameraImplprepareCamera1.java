/*
 * Holds seven immutable float values and gives them value-based equality, hashing, getters and a
 * labelled text form. toString builds its labels with decodeString. decodeString takes a slice of
 * the static charTable and maps each character through methods looked up by ReflectionCache and
 * cached in its methodCache. It then optionally unmasks, rotates, reverses and shifts the slice,
 * while decodeChars supplies the looked-up method names from keyBytes. Nearly every method also
 * advances the static counters stateIndex and stateCounter modulo 128, and decodeString advances
 * cursor and cursorStep, so all instances and calls share these counters and, where a parity picks
 * a branch, earlier calls affect later ones.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnicoCheckCameraImplprepareCamera1 {
   /**
    * Delta table for decodeChars: after the first output byte, each next byte is the previous one
    * plus the next entry here; initKeys fills it, so it is non-null once the class is loaded.
    */
   private static byte[] keyBytes;
   private static int keySeed;
   /**
    * cursor and cursorStep are mod-128 counters read and written by decodeString; their parity
    * chooses which mask value picks a transform and which rotation and shift variant runs.
    */
   private static int cursor;
   private static int cursorStep;
   /**
    * Source characters for decodeString, which maps the whole table through a looked-up per-char
    * method and then copies params[1] characters starting at params[0].
    */
   private static char[] charTable;
   /**
    * Components fixed at construction; equals, hashCode and toString all visit them in the same
    * order, value0 to value6.
    */
   private final float value0;
   private final float value1;
   private final float value2;
   private final float value3;
   private final float value4;
   private final float value5;
   private final float value6;
   /**
    * Mod-128 counters shared by every instance, advanced as a side effect of the getters,
    * dispatch, equals, hashCode and toString; the values returned by dispatch, hashCode, getValue1
    * and getValue5 do not depend on them.
    */
   private static int stateIndex;
   private static int stateCounter;

   static {
      // Runs first so keyBytes is non-null before any decodeChars call, which makes decodeChars
      // start writing at once without adjusting index or value.
      initKeys();
      cursor = 0;
      cursorStep = 1;
      stateIndex = 0;
      stateCounter = 1;
      charTable = new char[]{};
   }

   // Builds a string from the key bytes, each byte being the running sum of the previous deltas.
   private static void decodeChars(short first, byte second, byte third, Object[] result) {
      // The arguments are offsets, not direct values: index = 4 - second*3, value = 122 - third
      // and size = 1 - first*3. Every call in this class passes first = 0, giving size 1, so the
      // loop stores one byte and returns before reading keyBytes.
      int index = 4 - second * 3;
      int value = 122 - third;
      int size = 1 - first * 3;
      byte[] key = keyBytes;
      byte[] bytes = new byte[size];
      int written;
      // A null key table moves the read start on by one and folds the start index into the first
      // byte.
      if (key == null) {
         int next = index;
         next++;
         written = 0;
         value = index + value;
         index = next;
      } else {
         written = 0;
      }
      while (true) {
         int next = written + 1;
         bytes[written] = (byte) value;
         if (next == size) {
            // The hibyte String constructor sets each char's high byte to 0, so each output char
            // is the byte's unsigned value.
            result[0] = new String(bytes, 0);
            return;
         }
         byte delta = key[index];
         index++;
         written = next;
         value = delta + value;
      }
   }

   /**
    * Called from the static initializer; calling it again replaces keyBytes for every later
    * decodeChars call.
    */
   public static void initKeys() {
      keyBytes = new byte[]{};
      keySeed = 235;
   }

   /**
    * Backs getValue2, and only args[0], the instance, is read, so the three int arguments do not
    * affect the result. Example: with stateCounter at 1, stateIndex becomes 106 and then 4, the
    * second write replacing the first, and stateCounter is left as it was.
    */
   public static Object dispatch(Object[] args, int first, int second, int third) {
      UnicoCheckCameraImplprepareCamera1 camera = (UnicoCheckCameraImplprepareCamera1) args[0];
      int base = stateCounter;
      int counter = base + 105;
      stateIndex = counter % 128;
      int parity = counter % 2;
      float value2 = camera.value2;
      int nextCounter = base + 3;
      stateIndex = nextCounter % 128;
      int nextParity = nextCounter % 2;
      return value2;
   }

   // Decodes an obfuscated string through reflective character transforms, rotation, reversal and shifting.
   private static void decodeString(String input, int[] params, boolean reverse, Object[] result) {
      try {
         // A null input leaves mask null, which skips the per-character unmasking pass below;
         // state is a mutable holder whose position field indexes that pass and the reversal.
         byte[] mask = (byte[]) ((input != null ? 0 : 1) != 1 ? input.getBytes("") : input);
         AutoFitTextureView state = new AutoFitTextureView();
         // params needs at least four entries (start offset into charTable, slice length, shift
         // amount, rotation), or this throws ArrayIndexOutOfBoundsException; the even-parity shift
         // branch also reads params[5].
         int offset = params[0];
         int length = params[1];
         int shift = params[2];
         int rotation = params[3];
         char[] table = charTable;
         Throwable failure;
         decode: {
            // When charTable is present, every entry is replaced by the result of a one-int
            // method, resolved once under key -741071399 and then reused from methodCache.
            if (table != null) {
               int tableLength = table.length;
               char[] mapped = new char[tableLength];
               for (int index = 0; index < tableLength; index++) {
                  char entry = table[index];
                  char converted;
                  try {
                     Object[] args = {(int) entry};
                     Map cache = ReflectionCache.methodCache;
                     Object method = cache.get(-741071399);
                     if (method == null) {
                        // Color.green(0) and View.combineMeasuredStates(0, 0) both return 0, so
                        // these lookup arguments are fixed values built from platform calls.
                        Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatDelay()
                              >> 16) + 1847, (char) View.combineMeasuredStates(0, 0), Color.green(0) + 46);
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        Object[] name = new Object[1];
                        decodeChars(zero, seed, (byte) (seed | 0x38), name);
                        method = owner.getMethod((String) name[0], int.class);
                        cache.put(-741071399, method);
                     }
                     converted = (Character) ((Method) method).invoke(null, args);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decode;
                  }
                  mapped[index] = converted;
               }
               table = mapped;
            }
            char[] chars = new char[length];
            // Offset plus length must not exceed the table length, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length);
            if ((mask != null ? 1 : 0) == 1) {
               char[] unmasked = new char[length];
               state.position = 0;
               char previous = '\0';
               while (true) {
                  int position = state.position;
                  if (position >= length) {
                     chars = unmasked;
                     break;
                  }
                  // The parity of cursorStep + 81 decides which mask value selects the first
                  // transform. Example: with cursorStep at its initial 1 the sum is 82, which is
                  // even, so a mask byte of 1 picks the method cached under -1630594109 and any
                  // other byte picks the one under 637854715.
                  int counter = cursorStep + 81;
                  cursor = counter % 128;
                  if ((counter % 2 != 0 ? 1 : 0) != 0 ? mask[position] == 0
                        : mask[position] == 1) {
                     char current = chars[position];
                     char converted;
                     try {
                        Object[] args = new Object[2];
                        // Each transform gets the current char and the char produced just before
                        // it, so output is chained: changing one character alters how the next one
                        // is computed.
                        args[1] = (int) previous;
                        args[0] = (int) current;
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(-1630594109);
                        if (method == null) {
                           float maxVolume = AudioTrack.getMaxVolume();
                           int classId = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 653;
                           char classKey = (char) View.getDefaultSize(0, 0);
                           float scrollFriction = ViewConfiguration.getScrollFriction();
                           Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                 59 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                           byte zero = (byte) 0;
                           byte seed = (byte) zero;
                           Object[] name = new Object[1];
                           decodeChars(zero, seed, (byte) (seed | 0x36), name);
                           String methodName = (String) name[0];
                           Class[] parameterTypes = new Class[2];
                           parameterTypes[1] = parameterTypes[0] = int.class;
                           method = owner.getMethod(methodName, parameterTypes);
                           cache.put(-1630594109, method);
                        }
                        converted = (Character) ((Method) method).invoke(null, args);
                     } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                     }
                     unmasked[position] = converted;
                  } else {
                     char current = chars[position];
                     char converted;
                     try {
                        Object[] args = new Object[2];
                        args[1] = (int) previous;
                        args[0] = (int) current;
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(637854715);
                        if (method == null) {
                           int classId = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1929;
                           double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                           Class owner = (Class) ReflectionCache.loadClass(classId,
                                 (char) ((degrees > 0.0 ? 1
                                 : degrees == 0.0 ? 0 : -1) + 53091),
                                 TextUtils.indexOf("", '0') + 41);
                           byte zero = (byte) 0;
                           byte seed = (byte) zero;
                           Object[] name = new Object[1];
                           decodeChars(zero, seed, (byte) seed, name);
                           String methodName = (String) name[0];
                           Class[] parameterTypes = new Class[2];
                           parameterTypes[1] = parameterTypes[0] = int.class;
                           method = owner.getMethod(methodName, parameterTypes);
                           cache.put(637854715, method);
                        }
                        converted = (Character) ((Method) method).invoke(null, args);
                     } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                     }
                     unmasked[position] = converted;
                  }
                  // previous is read back from unmasked, so the chain carries the transformed
                  // value rather than the source char.
                  previous = unmasked[state.position];
                  // Nothing else in this loop advances state.position; progress through the slice
                  // rests on this looked-up call, which receives state in both argument slots.
                  try {
                     Object[] args = new Object[2];
                     args[1] = state;
                     args[0] = state;
                     Map cache = ReflectionCache.methodCache;
                     Object method = cache.get(-1724945334);
                     if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(1969
                              - TextUtils.getOffsetAfter("", 0),
                              (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                              TextUtils.lastIndexOf("", '0', 0, 0) + 37);
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        Object[] name = new Object[1];
                        decodeChars(zero, seed, (byte) (seed | 0x35), name);
                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-1724945334, method);
                     }
                     ((Method) method).invoke(null, args);
                  } catch (Throwable thrown) {
                     failure = thrown;
                     break decode;
                  }
               }
            }
            // Rotation runs only for a positive rotation value, with the parity of cursorStep + 3
            // picking the variant.
            if ((rotation > 0 ? 0 : 1) != 1) {
               int counter = cursorStep + 3;
               cursor = counter % 128;
               if (counter % 2 != 0) {
                  char[] copy = new char[length];
                  System.arraycopy(chars, 0, copy, 1, length);
                  System.arraycopy(copy, 1, chars, length % rotation, rotation);
                  System.arraycopy(copy, rotation, chars, 1, length + rotation);
               } else {
                  // Left rotation by rotation places. Example: length 5 and rotation 2 give split
                  // 3, so chars becomes copy[2], copy[3], copy[4], copy[0], copy[1]; rotation must
                  // not exceed length.
                  char[] copy = new char[length];
                  System.arraycopy(chars, 0, copy, 0, length);
                  int split = length - rotation;
                  System.arraycopy(copy, 0, chars, split, rotation);
                  System.arraycopy(copy, rotation, chars, 0, split);
               }
            }
            // Reversal also uses state.position as its index. Example: for length 3, reversed
            // holds chars[2], chars[1], chars[0].
            if ((reverse ? 1 : 0) == 1) {
               char[] reversed = new char[length];
               state.position = 0;
               int counter = cursorStep + 17;
               cursor = counter % 128;
               int parity = counter % 2;
               while (true) {
                  int position = state.position;
                  if (position >= length) {
                     break;
                  }
                  reversed[position] = chars[length - position - 1];
                  position++;
                  state.position = position;
               }
               chars = reversed;
            }
            // The 12 and 24 constants only encode whether shift is positive; the shift pass runs
            // just in that case.
            if ((shift > 0 ? 12 : 24) == 12) {
               int position = 0;
               while (true) {
                  state.position = position;
                  position = state.position;
                  if (position >= length) {
                     break;
                  }
                  // This pass reads cursor and writes cursorStep, so it changes the parity that
                  // later calls see in the unmasking and rotation steps; on the odd branch each
                  // char is lowered by params[2], the shift amount, and the index moves on by one.
                  int counter = cursor + 19;
                  cursorStep = counter % 128;
                  if (counter % 2 == 0) {
                     chars[position] += params[5];
                     position <<= 1;
                     continue;
                  }
                  chars[position] -= params[2];
                  position++;
               }
            }
            result[0] = new String(chars);
            return;
         }
         // Method.invoke wraps a target's exception in InvocationTargetException, so the cause is
         // rethrown when present to surface the underlying error.
         Throwable cause = failure.getCause();
         if (cause != null) {
            throw cause;
         }
         throw failure;
      } catch (Throwable undeclared) {
         // sneakyThrow lets checked throwables leave a method that declares none.
         throw sneakyThrow(undeclared);
      }
   }

   /**
    * Stores the components as given, with no range checks, so NaN and signed zeros are kept.
    */
   public UnicoCheckCameraImplprepareCamera1(float value0, float value1, float value2, float value3, float value4, float value5, float value6) {
      this.value0 = value0;
      this.value1 = value1;
      this.value2 = value2;
      this.value3 = value3;
      this.value4 = value4;
      this.value5 = value5;
      this.value6 = value6;
   }

   @Override
   @NotNull
   public String toString() {
      // Each label comes from its own decodeString call and is interned; the text is the first
      // label, then each value from value0 onward followed by a label, with value6 last.
      int[] params = {};
      Object[] result = new Object[1];
      decodeString("", params, true, result);
      String prefix = ((String) result[0]).intern();
      float first = this.value0;
      int[] params1 = {};
      Object[] result1 = new Object[1];
      decodeString("", params1, false, result1);
      String label1 = ((String) result1[0]).intern();
      float second = this.value1;
      int[] params2 = {};
      Object[] result2 = new Object[1];
      decodeString("", params2, true, result2);
      String label2 = ((String) result2[0]).intern();
      float third = this.value2;
      int[] params3 = {};
      Object[] result3 = new Object[1];
      decodeString("", params3, false, result3);
      String label3 = ((String) result3[0]).intern();
      float fourth = this.value3;
      int[] params4 = {};
      Object[] result4 = new Object[1];
      decodeString("", params4, false, result4);
      String label4 = ((String) result4[0]).intern();
      float fifth = this.value4;
      int[] params5 = {};
      Object[] result5 = new Object[1];
      decodeString("", params5, false, result5);
      String label5 = ((String) result5[0]).intern();
      float sixth = this.value5;
      int[] params6 = {};
      Object[] result6 = new Object[1];
      decodeString("", params6, true, result6);
      // Floats are appended in Float.toString form, so 1.0f appears as 1.0 and NaN as NaN.
      String text = prefix + first + label1 + second + label2 + third + label3
            + fourth + label4 + fifth + label5 + sixth
            + ((String) result6[0]).intern() + this.value6 + "";
      // Advances stateIndex from stateCounter after the text is built; the text does not depend on
      // it.
      int counter = stateCounter + 49;
      stateIndex = counter % 128;
      int parity = counter % 2;
      return text;
   }

   @Override
   public int hashCode() {
      int counter = stateCounter + 125;
      stateIndex = counter % 128;
      int parity = counter % 2;
      // Combines the components in order with the usual 31 multiplier. Float.hashCode uses
      // floatToIntBits, matching Float.compare in equals: all NaNs hash alike while 0.0f and -0.0f
      // differ. Example: seven values of 0.0f give 0.
      int hash = (((((Float.hashCode(this.value0) * 31 + Float.hashCode(this.value1)) * 31
            + Float.hashCode(this.value2)) * 31 + Float.hashCode(this.value3)) * 31
            + Float.hashCode(this.value4)) * 31 + Float.hashCode(this.value5)) * 31
            + Float.hashCode(this.value6);
      // stateCounter is set here from stateIndex, so the two counters feed each other across
      // calls.
      int nextCounter = stateIndex + 75;
      stateCounter = nextCounter % 128;
      int nextParity = nextCounter % 2;
      return hash;
   }

   @Override
   public boolean equals(@Nullable Object other) {
      // Comparisons use Float.compare rather than ==, so NaN equals NaN and 0.0f differs from
      // -0.0f, consistent with hashCode; the ternaries on small constants only encode each test's
      // boolean.
      int flag = 1;
      if ((this == other ? 1 : 0) != 0) {
         int counter = stateIndex + 25;
         stateCounter = counter % 128;
         int parity = counter % 2;
         return true;
      }
      if (!(other instanceof UnicoCheckCameraImplprepareCamera1)) {
         return false;
      }
      UnicoCheckCameraImplprepareCamera1 camera = (UnicoCheckCameraImplprepareCamera1) other;
      // Components are compared in order, and a mismatch in any of them means the objects are not
      // equal.
      if ((Float.compare(this.value0, camera.value0) != 0 ? 0 : 1) != 1) {
         int counter = stateIndex + 97;
         stateCounter = counter % 128;
         if ((counter % 2 == 0 ? 80 : 54) != 80) {
            return false;
         }
         try {
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      }
      // When value1 differs, control drops to the final return false at the end; the nested
      // branches below handle value2 to value6.
      if ((Float.compare(this.value1, camera.value1) != 0 ? 72 : 95) != 72) {
         if ((Float.compare(this.value2, camera.value2) != 0 ? 15 : 64) != 15) {
            if (Float.compare(this.value3, camera.value3) != 0) {
               return false;
            }
            // A value4 mismatch skips this block and returns false through the shared return after
            // it.
            if ((Float.compare(this.value4, camera.value4) != 0 ? 0 : 1) != 0) {
               if (Float.compare(this.value5, camera.value5) != 0) {
                  int counter = stateCounter + 1;
                  stateIndex = counter % 128;
                  int parity = counter % 2;
                  return false;
               }
               if (Float.compare(this.value6, camera.value6) != 0) {
                  int base = stateCounter;
                  int counter = base + 7;
                  stateIndex = counter % 128;
                  int parity = counter % 2;
                  int nextCounter = base + 1;
                  stateIndex = nextCounter % 128;
                  if ((nextCounter % 2 == 0 ? 0 : flag) == 0) {
                     return false;
                  }
                  try {
                     throw null;
                  } catch (Throwable e) {
                     throw e;
                  }
               }
               // Reached only when all seven components compare equal.
               return true;
            }
         }
         return false;
      }
      int counter = stateCounter + 19;
      stateIndex = counter % 128;
      int parity = counter % 2;
      return false;
   }

   /**
    * Both counter writes start from the same stateCounter, so only the second survives. Example:
    * stateCounter 1 leaves stateIndex at 20.
    */
   public final float getValue0() {
      int base = stateCounter;
      int counter = base + 37;
      stateIndex = counter % 128;
      int parity = counter % 2;
      float value0 = this.value0;
      int nextCounter = base + 19;
      stateIndex = nextCounter % 128;
      if ((nextCounter % 2 != 0 ? 83 : 99) != 99) {
         try {
            int unused = 11 / 0;
            return value0;
         } catch (Throwable e) {
            throw e;
         }
      }
      return value0;
   }

   /**
    * Chains the counters: stateCounter becomes (stateIndex + 51) mod 128 and stateIndex that value
    * plus 5, mod 128. Example: stateIndex 0 gives 51 and then 56.
    */
   public final float getValue1() {
      int counter = stateIndex + 51;
      int next = stateCounter = counter % 128;
      int parity = counter % 2;
      float value1 = this.value1;
      int nextCounter = next + 5;
      stateIndex = nextCounter % 128;
      int nextParity = nextCounter % 2;
      return value1;
   }

   /**
    * Reads value2 through dispatch, which uses only this from its arguments, and unboxes the
    * returned Float.
    */
   public final float getValue2() {
      return ((Float) dispatch(new Object[]{this}, -5601663, 5601663,
            System.identityHashCode(this))).floatValue();
   }

   /**
    * As in getValue0, both counter writes start from stateCounter, so stateIndex ends at
    * (stateCounter + 123) mod 128.
    */
   public final float getValue3() {
      int base = stateCounter;
      int counter = base + 115;
      stateIndex = counter % 128;
      int parity = counter % 2;
      float value3 = this.value3;
      int nextCounter = base + 123;
      stateIndex = nextCounter % 128;
      if ((nextCounter % 2 != 0 ? 1 : 0) != 1) {
         return value3;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * stateIndex becomes (stateCounter + 7) mod 128 before value4 is read.
    */
   public final float getValue4() {
      int counter = stateCounter + 7;
      stateIndex = counter % 128;
      float value4;
      if ((counter % 2 != 0 ? 4 : 81) != 81) {
         value4 = this.value4;
         try {
            int unused = 37 / 0;
         } catch (Throwable e) {
            throw e;
         }
      } else {
         value4 = this.value4;
      }
      return value4;
   }

   /**
    * Same chaining as getValue1 with steps 59 and 9. Example: stateIndex 0 leaves stateCounter at
    * 59 and stateIndex at 68.
    */
   public final float getValue5() {
      int counter = stateIndex + 59;
      int next = stateCounter = counter % 128;
      int parity = counter % 2;
      float value5 = this.value5;
      int nextCounter = next + 9;
      stateIndex = nextCounter % 128;
      int nextParity = nextCounter % 2;
      return value5;
   }

   /**
    * Sets stateCounter from stateIndex + 11 before returning value6.
    */
   public final float getValue6() {
      int counter = stateIndex + 11;
      stateCounter = counter % 128;
      if ((counter % 2 == 0 ? 63 : 73) != 63) {
         return this.value6;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   /**
    * Type erasure makes the cast unchecked, so the throwable propagates unchanged with no throws
    * clause; the RuntimeException return type lets callers write throw sneakyThrow(x) to end a
    * path.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
