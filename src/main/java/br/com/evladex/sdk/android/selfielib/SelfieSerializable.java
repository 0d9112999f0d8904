/*
 * Empty Serializable class with no fields or methods of its own.
 */
package br.com.evladex.sdk.android.selfielib;

import java.io.Serializable;

public class SelfieSerializable implements Serializable {
}
