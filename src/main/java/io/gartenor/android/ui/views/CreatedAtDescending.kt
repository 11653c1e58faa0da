/*
 * Orders executions newest first by comparing their parsed createdAt timestamps with the arguments
 * swapped.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.AutoSwapResponse

class CreatedAtDescending : Comparator<AutoSwapResponse> {
    /**
     * Say a's timestamp is 10 and b's is 5. Then compareValues(5, 10) is negative, so the newer a
     * sorts before b.
     */
    override fun compare(a: AutoSwapResponse, b: AutoSwapResponse): Int =
        compareValues(parseIsoTimestamp(b.createdAt), parseIsoTimestamp(a.createdAt))
}
