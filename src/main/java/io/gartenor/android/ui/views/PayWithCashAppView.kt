/*
 * The Pay with Cash App sheet. The user enters a USD amount, checked against the minimum from the
 * Cash App limits; Continue creates a session paying the user's Ethereum deposit wallet and opens
 * its URL in Cash App. While the session runs, its status is polled and mapped to a screen of
 * CashAppFlowState, and a countdown to its expiry time moves the sheet to the soft-expired screen
 * when it runs out. Once the payment is received, a nudge job asks the backend to poll the deposit
 * wallet. Completion looks up the execution the payment created and reports it through onSuccess.
 * Both jobs stop on a final screen and when the sheet leaves the composition.
 */
package io.gartenor.android.ui.views

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.AutoSwapResponse
import io.gartenor.android.api.CashAppSessionRequest
import io.gartenor.android.api.CashAppSessionStatus
import io.gartenor.android.api.ChainType
import io.gartenor.android.api.Wallet
import io.gartenor.android.ui.GartenorStrings
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val STATUS_POLL_INTERVAL_MS = 3_000L
private const val NUDGE_INTERVAL_MS = 5_000L

/**
 * Minimum used until getCashAppLimits answers, matching the "$5 minimum" text.
 */
private const val DEFAULT_MINIMUM_USD = 5.0

/**
 * The screen shown for a polled session status. A server-side expiry lands on the same
 * soft-expired screen as the local countdown.
 */
internal fun cashAppFlowStateFor(status: CashAppSessionStatus): CashAppFlowState = when (status) {
    CashAppSessionStatus.PENDING -> CashAppFlowState.WAITING_FOR_PAYMENT
    CashAppSessionStatus.PROCESSING -> CashAppFlowState.PAYMENT_RECEIVED
    CashAppSessionStatus.COMPLETED -> CashAppFlowState.DEPOSIT_COMPLETE
    CashAppSessionStatus.EXPIRED -> CashAppFlowState.SOFT_EXPIRED
    CashAppSessionStatus.FAILED -> CashAppFlowState.FAILED
}

/**
 * Whether the entered amount may start a session: a number of at least [minimumUsd].
 */
internal fun isCashAppAmountValid(amount: String, minimumUsd: Double): Boolean =
    amount.toDoubleOrNull()?.let { it >= minimumUsd } ?: false

/**
 * Seconds left until [expiresAt] (a UTC ISO-8601 time such as "2025-01-01T12:00:00Z"; fractions
 * and the zone suffix are ignored), never below zero. Null when the session has no readable
 * expiry, in which case no countdown runs.
 */
internal fun cashAppSecondsLeft(expiresAt: String?, nowMs: Long): Long? {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    val expiryMs = expiresAt?.let { runCatching { format.parse(it.take(19))?.time }.getOrNull() }
        ?: return null
    return maxOf(0L, (expiryMs - nowMs + 999) / 1_000)
}

/**
 * Formats a countdown as minutes and seconds, e.g. 299 gives "4:59".
 */
internal fun formatCashAppCountdown(seconds: Long): String =
    String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)

/**
 * Cancels the status polling and nudge jobs, if running, and clears both holders.
 */
internal fun stopPolling(pollingJob: MutableState<Job?>, nudgeJob: MutableState<Job?>) {
    pollingJob.value?.cancel()
    pollingJob.value = null
    nudgeJob.value?.cancel()
    nudgeJob.value = null
}

/**
 * Pay with Cash App sheet content.
 *
 * @param onSuccess Called once the deposit completes, with the session id, the id of the
 * execution the payment created and that execution, the last two null when it cannot be found.
 */
