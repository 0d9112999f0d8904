/*
 * Declares a Retrofit client whose calls are Kotlin suspend functions that resolve to the parsed
 * body type. It covers authorization and refresh, creating, reading and deleting folders,
 * uploading and listing media, starting and reading analyses, A/B flags, and event sessions. Paths
 * have no leading slash, so Retrofit resolves them against the base URL's path. Several methods
 * share a name and differ only in parameters, so the argument types pick the endpoint.
 */
package io.unico.internal;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import okhttp3.MultipartBody;

import io.unico.liveness.sdk.network.model.AddFolderResponse;
import io.unico.liveness.sdk.network.model.AnalysesRequest;
import io.unico.liveness.sdk.network.model.AnalysesResponse;
import io.unico.liveness.sdk.network.model.Media;

import java.util.List;

import kotlin.Unit;

public interface getLicenseManagersdk_8_12_5_serverBasedRelease
{
	/**
	 * Fetches the A/B testing configuration and parses it straight into ABFlags.
	 */
	@GET("api/ab-testings-configs")
	@org.jetbrains.annotations.Nullable
	Object setMediaSet(@org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super io.unico.liveness.sdk.customization.ABFlags> continuation);

	/**
	 * Exchanges a JSON credentials body for an AuthSession.
	 */
	@POST("api/authorize/auth")
	@Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object getAnalyses(@org.jetbrains.annotations.NotNull @Body CredentialsPayload liveness, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super AuthSession> continuation);

	/**
	 * The given string is sent in the X-Forensic-Access-Token header, next to the refresh body,
	 * and the call yields a new AuthSession.
	 */
	@POST("api/authorize/refresh")
	@Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@org.jetbrains.annotations.NotNull @Header("X-Forensic-Access-Token") String str, @org.jetbrains.annotations.NotNull @Body RefreshTokenBody userFolderRequest, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super AuthSession> continuation);

	/**
	 * Posts an event-session body. The result is Unit, so only success or failure can be observed.
	 */
	@POST("api/event_sessions")
	@org.jetbrains.annotations.Nullable
	Object AnalysisRequest(@org.jetbrains.annotations.NotNull @Body login body, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);

	/**
	 * Creates a folder from a single multipart image part.
	 */
	@Multipart
	@POST("api/folders")
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@Part @org.jetbrains.annotations.NotNull MultipartBody.Part image, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super AddFolderResponse> continuation);

	/**
	 * The folder id fills the path and the AnalysesRequest goes as the JSON body. The call returns
	 * a list of AnalysesResponse.
	 */
	@Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
	@POST("api/folders/{folder_id}/analyses")
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@org.jetbrains.annotations.NotNull @Path("folder_id") String str, @org.jetbrains.annotations.NotNull @Body AnalysesRequest body, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<AnalysesResponse>> continuation);

	/**
	 * Reads one folder. The trailing slash is sent exactly as written in the path.
	 */
	@GET("api/folders/{folder_id}/")
	@org.jetbrains.annotations.Nullable
	Object setMediaSet(@org.jetbrains.annotations.NotNull @Path("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super FolderResponse> continuation);

	/**
	 * Uploads into a folder two multipart parts, the image and its metadata, and returns a list of
	 * Media.
	 */
	@Multipart
	@POST("api/folders/{folder_id}/media")
	@org.jetbrains.annotations.Nullable
	Object setMediaSet(@org.jetbrains.annotations.NotNull @Path("folder_id") String str, @Part @org.jetbrains.annotations.NotNull MultipartBody.Part image, @Part @org.jetbrains.annotations.NotNull MultipartBody.Part metadata, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<Media>> continuation);

	/**
	 * Deletes a folder. With a Unit result, a non-success HTTP status surfaces as a thrown error,
	 * not a value.
	 */
	@DELETE("api/folders/{folder_id}")
	@Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object getAnalyses(@org.jetbrains.annotations.NotNull @Path("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);

	/**
	 * Lists a folder's analyses. This path has no trailing slash, unlike the folder and media
	 * reads.
	 */
	@GET("api/folders/{folder_id}/analyses")
	@Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object setAnalyses(@org.jetbrains.annotations.NotNull @Path("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<AnalysesResponse>> continuation);

	/**
	 * Fetches one analysis by the id placed in the path.
	 */
	@GET("api/analyses/{analyse_id}")
	@Headers({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object AnalysisRequest(@org.jetbrains.annotations.NotNull @Path("analyse_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super AnalysesResponse> continuation);

	/**
	 * Lists a folder's media. This path ends with a slash, unlike the media upload path.
	 */
	@GET("api/folders/{folder_id}/media/")
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@org.jetbrains.annotations.NotNull @Path("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<Media>> continuation);
}
