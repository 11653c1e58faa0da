/*
 * The Connect Exchange sheet. The user picks an exchange, reads the disclosure, authorizes the SDK
 * in the browser, picks a holding and an amount, reviews the transfer to the deposit wallet of the
 * holding's network and confirms it, with a 2FA code when the exchange asks for one. One
 * ConnectScreen state picks what is shown, and each step is a suspend function that moves it on
 * from the API's answer. After a confirmed transfer the user's executions are polled until the
 * deposit completes. The OAuth and execution polling jobs are cancelled when the sheet leaves the
 * composition. Results reach the host through DepositCallbacks.
 */
package io.gartenor.android.ui.views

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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.DepositErrorData
import io.gartenor.android.DepositSuccessData
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.APIError
import io.gartenor.android.api.ChainType
import io.gartenor.android.api.CreateTransferRequest
import io.gartenor.android.api.CreateTransferResponse
import io.gartenor.android.api.Exchange
import io.gartenor.android.api.ExchangeHolding
import io.gartenor.android.api.ExecutionStatus
import io.gartenor.android.api.IntegrationTokenStore
import io.gartenor.android.api.SupportedToken
import io.gartenor.android.api.Wallet
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.GartenorStrings
import io.gartenor.android.ui.GartenorStrings.ConnectExchange as Strings
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The provider whose token this sheet keeps and reads, the API's default integration provider. */
internal const val COINBASE_PROVIDER = "coinbase"

/** The status of a confirm answer that asks for the user's 2FA code. */
internal const val MFA_REQUIRED_STATUS = "mfa_required"

private const val EXECUTION_POLL_INTERVAL_MS = 2_000L

