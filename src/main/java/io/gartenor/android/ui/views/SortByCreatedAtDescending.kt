/*
 * Sorts auto-swaps newest first by their parsed createdAt times.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.AutoSwapResponse

private class SortByCreatedAtDescending : Comparator<AutoSwapResponse> {
    /**
     * The operands are swapped to reverse the order: with a at 1000 and b at 2000,
     * compareValues(2000, 1000) is positive, so a sorts after b.
     */
    override fun compare(a: AutoSwapResponse, b: AutoSwapResponse): Int =
        compareValues(parseIsoTimestamp(b.createdAt), parseIsoTimestamp(a.createdAt))
}
