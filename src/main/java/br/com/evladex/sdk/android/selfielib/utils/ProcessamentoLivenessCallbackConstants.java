/*
 * Gathers fixed string keys and two status values, sucesso and falha, for building or reading a
 * processing result.
 */
package br.com.evladex.sdk.android.selfielib.utils;

import androidx.annotation.Keep;

/**
 * Atributos do resultado do processamento Liveness
 */
@Keep
public class ProcessamentoLivenessCallbackConstants {

    /**
     * These are compile-time constants, so other classes inline their values; changing one means
     * recompiling every class that uses it.
     */
    @Keep
    public static final String STATUS_FAILURE_KEY = "falha";

    @Keep
    public static final String STATUS_SUCCESS_KEY = "sucesso";

    @Keep
    public static final String STATUS_KEY = "status";

    @Keep
    public static final String IMAGE_KEY = "image";

    @Keep
    public static final String CAPTURE_HOUR_KEY = "captureHour";

    @Keep
    public static final String DESCRIPTION_KEY = "description";

    @Keep
    public static final String TIME_KEY = "time";

    @Keep
    public static final String ID_KEY = "id";

    @Keep
    public static final String CODE_KEY = "code";
}