@Composable
internal fun CoinbaseConnectView(
    configuration: DepositConfiguration,
    callbacks: DepositCallbacks,
    exchanges: List<Exchange>,
    onBack: () -> Unit,
    wallets: List<Wallet>,
    tokens: List<SupportedToken>,
) {
    val theme = LocalGartenorTheme.current
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()

    val screen = remember { mutableStateOf<ConnectScreen>(ConnectScreen.SelectExchange) }
    val selectedExchange = remember { mutableStateOf<Exchange?>(null) }
    val oauthState = remember { mutableStateOf<String?>(null) }
    val oauthPollingJob = remember { mutableStateOf<Job?>(null) }
    val executionPollingJob = remember { mutableStateOf<Job?>(null) }
    val isLoadingExchangeBalance = remember { mutableStateOf(false) }
    val exchangeListBalance = remember { mutableStateOf(0.0) }
    val isLoadingHoldings = remember { mutableStateOf(false) }
    val holdingsError = remember { mutableStateOf("") }
    val holdings = remember { mutableStateOf<List<ExchangeHolding>>(emptyList()) }
    val destinationBalance = remember { mutableStateOf("") }
    val selectedHolding = remember { mutableStateOf<ExchangeHolding?>(null) }
    val isLoadingMinDeposit = remember { mutableStateOf(false) }
    val resolvedSourceNetwork = remember { mutableStateOf("") }
    val resolvedSourceChainType = remember { mutableStateOf("") }
    val minDepositUsd = remember { mutableStateOf<Double?>(null) }
    val amount = remember { mutableStateOf("") }
    val transfer = remember { mutableStateOf<CreateTransferResponse?>(null) }
    val knownExecutionIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val mfaCode = remember { mutableStateOf("") }
    val mfaError = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    val isComplete = remember { mutableStateOf(false) }
    var disconnectTarget by remember { mutableStateOf<Exchange?>(null) }

    DisposableEffect(Unit) { PollingJobsDisposable(oauthPollingJob, executionPollingJob) }

    val exchangeName = selectedExchange.value?.name.orEmpty()
    // The deposit wallet of the holding's source chain type receives the transfer.
    val wallet = ChainType.fromString(resolvedSourceChainType.value)?.let { APIClient.shared.getWallet(wallets, it) }
    val onLoadHoldings: () -> Unit = {
        scope.launch {
            LoadHoldingsTask(configuration, screen, isLoadingHoldings, holdingsError, holdings, exchangeListBalance, destinationBalance)()
        }
    }
    val onConfirm: (String?) -> Unit = { code ->
        val created = transfer.value
        if (created != null && !isSubmitting.value) {
            scope.launch {
                isSubmitting.value = true
                if (confirmExchangeTransfer(configuration, callbacks, created, code, screen, mfaError)) {
                    executionPollingJob.value = scope.launch {
                        followTransferExecution(configuration, callbacks, knownExecutionIds.value, screen, isComplete)
                    }
                }
                isSubmitting.value = false
            }
        }
    }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        DepositHeader(
            title = when (screen.value) {
                ConnectScreen.Holdings -> Strings.Holdings.title
                ConnectScreen.EnterAmount -> Strings.depositFromExchange
                ConnectScreen.TransferConfirm -> Strings.Transfer.review
                else -> Strings.title
            },
            subtitle = destinationBalance.value.takeIf { screen.value == ConnectScreen.Holdings && it.isNotEmpty() },
            showBack = true,
            showClose = false,
            onBack = {
                // Going back stops any OAuth polling; from the first screen it leaves the sheet.
                oauthPollingJob.value?.cancel()
                mfaError.value = false
                previousScreen(screen.value)?.let { screen.value = it } ?: onBack()
            },
        )
        Spacer(Modifier.height(12.dp))
        when (val current = screen.value) {
            ConnectScreen.SelectExchange -> {
                Text(Strings.selectExchange, fontSize = 14.sp, color = theme.mutedForeground)
                Spacer(Modifier.height(8.dp))
                // Rebuilt when the disconnect dialog opens or closes, so a removed token shows at
                // once.
                key(disconnectTarget) {
                    SelectExchangeItem(
                        exchanges = exchanges,
                        theme = theme,
                        onSelectExchange = { exchange, isConnected ->
                            selectedExchange.value = exchange
                            if (isConnected) onLoadHoldings() else screen.value = ConnectScreen.Disclosure
                        },
                        onRequestDisconnect = { disconnectTarget = it },
                        isLoadingExchangeBalance = isLoadingExchangeBalance.value,
                        exchangeListBalance = exchangeListBalance.value,
                    )
                }
            }
            ConnectScreen.Disclosure -> {
                val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                Text(Strings.Disclosure.message(appName, exchangeName), fontSize = 16.sp, fontWeight = FontWeight.Medium, color = theme.foreground)
                InfoRow(Strings.Disclosure.credentialsNotStored, Strings.Disclosure.credentialsNotStoredDesc(appName, exchangeName), theme)
                InfoRow(Strings.Disclosure.mfaRequired, Strings.Disclosure.mfaRequiredDesc, theme)
                PrimaryButton(Strings.continueButton, true, theme) {
                    scope.launch {
                        startOAuthFlow(
                            configuration, context, oauthState, scope, oauthPollingJob, exchanges, selectedExchange,
                            screen, view, isLoadingExchangeBalance, exchangeListBalance,
                        )
                    }
                }
            }
            ConnectScreen.Connecting -> {
                CircularProgressIndicator(color = theme.primary)
                InfoRow(Strings.connecting(exchangeName), Strings.connectingDesc, theme)
            }
            ConnectScreen.Connected -> {
                InfoRow(Strings.Connected.title(exchangeName), Strings.Connected.subtitle(exchangeName), theme)
                PrimaryButton(Strings.Connected.continueToDeposit, true, theme, onLoadHoldings)
            }
            ConnectScreen.Holdings -> {
                Text(
                    Strings.Holdings.disconnect,
                    color = theme.errorColor,
                    modifier = Modifier.padding(vertical = 4.dp).clickable { disconnectTarget = selectedExchange.value },
                )
                when {
                    isLoadingHoldings.value || isLoadingMinDeposit.value -> CircularProgressIndicator(color = theme.primary)
                    holdingsError.value.isNotEmpty() -> Text(holdingsError.value, color = theme.errorColor)
                    else -> {
                        // An empty set turns the supported check off in HoldingsItemContent.
                        val supportedSymbols = tokens.map { it.symbol.lowercase() }.toSet()
                        val itemContent = HoldingsItemContent(holdings.value, supportedSymbols, theme) { holding ->
                            selectedHolding.value = holding
                            amount.value = ""
                            scope.launch {
                                FetchMinDepositTask(
                                    holding, configuration, tokens, screen, isLoadingMinDeposit,
                                    resolvedSourceNetwork, resolvedSourceChainType, minDepositUsd,
                                )()
                            }
                        }
                        LazyColumn {
                            items(
                                count = holdings.value.size,
                                contentType = ContentTypeAt(NoContentType, holdings.value),
                                itemContent = { itemContent(this, it) },
                            )
                        }
                    }
                }
            }
            ConnectScreen.EnterAmount -> {
                val holding = selectedHolding.value ?: return@Column
                val error = transferAmountError(amount.value, holding, minDepositUsd.value)
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it },
                    label = { Text(holding.currency) },
                    singleLine = true,
                    shape = gartenorFieldShape(),
                    colors = gartenorFieldColors(),
                    modifier = Modifier.fillMaxWidth(),
                )
                ReviewRow(Strings.Transfer.source, "${holding.amount} ${holding.currency}", theme)
                PrimaryButton(error ?: Strings.Transfer.reviewButton, error == null && !isSubmitting.value, theme) {
                    scope.launch {
                        isSubmitting.value = true
                        try {
                            // Executions that exist now are not this transfer's.
                            knownExecutionIds.value = APIClient.shared.queryExecutions(
                                configuration.externalUserId, publishableKey = configuration.publishableKey,
                            ).data.map { it.id }.toSet()
                            transfer.value = APIClient.shared.createTransfer(
                                CreateTransferRequest(
                                    integrationProvider = COINBASE_PROVIDER,
                                    accessToken = exchangeAccessToken(),
                                    currency = holding.currency,
                                    amount = amount.value,
                                    network = resolvedSourceNetwork.value,
                                    destinationAddress = wallet?.address ?: throw APIError.MissingRequiredField("destination_address"),
                                ),
                                configuration.publishableKey,
                            )
                            mfaCode.value = ""
                            isComplete.value = false
                            screen.value = ConnectScreen.TransferConfirm
                        } catch (e: Exception) {
                            showTransferError(screen, callbacks, e)
                        }
                        isSubmitting.value = false
                    }
                }
            }
            ConnectScreen.TransferConfirm -> {
                val created = transfer.value ?: return@Column
                ReviewRow(Strings.Transfer.source, exchangeName, theme)
                ReviewRow(Strings.Transfer.destination, wallet?.address.orEmpty(), theme)
                ReviewRow(Strings.Transfer.youSend, "${created.amount ?: amount.value} ${created.currency.orEmpty()}", theme)
                created.estimatedNetworkFee?.let { ReviewRow(Strings.Transfer.networkFee, "${it.amount} ${it.currency}", theme) }
                created.destinationAmount?.let { ReviewRow(Strings.Transfer.youReceive, "$it ${created.currency.orEmpty()}", theme) }
                ReviewRow(Strings.Transfer.estimatedTime, Strings.Transfer.estimatedTimeLessThanMin, theme)
                Text(Strings.Transfer.termsNotice, fontSize = 12.sp, color = theme.mutedForeground)
                PrimaryButton(Strings.Transfer.confirmOrder, !isSubmitting.value, theme) { onConfirm(null) }
            }
            ConnectScreen.MFA -> {
                InfoRow(Strings.MFA.title(exchangeName), Strings.MFA.description, theme)
                OutlinedTextField(
                    value = mfaCode.value,
                    onValueChange = { mfaCode.value = it; mfaError.value = false },
                    singleLine = true,
                    isError = mfaError.value,
                    shape = gartenorFieldShape(),
                    colors = gartenorFieldColors(),
                    modifier = Modifier.fillMaxWidth(),
                )
                if (mfaError.value) Text(Strings.MFA.invalidCode, fontSize = 12.sp, color = theme.errorColor)
                PrimaryButton(Strings.MFA.continueButton, mfaCode.value.isNotBlank() && !isSubmitting.value, theme) {
                    onConfirm(mfaCode.value)
                }
            }
            ConnectScreen.Success -> {
                // The transfer is submitted; it is complete once its deposit execution succeeds.
                if (isComplete.value) {
                    InfoRow(Strings.Success.title, Strings.Success.description, theme)
                } else {
                    CircularProgressIndicator(color = theme.primary)
                    InfoRow(Strings.Success.processingTitle, Strings.Success.processingSubtitle(exchangeName), theme)
                }
                PrimaryButton(Strings.Success.done, true, theme, onBack)
            }
            is ConnectScreen.Error -> {
                InfoRow(Strings.Error.title, current.message, theme)
                PrimaryButton(Strings.Error.tryAgain, true, theme) { screen.value = ConnectScreen.SelectExchange }
            }
        }
    }

    disconnectTarget?.let { exchange ->
        AlertDialog(
            onDismissRequest = { disconnectTarget = null },
            title = { Text(Strings.Holdings.disconnectTitle(exchange.name)) },
            text = { Text(Strings.Holdings.disconnectMessage(exchange.name)) },
            confirmButton = {
                TextButton(onClick = {
                    IntegrationTokenStore.getShared().remove(exchange.serviceProvider)
                    exchangeListBalance.value = 0.0
                    screen.value = ConnectScreen.SelectExchange
                    disconnectTarget = null
                }) { Text(Strings.Holdings.disconnectConfirm, color = theme.errorColor) }
            },
            dismissButton = {
                TextButton(onClick = { disconnectTarget = null }) { Text(Strings.Holdings.disconnectCancel) }
            },
        )
    }
}

