package io.unico.internal;

import annotations.a_2;
import annotations.k_2;
import annotations.o_2;
import annotations.s_2;

import kotlin.Unit;

import zi.t_2;

public interface getErrorFromIntent {

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @o_2("/v3/activations")
    @org.jetbrains.annotations.Nullable
    Object AnalysisRequest(@org.jetbrains.annotations.NotNull @a_2 clearActionVideos activations, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super t_2<getEventSessionId>> continuation);

    @k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
    @o_2("/v3/activations/meter-attributes/{id}")
    @org.jetbrains.annotations.Nullable
    Object getMediaSet(@org.jetbrains.annotations.NotNull @s_2("id") String str, @org.jetbrains.annotations.NotNull @a_2 getABConfigForKey abConfigForKeyRequest, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);
}
