/*
 * Plain holder for a score, a threshold and a pass flag, all public boxed fields, so each may be
 * null.
 */
package br.com.evladex.sdk.android.selfielib;

public class CaptureMetrics {
    /**
     * The 0.0 default is always overwritten, because the only constructor assigns score, possibly
     * with null.
     */
    public Double score = 0.0;

    public Double threshold;

    public Boolean passed;

    /**
     * Construtor com todos os parâmetros
     */
    public CaptureMetrics(Double score, Double threshold, Boolean passed) {
        this.score = score;
        this.threshold = threshold;
        this.passed = passed;
    }
}
