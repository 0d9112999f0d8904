/*
 * A timed message that carries a caller's label; its text is always the shared defaultValue.
 */
package br.com.evladex.sdk.android.selfielib;

public class LabeledTimedMessage extends TimedMessage {
  public String label;
  public static final String defaultValue = Base64Decoder.decode("");

  public LabeledTimedMessage(String label) {
    super(defaultValue);
    this.label = label;
  }
}
