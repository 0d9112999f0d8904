/*
 * Holds one folder record decoded from JSON, with each private field mapped to a snake_case key
 * through Gson's SerializedName, and defines value equality, hashing and a text form over all
 * twelve fields. Only media can be read from outside, and its setter is private, so nothing in
 * this class assigns the fields besides their initializers. equals, hashCode and toString each
 * read media, so calling any of them before media has been assigned throws.
 */
package io.unico.internal

import com.google.gson.annotations.SerializedName
import io.unico.liveness.sdk.network.model.Media
import io.unico.liveness.sdk.network.model.MetaData

class FolderResponse {
    @SerializedName("time_created")
    private var timeCreated: Double = 0.toDouble()
    @SerializedName("time_updated")
    private var timeUpdated: Double? = null
    @SerializedName("meta_data")
    private var metaData: MetaData? = null
    @SerializedName("folder_id")
    private var folderId: String? = null
    @SerializedName("resolution_time")
    private var resolutionTime: String? = null
    @SerializedName("resolution_status")
    private var resolutionStatus: String? = null
    @SerializedName("resolution_endpoint")
    private var resolutionEndpoint: String? = null
    @SerializedName("resolution_state_hash")
    private var resolutionStateHash: String? = null
    @SerializedName("resolution_comment")
    private var resolutionComment: String? = null
    @SerializedName("resolution_suggest")
    private var resolutionSuggest: String? = null
    @SerializedName("is_archive")
    private var isArchive: Boolean? = null
    @SerializedName("media")
    lateinit var media: List<Media>
        private set

    override fun equals(other: Any?): Boolean {
        // Same instance short-circuits to true before any field is read, so even an instance whose
        // media is unassigned equals itself.
        if (this === other) {
            return true
        }

        if (other !is FolderResponse) {
            return false
        }

        if (this.timeCreated.compareTo(other.timeCreated) != 0) {
            return false
        }

        // Each nullable field passes only when both sides are null, or when this side is non-null
        // and its equals accepts the other's value; the same shape repeats for every field down to
        // isArchive.
        if (if (this.timeUpdated != null) this.timeUpdated != other.timeUpdated else other.timeUpdated != null) {
            return false
        }

        if (if (this.metaData != null) this.metaData != other.metaData else other.metaData != null) {
            return false
        }

        if (if (this.folderId != null) this.folderId != other.folderId else other.folderId != null) {
            return false
        }

        if (if (this.resolutionTime != null) this.resolutionTime != other.resolutionTime else other.resolutionTime != null) {
            return false
        }

        if (if (this.resolutionStatus != null) this.resolutionStatus != other.resolutionStatus else other.resolutionStatus != null) {
            return false
        }

        if (if (this.resolutionEndpoint != null) this.resolutionEndpoint != other.resolutionEndpoint else other.resolutionEndpoint != null) {
            return false
        }

        if (if (this.resolutionStateHash != null) this.resolutionStateHash != other.resolutionStateHash else other.resolutionStateHash != null) {
            return false
        }

        if (if (this.resolutionComment != null) this.resolutionComment != other.resolutionComment else other.resolutionComment != null) {
            return false
        }

        if (if (this.resolutionSuggest != null) this.resolutionSuggest != other.resolutionSuggest else other.resolutionSuggest != null) {
            return false
        }

        if (if (this.isArchive != null) this.isArchive != other.isArchive else other.isArchive != null) {
            return false
        }

        // List equality applies, so two folders match only if their media hold equal elements in
        // the same order.
        return this.media == other.media
    }

    override fun hashCode(): Int {
        // Folds fields in declaration order with multiplier 31, null adding 0 and Int overflow
        // wrapping; with timeCreated 0.0, every nullable field null and an empty media list, the
        // steps stay 0 until media adds 1, giving 1.
        var result = timeCreated.hashCode()
        result = 31 * result + (if (timeUpdated != null) timeUpdated!!.hashCode() else 0)
        result = 31 * result + if (metaData != null) metaData!!.hashCode() else 0
        result = 31 * result + if (folderId != null) folderId!!.hashCode() else 0
        result = 31 * result + if (resolutionTime != null) resolutionTime!!.hashCode() else 0
        result = 31 * result + if (resolutionStatus != null) resolutionStatus!!.hashCode() else 0
        result = 31 * result + if (resolutionEndpoint != null) resolutionEndpoint!!.hashCode() else 0
        result = 31 * result + if (resolutionStateHash != null) resolutionStateHash!!.hashCode() else 0
        result = 31 * result + if (resolutionComment != null) resolutionComment!!.hashCode() else 0
        result = 31 * result + if (resolutionSuggest != null) resolutionSuggest!!.hashCode() else 0
        result = 31 * result + if (isArchive != null) isArchive!!.hashCode() else 0
        result = 31 * result + media.hashCode()
        return result
    }

    override fun toString(): String {
        // Values are joined with no separator between them, and null fields appear as the text
        // null.
        return (timeCreated.toString() + ""
                + timeUpdated
                + metaData
                + folderId
                + resolutionTime
                + resolutionStatus
                + resolutionEndpoint
                + resolutionStateHash
                + resolutionComment
                + resolutionSuggest
                + isArchive
                + media)
    }
}
