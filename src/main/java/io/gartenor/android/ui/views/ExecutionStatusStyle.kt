/*
 * Gives an execution status its display text and its theme colour: success for a succeeded
 * execution, error for a failed or refunded one, pending for every status still in progress.
 */
package io.gartenor.android.ui.views

import androidx.compose.ui.graphics.Color
import io.gartenor.android.api.ExecutionStatus
import io.gartenor.android.ui.GartenorResolvedTheme

/** For example SUCCEEDED gives "Succeeded". */
internal fun executionStatusLabel(status: ExecutionStatus): String =
    status.name.lowercase().replaceFirstChar { it.uppercase() }

internal fun executionStatusColor(status: ExecutionStatus, theme: GartenorResolvedTheme): Color =
    when (status) {
        ExecutionStatus.SUCCEEDED -> theme.successColor
        ExecutionStatus.FAILED, ExecutionStatus.REFUNDED -> theme.errorColor
        ExecutionStatus.DELAYED, ExecutionStatus.PENDING, ExecutionStatus.WAITING -> theme.pendingColor
    }