/**
 * The screen the back button leads to; null leaves the sheet.
 */
internal fun previousScreen(screen: ConnectScreen): ConnectScreen? = when (screen) {
    ConnectScreen.SelectExchange -> null
    ConnectScreen.Connecting -> ConnectScreen.Disclosure
    ConnectScreen.EnterAmount -> ConnectScreen.Holdings
    ConnectScreen.TransferConfirm -> ConnectScreen.EnterAmount
    ConnectScreen.MFA -> ConnectScreen.TransferConfirm
    else -> ConnectScreen.SelectExchange
}

/**
 * Why the amount cannot be sent yet, shown on the button in place of Review, or null when it can:
 * a missing or non-positive amount, more than the holding, or less than the minimum deposit in USD
 * at the holding's rate (its exchange rate, else its USD value over its amount; without either the
 * minimum is not checked).
 */
internal fun transferAmountError(amount: String, holding: ExchangeHolding, minDepositUsd: Double?): String? {
    val value = amount.toDoubleOrNull()
    val rate = holding.exchangeRate?.toDoubleOrNull()
        ?: holding.amountUsd?.toDoubleOrNull()?.div(holding.amount.toDouble())
    return when {
        value == null || value <= 0 -> Strings.Transfer.enterAmount
        value > holding.amount.toDouble() -> Strings.Transfer.insufficientBalance
        minDepositUsd != null && rate != null && value * rate < minDepositUsd ->
            "$${minDepositUsd.formattedWithCommas()} ${GartenorStrings.TransferCrypto.MinDeposit.label}"
        else -> null
    }
}

