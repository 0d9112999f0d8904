package io.unico.internal

/** The analysis component that an [AnalysisHandler] holds; no caller reads a member of it. */
interface AnalysisComponent