@Composable
internal fun PayWithCashAppView(
    configuration: DepositConfiguration,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSuccess: (String, String?, AutoSwapResponse?) -> Unit,
) {
    val theme = LocalGartenorTheme.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val strings = GartenorStrings.PayWithCashApp

    var flowState by remember { mutableStateOf(CashAppFlowState.AMOUNT_INPUT) }
    var amount by remember { mutableStateOf("") }
    var minimumUsd by remember { mutableDoubleStateOf(DEFAULT_MINIMUM_USD) }
    var isCreatingSession by remember { mutableStateOf(false) }
    var sessionUrl by remember { mutableStateOf<String?>(null) }
    var expiresAt by remember { mutableStateOf<String?>(null) }
    var secondsLeft by remember { mutableStateOf<Long?>(null) }
    val pollingJob = remember { mutableStateOf<Job?>(null) }
    val nudgeJob = remember { mutableStateOf<Job?>(null) }

    DisposableEffect(Unit) { StopPollingEffect(pollingJob, nudgeJob) }

    // A failed lookup keeps the default minimum.
    LaunchedEffect(configuration.publishableKey) {
        try {
            minimumUsd = APIClient.shared.getCashAppLimits(publishableKey = configuration.publishableKey)
                .minimumAmount
        } catch (_: Exception) {
        }
    }

    fun openCashApp() {
        val url = sessionUrl ?: return
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    // Looks up the user's newest execution, the one the completed payment created, then reports
    // success.
    suspend fun reportSuccess(sessionId: String) {
        val execution = try {
            APIClient.shared.queryExecutions(
                externalUserId = configuration.externalUserId,
                publishableKey = configuration.publishableKey,
            ).data.maxByOrNull { it.createdAt ?: "" }
        } catch (_: Exception) {
            null
        }
        onSuccess(sessionId, execution?.id, execution)
    }

    fun startNudging(wallet: Wallet) {
        if (nudgeJob.value != null) return
        nudgeJob.value = scope.launch {
            while (isActive) {
                try {
                    APIClient.shared.pollDirectExecutions(wallet.id, configuration.publishableKey)
                } catch (_: Exception) {
                }
                delay(NUDGE_INTERVAL_MS)
            }
        }
    }

    // Polls until a final status; failed requests are retried on the next tick.
    fun startPolling(sessionId: String, externalId: String, wallet: Wallet) {
        pollingJob.value = scope.launch {
            while (isActive) {
                val status = try {
                    APIClient.shared.getCashAppSessionStatus(externalId, configuration.publishableKey).status
                } catch (_: Exception) {
                    null
                }
                if (status != null) {
                    flowState = cashAppFlowStateFor(status)
                    when (flowState) {
                        CashAppFlowState.WAITING_FOR_PAYMENT -> Unit
                        CashAppFlowState.PAYMENT_RECEIVED -> startNudging(wallet)
                        else -> {
                            // This job's own holder is cleared first, so stopPolling cancels only
                            // the nudge job and the success report below still runs.
                            pollingJob.value = null
                            stopPolling(pollingJob, nudgeJob)
                            if (flowState == CashAppFlowState.DEPOSIT_COMPLETE) reportSuccess(sessionId)
                            return@launch
                        }
                    }
                }
                delay(STATUS_POLL_INTERVAL_MS)
            }
        }
    }

    // Creates a session for the entered amount, paying the user's Ethereum deposit wallet, opens
    // it in Cash App and starts following it. Any failure shows the failed screen.
    fun startSession() {
        stopPolling(pollingJob, nudgeJob)
        isCreatingSession = true
        scope.launch {
            try {
                val wallets = requestDepositWallets(configuration)
                val wallet = wallets.first { it.chainType == ChainType.ETHEREUM }
                val externalId = UUID.randomUUID().toString()
                val session = APIClient.shared.createCashAppSession(
                    CashAppSessionRequest(
                        externalUserId = configuration.externalUserId,
                        recipientAddress = wallet.address,
                        sourceAmount = amount,
                        externalId = externalId,
                    ),
                    configuration.publishableKey,
                )
                sessionUrl = session.url
                expiresAt = session.expiresAt
                secondsLeft = cashAppSecondsLeft(session.expiresAt, System.currentTimeMillis())
                flowState = CashAppFlowState.WAITING_FOR_PAYMENT
                openCashApp()
                startPolling(session.id, session.externalId ?: externalId, wallet)
            } catch (_: Exception) {
                flowState = CashAppFlowState.FAILED
            } finally {
                isCreatingSession = false
            }
        }
    }

    // The countdown runs only while waiting for the payment; reaching zero soft-expires the
    // session locally.
    LaunchedEffect(flowState, expiresAt) {
        if (flowState != CashAppFlowState.WAITING_FOR_PAYMENT) return@LaunchedEffect
        while (true) {
            val left = cashAppSecondsLeft(expiresAt, System.currentTimeMillis()) ?: return@LaunchedEffect
            secondsLeft = left
            if (left == 0L) {
                stopPolling(pollingJob, nudgeJob)
                flowState = CashAppFlowState.SOFT_EXPIRED
                return@LaunchedEffect
            }
            delay(1_000)
        }
    }

    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        DepositHeader(
            title = strings.title,
            showBack = true,
            onBack = onBack,
            onClose = onClose,
        )
        Spacer(Modifier.height(16.dp))
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when (flowState) {
                CashAppFlowState.AMOUNT_INPUT -> {
                    Text(strings.amountLabel, color = theme.cardLabelColor, fontSize = 13.sp,
                        modifier = Modifier.fillMaxWidth())
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(theme.inputBackgroundColor, RoundedCornerShape(theme.inputRadius))
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("$", color = theme.foreground, fontSize = 24.sp)
                        BasicTextField(
                            value = amount,
                            // Digits and at most one decimal point.
                            onValueChange = { input ->
                                val filtered = input.filter { it.isDigit() || it == '.' }
                                if (filtered.count { it == '.' } <= 1) amount = filtered
                            },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            textStyle = TextStyle(color = theme.foreground, fontSize = 24.sp),
                            cursorBrush = SolidColor(theme.accent),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    Text(strings.minimumAmount, color = theme.mutedForeground, fontSize = 12.sp,
                        modifier = Modifier.fillMaxWidth())
                    CashAppButton(
                        text = strings.continueButton,
                        enabled = isCashAppAmountValid(amount, minimumUsd) && !isCreatingSession,
                        onClick = { startSession() },
                    )
                }

                CashAppFlowState.WAITING_FOR_PAYMENT -> {
                    CashAppStatusText(strings.waitingForPayment, strings.waitingDescription)
                    secondsLeft?.let {
                        Text(strings.expiresIn(formatCashAppCountdown(it)), color = theme.pendingColor, fontSize = 13.sp)
                    }
                    CashAppButton(text = strings.openCashApp, onClick = { openCashApp() })
                }

                CashAppFlowState.PAYMENT_RECEIVED ->
                    CashAppStatusText(strings.paymentReceived, strings.processingDescription)

                CashAppFlowState.DEPOSIT_COMPLETE -> {
                    CashAppStatusText(strings.depositComplete, strings.depositCompleteDescription, theme.successColor)
                    CashAppButton(text = strings.done, onClick = onClose)
                }

                CashAppFlowState.SOFT_EXPIRED -> {
                    CashAppStatusText(strings.sessionExpired, strings.sessionExpiredDescription)
                    CashAppButton(text = strings.newSession, enabled = !isCreatingSession, onClick = { startSession() })
                }

                CashAppFlowState.FAILED -> {
                    CashAppStatusText(strings.failed, strings.failedDescription, theme.errorColor)
                    CashAppButton(text = strings.tryAgain, onClick = { flowState = CashAppFlowState.AMOUNT_INPUT })
                }
            }
        }
    }
}

@Composable
private fun CashAppStatusText(title: String, description: String, titleColor: Color? = null) {
    val theme = LocalGartenorTheme.current
    Text(title, color = titleColor ?: theme.foreground, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    Text(description, color = theme.mutedForeground, fontSize = 14.sp, textAlign = TextAlign.Center)
}

@Composable
private fun CashAppButton(text: String, onClick: () -> Unit, enabled: Boolean = true) {
    val theme = LocalGartenorTheme.current
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(theme.buttonRadius),
        colors = ButtonDefaults.buttonColors(
            containerColor = theme.primary,
            contentColor = theme.primaryForeground,
        ),
        modifier = Modifier.fillMaxWidth().height(48.dp),
    ) {
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}