/**
 * Confirms the created transfer with the exchange's token and the 2FA code, if any, and moves the
 * screen on from the answer. When the exchange asks for a code, the MFA screen shows; a code that
 * is asked for again or refused with a 4xx status shows the invalid-code text there. A failed
 * status or any other error shows the error screen and reports onDepositError. Any other status
 * shows the success screen and returns true, so the caller follows the deposit execution.
 */
internal suspend fun confirmExchangeTransfer(
    configuration: DepositConfiguration,
    callbacks: DepositCallbacks,
    transfer: CreateTransferResponse,
    mfaCode: String?,
    screen: MutableState<ConnectScreen>,
    mfaError: MutableState<Boolean>,
): Boolean {
    try {
        val result = APIClient.shared.confirmTransfer(transfer.id, exchangeAccessToken(), mfaCode, configuration.publishableKey)
        when (result.status) {
            MFA_REQUIRED_STATUS -> {
                mfaError.value = mfaCode != null
                screen.value = ConnectScreen.MFA
            }
            "failed" -> showTransferError(screen, callbacks, IllegalStateException(result.message ?: Strings.Error.title))
            else -> {
                screen.value = ConnectScreen.Success
                return true
            }
        }
    } catch (e: Exception) {
        if (mfaCode != null && e is APIError.RequestFailed && e.statusCode in 400..499) {
            mfaError.value = true
        } else {
            showTransferError(screen, callbacks, e)
        }
    }
    return false
}

