package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** The server's answer to a new folder: its identifier. */
data class AddFolderResponse(@SerializedName("folder_id") val folderId: String)
