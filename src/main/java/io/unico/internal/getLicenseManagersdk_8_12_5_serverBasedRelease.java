package io.unico.internal;

import annotations.a_2;
import annotations.b_2;
import annotations.f_2;
import annotations.i_2;
import annotations.k_2;
import annotations.l_2;
import annotations.o_2;
import annotations.q_2;
import annotations.s_2;

import hg.y_2;

import io.unico.liveness.sdk.network.model.AddFolderResponse;
import io.unico.liveness.sdk.network.model.AnalysesRequest;
import io.unico.liveness.sdk.network.model.AnalysesResponse;
import io.unico.liveness.sdk.network.model.Media;

import java.util.List;

import kotlin.Unit;

public interface getLicenseManagersdk_8_12_5_serverBasedRelease
{
	@f_2("api/ab-testings-configs")
	@org.jetbrains.annotations.Nullable
	Object setMediaSet(@org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super io.unico.liveness.sdk.customization.ABFlags> continuation);

	@o_2("api/authorize/auth")
	@k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object getAnalyses(@org.jetbrains.annotations.NotNull @a_2 generateSignedPayload liveness, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super setEventsConnectiondefault> continuation);

	@o_2("api/authorize/refresh")
	@k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@org.jetbrains.annotations.NotNull @i_2("X-Forensic-Access-Token") String str, @org.jetbrains.annotations.NotNull @a_2 getTag userFolderRequest, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super setEventsConnectiondefault> continuation);

	@o_2("api/event_sessions")
	@org.jetbrains.annotations.Nullable
	Object AnalysisRequest(@org.jetbrains.annotations.NotNull @a_2 login body, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);

	@l_2
	@o_2("api/folders")
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@q_2 @org.jetbrains.annotations.NotNull y_2.b_2 image, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super AddFolderResponse> continuation);

	@k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
	@o_2("api/folders/{folder_id}/analyses")
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@org.jetbrains.annotations.NotNull @s_2("folder_id") String str, @org.jetbrains.annotations.NotNull @a_2 AnalysesRequest body, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<AnalysesResponse>> continuation);

	@f_2("api/folders/{folder_id}/")
	@org.jetbrains.annotations.Nullable
	Object setMediaSet(@org.jetbrains.annotations.NotNull @s_2("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super log> continuation);

	@l_2
	@o_2("api/folders/{folder_id}/media")
	@org.jetbrains.annotations.Nullable
	Object setMediaSet(@org.jetbrains.annotations.NotNull @s_2("folder_id") String str, @q_2 @org.jetbrains.annotations.NotNull y_2.b_2 image, @q_2 @org.jetbrains.annotations.NotNull y_2.b_2 metadata, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<Media>> continuation);

	@b_2("api/folders/{folder_id}")
	@k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object getAnalyses(@org.jetbrains.annotations.NotNull @s_2("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super Unit> continuation);

	@f_2("api/folders/{folder_id}/analyses")
	@k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object setAnalyses(@org.jetbrains.annotations.NotNull @s_2("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<AnalysesResponse>> continuation);

	@f_2("api/analyses/{analyse_id}")
	@k_2({"Content-Type: application/json", "Cache-Control: no-cache"})
	@org.jetbrains.annotations.Nullable
	Object AnalysisRequest(@org.jetbrains.annotations.NotNull @s_2("analyse_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super AnalysesResponse> continuation);

	@f_2("api/folders/{folder_id}/media/")
	@org.jetbrains.annotations.Nullable
	Object getMediaSet(@org.jetbrains.annotations.NotNull @s_2("folder_id") String str, @org.jetbrains.annotations.NotNull kotlin.coroutines.Continuation<? super List<Media>> continuation);
}
