package io.unico.internal;

/**
 * Mutable holder of two public int fields, with no methods.
 */
public class getMedia {
    public int getAnalyses;
    public int AnalysisRequest;
}
