/*
 * Sorts swap responses by time, parsing each side's createdAt again on every comparison.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.AutoSwapResponse

/**
 * Orders responses newest first by their parsed createdAt timestamp.
 */
class CreatedAtDescendingComparator : Comparator<AutoSwapResponse> {
    override fun compare(a: AutoSwapResponse, b: AutoSwapResponse): Int {
        val ta = parseIsoTimestamp(a.createdAt)
        val tb = parseIsoTimestamp(b.createdAt)
        // Arguments are swapped, so a later timestamp sorts first.
        return compareValues(tb, ta)
    }
}
