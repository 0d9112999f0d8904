/*
 * Mutable holder of five public int fields and two public char fields, with no methods.
 */
package io.unico.internal;

public class getIndex {
    public int getAnalyses, AnalysisRequest, setAnalyses, getFolderId, AnalysisRequestAnalysisListener;
    public char getMediaSet, setMediaSet;
}
