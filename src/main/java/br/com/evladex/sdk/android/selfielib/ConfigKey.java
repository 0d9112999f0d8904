/*
 * Holds configuration strings, endpoint parts, header names and settings keys in Base64 form and
 * decodes them on demand. Callers such as the root check and the token request read the plain text
 * through decode() or decodeList(). Each constant keeps only its encoded text and nothing is
 * cached, so every call decodes again.
 */
package br.com.evladex.sdk.android.selfielib;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public enum ConfigKey {

	pathsRoot1("dGVzdC1rZXlz"),
	pathsRoot2("L3N5c3RlbS9hcHAvU3VwZXJ1c2VyLmFwaw==,L3NiaW4vc3U=,L3N5c3RlbS9iaW4vc3U=,L3N5c3RlbS94YmluL3N1,L2RhdGEvbG9jYWwveGJpbi9zdQ==,L2RhdGEvbG9jYWwvYmluL3N1,L3N5c3RlbS9zZC94YmluL3N1,L3N5c3RlbS9iaW4vZmFpbHNhZmUvc3U=,L2RhdGEvbG9jYWwvc3U=,L3N1L2Jpbi9zdQ=="),
	pathsRoot3("L3N5c3RlbS94YmluL3doaWNo,c3U="),

	// Network
    baseUrlDocument("aHR0cHM6Ly9kb2N1bWVudC5icnNjYW4uY29tLmJyL3YxLw=="),
    baseUrlLiveness("aHR0cHM6Ly9saXZlbmVzcy5icnNjYW4uY29tLmJyL3YxLw=="),
	baseUrlLivenessCheck("aHR0cHM6Ly9saXZlbmVzcy5icnNjYW4uY29tLmJyL3YxLw=="),
	init("aW5pdC8="),
	authorization("QXV0aG9yaXphdGlvbg=="),
	basic("QmFzaWMg"),
	bearer("QmVhcmVyIA=="),
	token("dG9rZW4="),
    chave("Y2hhdmU="),
    wizard("d2l6YXJk"),

	// Selfie
    mudarCamera("bXVkYXJDYW1lcmE="),
    telaDeSucesso("dGVsYURlU3VjZXNzbw=="),
    segurancaExtra("c2VndXJhbmNhRXh0cmE="),
    segurancaExtraRootCheck("c2VndXJhbmNhRXh0cmFSb290Q2hlY2s="),
    segurancaExtraSslPinning("c2VndXJhbmNhRXh0cmFTc2xQaW5uaW5n"),
    segurancaExtraEmulatorCheck("c2VndXJhbmNhRXh0cmFFbXVsYXRvckNoZWNr"),
    verificarLuminosidade("dmVyaWZpY2FyTHVtaW5vc2lkYWRl"),
    resolucao("cmVzb2x1Y2Fv"),
    tipoRetorno("dGlwb1JldG9ybm8="),
    performance("cGVyZm9ybWFuY2U="),
    verificarOlhos("dmVyaWZpY2FyT2xob3M="),
    configuracaoTexto("Y29uZmlndXJhY2FvVGV4dG8="),
    retornarErros("cmV0b3JuYXJFcnJvcw=="),
    tempoDelayMensagem("dGVtcG9EZWxheU1lbnNhZ2Vt"),
    acessibilidade("YWNlc3NpYmlsaWRhZGU="),

	// Keys/values
    low("bG93"),
    path("cGF0aA=="),
    base64("YmFzZTY0"),
    front("ZnJvbnQ="),
    back("YmFjaw=="),
    swiper("c3dpcGVy"),
    permitirMaisDeUmaFace("cGVybWl0aXJNYWlzRGVVbWFGYWNl"),
    cameraDefault("Y2FtZXJhRGVmYXVsdA=="),
    tokenTentativa("dG9rZW5UZW50YXRpdmE="),
    telaConfirmacaoDeSaida("dGVsYUNvbmZpcm1hY2FvRGVTYWlkYQ==");

    public String encoded;

	ConfigKey(String string) {
		encoded = string;
	}

	public String decode() {
		String out = "";
		try {
			// The text is trimmed before decoding. Malformed Base64 makes Base64.decode throw
			// IllegalArgumentException, which this catch does not handle.
			byte[] data = Base64.decode(this.encoded.trim().getBytes(), Base64.DEFAULT);
			out = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}

	public String[] decodeList() {
		// Splitting on commas is unambiguous because the Base64 alphabet never contains a comma,
		// so each piece decodes on its own. A value without commas yields a one-element array.
		String[] list = encoded.trim().split(",");
		for (int i = 0; i < list.length; i++) {
			byte[] data = Base64.decode(list[i].getBytes(), Base64.DEFAULT);
			String out = "";
			try {
				out = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The array from split is reused for the decoded results, so the returned array has
			// exactly one entry per comma-separated item.
			list[i] = out;
		}
		return list;
	}
}
