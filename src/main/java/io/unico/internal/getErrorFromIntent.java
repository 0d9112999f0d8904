/*
 * Declares a Retrofit service with two JSON POST calls, each a Kotlin suspend function: one sends
 * telemetry metadata to create an activation, the other posts an increment to one activation. The
 * leading slash in each path resolves it against the host root, not the base URL's path.
 */
package io.unico.internal;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import kotlin.Unit;

import retrofit2.Response;

public interface getErrorFromIntent {

    /**
     * The token response comes wrapped in a Response, so the caller must check its status and
     * body.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("/v3/activations")
    @org.jetbrains.annotations.Nullable
    Object AnalysisRequest(@org.jetbrains.annotations.NotNull @Body TelemetryMetadata activations, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Response<ActivationTokenResponse>> continuation);

    /**
     * The result is Unit, so success shows only as normal completion.
     */
    @Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
    @POST("/v3/activations/meter-attributes/{id}")
    @org.jetbrains.annotations.Nullable
    Object getMediaSet(@org.jetbrains.annotations.NotNull @Path("id") String str, @org.jetbrains.annotations.NotNull @Body ActivationIncrement abConfigForKeyRequest, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);
}
