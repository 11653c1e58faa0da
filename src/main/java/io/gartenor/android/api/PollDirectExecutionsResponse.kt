/*
 * Response wrapper that keeps data as untyped JSON; a missing data key decodes to null.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class PollDirectExecutionsResponse(val data: JsonElement? = null)
