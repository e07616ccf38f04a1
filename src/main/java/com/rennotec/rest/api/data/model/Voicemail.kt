/*
 * Maps one voicemail JSON entry onto properties by serialized name, and bases its identity on id
 * alone.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A model describing data of a received voice message.
 */
data class Voicemail(
		@SerializedName("id")
		var id: Long,
		@SerializedName("vm_box_id")
		var mailboxId: Long,
		@SerializedName("created")
		var date: String,
		@SerializedName("duration")
		var length: Long,
		@SerializedName("caller_cname")
		var callerCName: String,
		@SerializedName("caller_number")
		var callerNumber: String,
		@SerializedName("message_read")
		var read: Boolean
): Serializable {

	/**
	 * Builds a blank instance with numbers zero, strings empty and read set to true.
	 */
	constructor(): this(
			0, 0, "", 0, "", "", true
	)

	/**
	 * Two voicemails are equal whenever their ids match, even if fields such as read differ. Sets
	 * and list lookups therefore treat an updated copy as the same message.
	 */
	override fun equals(other: Any?): Boolean {
		return other is Voicemail && this.id == other.id
	}

	/**
	 * Hashes only the id, so it stays consistent with equals.
	 */
	override fun hashCode(): Int = id.hashCode()
}