/**
 * Polls the user's executions until the one that is not among knownExecutionIds has succeeded,
 * then marks the transfer complete and reports onDepositSuccess with its data; a failed or refunded
 * execution shows the error screen. A failed poll is retried at the next interval.
 */
internal suspend fun followTransferExecution(
    configuration: DepositConfiguration,
    callbacks: DepositCallbacks,
    knownExecutionIds: Set<String>,
    screen: MutableState<ConnectScreen>,
    isComplete: MutableState<Boolean>,
) {
    while (true) {
        val execution = try {
            APIClient.shared.queryExecutions(configuration.externalUserId, publishableKey = configuration.publishableKey)
                .data.firstOrNull { it.id !in knownExecutionIds }
        } catch (_: APIError) {
            null
        }
        when (execution?.status) {
            ExecutionStatus.SUCCEEDED -> {
                isComplete.value = true
                callbacks.onDepositSuccess?.invoke(
                    DepositSuccessData(
                        transactionHash = execution.transactionHash ?: execution.id,
                        sourceChainType = execution.sourceChainType,
                        sourceChainId = execution.sourceChainId,
                        amount = execution.sourceAmountUsd,
                    )
                )
                return
            }
            ExecutionStatus.FAILED, ExecutionStatus.REFUNDED -> {
                showTransferError(screen, callbacks, IllegalStateException(Strings.Error.title))
                return
            }
            else -> delay(EXECUTION_POLL_INTERVAL_MS)
        }
    }
}

/** Shows the error screen with the error's message and reports it through onDepositError. */
private fun showTransferError(screen: MutableState<ConnectScreen>, callbacks: DepositCallbacks, error: Throwable) {
    val message = error.message ?: Strings.Error.title
    screen.value = ConnectScreen.Error(message)
    callbacks.onDepositError?.invoke(DepositErrorData(error, message))
}

@Composable
private fun InfoRow(title: String, description: String, theme: GartenorResolvedTheme) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = theme.foreground)
        Text(description, fontSize = 13.sp, color = theme.mutedForeground)
    }
}

@Composable
private fun ReviewRow(label: String, value: String, theme: GartenorResolvedTheme) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, fontSize = 14.sp, color = theme.cardRowLeftLabel)
        Text(value, fontSize = 14.sp, color = theme.cardRowRightLabel, maxLines = 1)
    }
}

@Composable
private fun PrimaryButton(text: String, enabled: Boolean, theme: GartenorResolvedTheme, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        shape = RoundedCornerShape(theme.buttonRadius),
        colors = ButtonDefaults.buttonColors(containerColor = theme.primary, contentColor = theme.primaryForeground),
    ) {
        Text(text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
