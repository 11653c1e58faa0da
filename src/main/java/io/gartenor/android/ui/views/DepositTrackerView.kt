/*
 * Shows the Deposit Tracker sheet: the user's executions from queryExecutions, newest first, one
 * DepositExecutionItemView row each, with a count badge in the header. Tapping a row replaces the
 * list with that execution's details (status, amounts, chains, transaction hash, time and a link
 * to the explorer); back returns to the list, and back on the list calls onBack. The chain list
 * from getTokenChains only names the chains; without it the chain type is shown instead.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.AutoSwapResponse
import io.gartenor.android.api.TokenChain
import io.gartenor.android.api.getChainName
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.GartenorStrings
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader
import io.gartenor.android.ui.components.SkeletonView
import io.gartenor.android.ui.isDark

/**
 * Two independent effects fill the state, one for executions and one for chains, and the when
 * below shows the first case that holds: loading, then error, then empty, then the selected
 * execution, and otherwise the list.
 */
@Composable
fun DepositTrackerView(
    configuration: DepositConfiguration,
    onBack: () -> Unit,
) {
    val theme = LocalGartenorTheme.current
    val isDark = isDark(configuration.theme)
    var executions by remember { mutableStateOf<List<AutoSwapResponse>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var chains by remember { mutableStateOf<List<TokenChain>>(emptyList()) }
    // Null means the list is shown; a non-null value swaps the list for that execution's details.
    var selectedExecution by remember { mutableStateOf<AutoSwapResponse?>(null) }

    // Keyed on the user id and key, so a change to either restarts the query; until it finishes,
    // the previous executions and error stay in place.
    LaunchedEffect(configuration.externalUserId, configuration.publishableKey) {
        try {
            executions = APIClient.shared.queryExecutions(
                externalUserId = configuration.externalUserId,
                publishableKey = configuration.publishableKey,
            ).data.sortedWith(CreatedAtDescendingComparator())
        } catch (_: Exception) {
            loadError = "Failed to load deposits"
        }
        // Set after both success and failure, so the skeleton always gives way to the error, the
        // empty message or the list.
        isLoading = false
    }
    // A failure keeps the empty list, and getChainName then falls back to the chain type.
    LaunchedEffect(Unit) {
        try {
            chains = APIClient.shared.getTokenChains().data
        } catch (_: Exception) {
        }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // The badge counts every loaded execution, so it shows 0 while loading or after a failed
        // first load.
        DepositHeader(
            title = GartenorStrings.DepositModal.DepositTracker.title,
            modifier = Modifier.padding(top = 8.dp),
            showBack = true,
            showClose = false,
            badgeCount = executions.size,
            isDark = isDark,
            onBack = { if (selectedExecution != null) selectedExecution = null else onBack() },
        )
        Spacer(Modifier.height(8.dp))
        // A local copy of the delegated state so that the when branch below can smart-cast it to
        // non-null.
        val execution = selectedExecution
        // The order matters: a failed load also leaves executions empty, so the error must be
        // checked before the empty case. A selection is only honoured once there are executions to
        // show.
        when {
            isLoading -> Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Three 64 dp placeholder rows stand in for the list until the query returns.
                repeat(3) {
                    SkeletonView(modifier = Modifier.clip(RoundedCornerShape(theme.cardRadius)), height = 64.dp, isDark = isDark)
                }
            }

            // Delegated state cannot be smart-cast, so orEmpty only satisfies the type; loadError
            // is non-null in this branch.
            loadError != null -> TrackerMessage(loadError.orEmpty(), theme.errorColor)

            executions.isEmpty() -> TrackerMessage("No deposits yet", theme.mutedForeground)

            execution != null -> DepositExecutionDetails(execution, chains, theme)

            else -> {
                // Remembered per list, so the row content is rebuilt only when executions changes.
                // The callback stores the tapped execution, which switches this view to its
                // details.
                val itemContent = remember(executions) { ExecutionItemContent(executions) { selectedExecution = it } }
                LazyColumn {
                    // Rows are keyed by execution id so that each row keeps its identity when the
                    // list is re-sorted. Compose rejects duplicate keys, so the ids must be
                    // unique.
                    items(count = executions.size, key = { executions[it].id }) { index -> itemContent(this, index) }
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * A centred line with 32 dp of space above and below, used for both the error and the empty case.
 */
@Composable
private fun TrackerMessage(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        color = color,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
}

// The details of one execution; rows whose value the API did not give are left out.
@Composable
private fun DepositExecutionDetails(
    execution: AutoSwapResponse,
    chains: List<TokenChain>,
    theme: GartenorResolvedTheme,
) {
    val uriHandler = LocalUriHandler.current
    // Null when either the chain type or the id is missing, so TrackerDetailRow leaves out that
    // From or To row.
    fun chainName(type: String?, id: String?): String? =
        if (type == null || id == null) null else getChainName(chains, type, id)

    // The clip comes before the background so the card fill follows the rounded corners; the
    // border is drawn with the same shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(theme.card)
            .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Status is the only row that always appears, and it is coloured by its outcome, for
        // example FAILED in the error colour.
        TrackerDetailRow("Status", executionStatusLabel(execution.status), theme, executionStatusColor(execution.status, theme))
        TrackerDetailRow("Amount sent", tokenAmountText(execution.sourceAmountBaseUnit, execution.sourceTokenMetadata), theme)
        TrackerDetailRow("Amount received", tokenAmountText(execution.destinationAmountBaseUnit, execution.destinationTokenMetadata), theme)
        // Shown only when the execution has a USD amount; otherwise the Value row is left out even
        // if executionAmountText gives text.
        TrackerDetailRow("Value", executionAmountText(execution).takeIf { execution.sourceAmountUsd != null }, theme)
        TrackerDetailRow("From", chainName(execution.sourceChainType, execution.sourceChainId), theme)
        TrackerDetailRow("To", chainName(execution.destinationChainType, execution.destinationChainId), theme)
        // Long hashes keep their first six and last four characters: "0x1234…cdef".
        TrackerDetailRow(
            "Transaction",
            execution.transactionHash?.let { if (it.length > 14) "${it.take(6)}…${it.takeLast(4)}" else it },
            theme,
        )
        // An empty time text becomes null, which hides the row.
        TrackerDetailRow("Created", executionTimeText(execution.createdAt).ifEmpty { null }, theme)
        // A blank explorer URL shows no link, so openUri is never called with an empty value.
        if (execution.explorerUrl.isNotBlank()) {
            Text(
                text = "View on explorer",
                modifier = Modifier.clickable { uriHandler.openUri(execution.explorerUrl) },
                color = theme.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun TrackerDetailRow(label: String, value: String?, theme: GartenorResolvedTheme, valueColor: Color = theme.cardRowRightLabel) {
    // A null value draws nothing at all, not even the label, which lets callers pass
    // possibly-missing fields directly.
    if (value == null) return
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weighted label takes all the free width, which pushes the value to the right edge of
        // the card.
        Text(text = label, modifier = Modifier.weight(1f), color = theme.cardRowLeftLabel, fontSize = 13.sp)
        Text(text = value, color = valueColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
