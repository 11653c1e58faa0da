/*
 * The withdraw modal. WithdrawBottomSheet resolves the theme from the configuration and shows the
 * sheet, whose content (WithdrawBottomSheetContent) is WithdrawViewContent; while a withdrawal is
 * being confirmed the sheet does not close. WithdrawViewContent loads the source token, the
 * sender's balance and the destination tokens, then moves through the WithdrawViewState screens:
 * the form (destination token and chain, amount, recipient), Confirming while the app's withdraw
 * callback sends the funds, and Details while the execution that the transfer creates is followed
 * to its result. Results and failures reach the app through WithdrawCallbacks.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.gartenor.android.WithdrawCallbacks
import io.gartenor.android.WithdrawConfiguration
import io.gartenor.android.WithdrawErrorData
import io.gartenor.android.WithdrawSuccessData
import io.gartenor.android.WithdrawTransactionInfo
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.ActionType
import io.gartenor.android.api.DestinationToken
import io.gartenor.android.api.DestinationTokenChain
import io.gartenor.android.api.ExecutionStatus
import io.gartenor.android.api.SourceTokenMetadata
import io.gartenor.android.api.SupportedChain
import io.gartenor.android.api.getByChainType
import io.gartenor.android.api.isHypercoreChain
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.GartenorStrings
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader
import io.gartenor.android.ui.components.SkeletonView
import io.gartenor.android.ui.isDark
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Time between two queries while a withdrawal's execution is followed. */
private const val WITHDRAW_POLL_INTERVAL_MS = 2_000L

// --- Withdraw Bottom Sheet ---------------------------------------------------------------

/**
 * Shows the withdraw flow in a modal bottom sheet while [isVisible] is true. Dismissing the sheet
 * calls callbacks.onClose, then [onDismiss]; while a withdrawal is being confirmed, swipes, scrim
 * taps and back presses leave it open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WithdrawBottomSheet(
    isVisible: Boolean,
    configuration: WithdrawConfiguration,
    callbacks: WithdrawCallbacks = WithdrawCallbacks(),
    onDismiss: () -> Unit,
) {
    if (!isVisible) return

    val isDark = isDark(configuration.theme)
    val theme = GartenorResolvedTheme.resolve(configuration.appearance, isDark)
    // Written by the content through its confirming callback.
    val isConfirming = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden || !isConfirming.value },
    )
    val content = WithdrawBottomSheetContent(configuration, isDark, callbacks, onDismiss, isConfirming)

    CompositionLocalProvider(LocalGartenorTheme provides theme) {
        ModalBottomSheet(
            onDismissRequest = {
                if (!isConfirming.value) {
                    callbacks.onClose?.invoke()
                    onDismiss()
                }
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = theme.containerRadius,
                topEnd = theme.containerRadius,
            ),
            containerColor = theme.background,
        ) {
            content(this)
        }
    }
}

// --- Withdraw content --------------------------------------------------------------------

/**
 * The withdraw screens. [onConfirmingChange] gets true while the state is Confirming and false
 * otherwise; the close button calls callbacks.onClose, then [onDismiss].
 */
@Composable
internal fun WithdrawViewContent(
    configuration: WithdrawConfiguration,
    isDark: Boolean,
    callbacks: WithdrawCallbacks,
    onDismiss: () -> Unit,
    onConfirmingChange: (Boolean) -> Unit,
) {
    val theme = LocalGartenorTheme.current
    // Cancelled when the content leaves the composition, which stops any withdrawal being followed.
    val scope = rememberCoroutineScope()
    val close: () -> Unit = { callbacks.onClose?.invoke(); onDismiss() }

    var sourceMetadata by remember { mutableStateOf<SourceTokenMetadata?>(null) }
    val balanceHuman = remember { mutableStateOf<String?>(null) }
    val balanceUsd = remember { mutableStateOf<String?>(null) }
    val exchangeRate = remember { mutableStateOf(0.0) }
    val balanceDecimals = remember { mutableStateOf(18) }
    val balanceSymbol = remember { mutableStateOf<String?>(null) }
    val isLoadingBalance = remember { mutableStateOf(true) }

    var destinationTokens by remember { mutableStateOf<List<DestinationToken>>(emptyList()) }
    var destinationToken by remember { mutableStateOf<DestinationToken?>(null) }
    var destinationChain by remember { mutableStateOf<SupportedChain?>(null) }
    var showTokenPicker by remember { mutableStateOf(false) }
    var showChainPicker by remember { mutableStateOf(false) }

    var amount by remember { mutableStateOf("") }
    var recipient by remember { mutableStateOf(configuration.recipientAddress.orEmpty()) }
    val error = remember { mutableStateOf<String?>(null) }
    var isSubmitting by remember { mutableStateOf(false) }
    val state = remember { mutableStateOf<WithdrawViewState>(WithdrawViewState.Form) }

    // getTokenMetadata is best-effort and returns null on failure.
    LaunchedEffect(configuration) {
        sourceMetadata = APIClient.shared.getTokenMetadata(
            configuration.sourceChainType.toString(),
            configuration.sourceChainId,
            configuration.sourceTokenAddress,
            configuration.publishableKey,
        )
    }
    LaunchedEffect(configuration) {
        loadBalance(configuration, balanceHuman, balanceUsd, exchangeRate, balanceDecimals, balanceSymbol, isLoadingBalance)
    }
    LaunchedEffect(configuration) {
        try {
            val destinations = loadDestinationTokens(
                configuration.publishableKey,
                configuration.defaultDestinationChainType,
                configuration.defaultDestinationChainId,
                configuration.defaultDestinationTokenAddress,
                configuration.defaultDestinationSymbol,
                configuration.sourceTokenSymbol,
            )
            destinationTokens = destinations.tokens
            destinationToken = destinations.token
            destinationChain = destinations.chain
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e.message
            callbacks.onError?.invoke(WithdrawErrorData(e.message ?: GartenorStrings.Withdraw.failed, "LOAD_DESTINATION_TOKENS_FAILED", e))
        }
    }
    LaunchedEffect(state.value) {
        onConfirmingChange(state.value is WithdrawViewState.Confirming)
    }

    val sourceSymbol = configuration.sourceTokenSymbol ?: balanceSymbol.value ?: sourceMetadata?.symbol.orEmpty()
    val amountUsd = (amount.trim().toDoubleOrNull() ?: 0.0) * exchangeRate.value
    // A blank amount shows no message but still keeps the button disabled.
    val amountError = if (amount.isBlank()) null else withdrawAmountError(amount, balanceHuman.value, balanceDecimals.value)
    val canSubmit = amount.isNotBlank() && amountError == null && recipient.isNotBlank() &&
        destinationToken != null && destinationChain != null && !isSubmitting

    val submit: () -> Unit = submit@{
        val token = destinationToken ?: return@submit
        val chain = destinationChain ?: return@submit
        val draft = WithdrawTransactionInfo(
            senderAddress = configuration.senderAddress,
            sourceChainType = configuration.sourceChainType.toString(),
            sourceChainId = configuration.sourceChainId,
            sourceTokenAddress = configuration.sourceTokenAddress,
            sourceTokenSymbol = sourceSymbol,
            sourceTokenIconUrl = sourceMetadata?.getIconUrl(),
            destinationChainType = chain.chainType,
            destinationChainId = chain.chainId,
            destinationTokenAddress = chain.tokenAddress,
            destinationTokenSymbol = token.symbol,
            amount = amount.trim(),
            amountBaseUnit = toBaseUnits(amount, balanceDecimals.value) ?: return@submit,
            withdrawIntentAddress = "",
            recipientAddress = recipient.trim(),
        )
        isSubmitting = true
        error.value = null
        scope.launch {
            runWithdraw(configuration, callbacks, draft, amountUsd, state, error)
            isSubmitting = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.background)
            .padding(bottom = 24.dp)
    ) {
        when (val current = state.value) {
            is WithdrawViewState.Confirming -> WithdrawConfirmingContent(configuration.modalTitle, current.txInfo, isDark)
            is WithdrawViewState.Details -> WithdrawDetailsContent(configuration.modalTitle, current, isDark, close)
            WithdrawViewState.Form -> when {
                showTokenPicker -> WithdrawTokenPicker(
                    tokens = destinationTokens,
                    selected = destinationToken,
                    isDark = isDark,
                    onBack = { showTokenPicker = false },
                    onSelect = { token ->
                        // Keeps the chosen chain when the new token has it, else takes its first.
                        destinationChain = (token.chains.firstOrNull { it.chainId == destinationChain?.chainId }
                            ?: token.chains.firstOrNull())?.toSupportedChain()
                        destinationToken = token
                        showTokenPicker = false
                    },
                )
                showChainPicker -> WithdrawChainPicker(
                    chains = destinationToken?.chains.orEmpty().map { it.toSupportedChain() },
                    selected = destinationChain,
                    isDark = isDark,
                    onBack = { showChainPicker = false },
                    onSelect = { chain ->
                        destinationChain = chain
                        showChainPicker = false
                    },
                )
                else -> Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    DepositHeader(title = configuration.modalTitle, isDark = isDark, onClose = close)
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        WithdrawCardRow(
                            label = GartenorStrings.Withdraw.from,
                            iconUrl = sourceMetadata?.getIconUrl(),
                            value = sourceSymbol,
                            detail = GartenorStrings.Withdraw.balance(balanceHuman.value ?: "0", sourceSymbol, balanceUsd.value),
                            isLoadingDetail = isLoadingBalance.value,
                        )
                        WithdrawCardRow(
                            label = GartenorStrings.Withdraw.token,
                            iconUrl = destinationToken?.getIconUrl(),
                            value = destinationToken?.symbol.orEmpty(),
                            onClick = { if (destinationTokens.isNotEmpty()) showTokenPicker = true },
                        )
                        WithdrawCardRow(
                            label = GartenorStrings.Withdraw.chain,
                            iconUrl = destinationChain?.getIconUrl(),
                            value = destinationChain?.chainName.orEmpty(),
                            onClick = { if (destinationToken != null) showChainPicker = true },
                        )
                        OutlinedTextField(
                            value = amount,
                            onValueChange = { amount = it; error.value = null },
                            label = { Text(GartenorStrings.Withdraw.amount) },
                            supportingText = if (amountUsd > 0) {
                                { Text(String.format(Locale.US, "≈ $%.2f", amountUsd)) }
                            } else null,
                            isError = amountError != null,
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            shape = gartenorFieldShape(),
                            colors = gartenorFieldColors(),
                            modifier = Modifier.fillMaxWidth(),
                        )
                        OutlinedTextField(
                            value = recipient,
                            onValueChange = { recipient = it; error.value = null },
                            label = { Text(GartenorStrings.Withdraw.recipient) },
                            singleLine = true,
                            shape = gartenorFieldShape(),
                            colors = gartenorFieldColors(),
                            modifier = Modifier.fillMaxWidth(),
                        )
                        (amountError ?: error.value)?.let { message ->
                            Text(text = message, color = theme.errorColor, fontSize = 13.sp)
                        }
                        Button(
                            onClick = submit,
                            enabled = canSubmit,
                            shape = RoundedCornerShape(theme.buttonRadius),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = theme.buttonBackgroundColor,
                                contentColor = theme.primaryForeground,
                            ),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                        ) {
                            if (isSubmitting) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = theme.primaryForeground,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Text(GartenorStrings.Withdraw.withdrawButton, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** A card with a label, an icon and a value; a detail line under the value, a chevron when clickable. */
@Composable
private fun WithdrawCardRow(
    label: String,
    iconUrl: String?,
    value: String,
    detail: String? = null,
    isLoadingDetail: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val theme = LocalGartenorTheme.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(theme.card)
            .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AsyncImage(
            model = iconUrl,
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, color = theme.cardLabelColor, fontSize = 12.sp)
            Text(text = value, color = theme.cardTitleColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            if (isLoadingDetail) {
                SkeletonView(width = 120.dp, height = 12.dp)
            } else if (detail != null) {
                Text(text = detail, color = theme.cardSubtitleColor, fontSize = 12.sp)
            }
        }
        if (onClick != null) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                tint = theme.cardActionIcon,
            )
        }
    }
}

/** The destination tokens, the selected one checked. */
@Composable
private fun WithdrawTokenPicker(
    tokens: List<DestinationToken>,
    selected: DestinationToken?,
    isDark: Boolean,
    onBack: () -> Unit,
    onSelect: (DestinationToken) -> Unit,
) {
    val theme = LocalGartenorTheme.current
    DepositHeader(title = GartenorStrings.Withdraw.selectToken, showBack = true, showClose = false, isDark = isDark, onBack = onBack)
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
        items(tokens, key = { it.symbol }) { token ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelect(token) }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                AsyncImage(
                    model = token.getIconUrl(),
                    contentDescription = token.symbol,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape),
                )
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = token.symbol, color = theme.cardTitleColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    Text(text = token.name, color = theme.cardSubtitleColor, fontSize = 12.sp)
                }
                if (token.symbol == selected?.symbol) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = theme.primary,
                    )
                }
            }
        }
    }
}

/** The chains of the chosen destination token, one WithdrawChainPickerItemContent row each. */
@Composable
private fun WithdrawChainPicker(
    chains: List<SupportedChain>,
    selected: SupportedChain?,
    isDark: Boolean,
    onBack: () -> Unit,
    onSelect: (SupportedChain) -> Unit,
) {
    val theme = LocalGartenorTheme.current
    val itemContent = WithdrawChainPickerItemContent(chains, onSelect, theme, selected)
    DepositHeader(title = GartenorStrings.Withdraw.selectChain, showBack = true, showClose = false, isDark = isDark, onBack = onBack)
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
        items(
            count = chains.size,
            key = WithdrawChainPickerItemKey({ it.chainId }, chains),
            contentType = WithdrawChainPickerItemContentType(WithdrawChainPickerNullContentType(), chains),
        ) { index ->
            itemContent(this, index)
        }
    }
}

/** Shown while the app's withdraw callback sends the funds and the execution is awaited. */
@Composable
private fun WithdrawConfirmingContent(title: String, txInfo: WithdrawTransactionInfo, isDark: Boolean) {
    val theme = LocalGartenorTheme.current
    // No close button: the sheet stays open while the withdrawal is being confirmed.
    DepositHeader(title = title, showClose = false, isDark = isDark)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CircularProgressIndicator(color = theme.primary)
        Text(GartenorStrings.Withdraw.confirming, color = theme.foreground, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text("${txInfo.amount} ${txInfo.sourceTokenSymbol}", color = theme.foreground, fontSize = 15.sp)
        Text(
            GartenorStrings.Withdraw.confirmingDescription,
            color = theme.mutedForeground,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/** The withdrawal and its execution's status, followed until it ends. */
@Composable
private fun WithdrawDetailsContent(
    title: String,
    details: WithdrawViewState.Details,
    isDark: Boolean,
    onDone: () -> Unit,
) {
    val theme = LocalGartenorTheme.current
    val txInfo = details.txInfo
    val execution = details.execution
    val (statusText, statusColor) = when (execution.status) {
        ExecutionStatus.SUCCEEDED -> GartenorStrings.Withdraw.complete to theme.successColor
        ExecutionStatus.FAILED, ExecutionStatus.REFUNDED -> GartenorStrings.Withdraw.failed to theme.errorColor
        else -> GartenorStrings.Withdraw.processing to theme.pendingColor
    }
    DepositHeader(title = title, isDark = isDark, onClose = onDone)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(statusText, color = statusColor, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        WithdrawDetailRow(GartenorStrings.Withdraw.amount, "${txInfo.amount} ${txInfo.sourceTokenSymbol}")
        WithdrawDetailRow(GartenorStrings.Withdraw.to, "${txInfo.destinationTokenSymbol} · ${shortAddress(txInfo.recipientAddress)}")
        execution.transactionHash?.let { WithdrawDetailRow(GartenorStrings.Withdraw.transaction, shortAddress(it)) }
        Button(
            onClick = onDone,
            shape = RoundedCornerShape(theme.buttonRadius),
            colors = ButtonDefaults.buttonColors(
                containerColor = theme.buttonBackgroundColor,
                contentColor = theme.primaryForeground,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
        ) {
            Text(GartenorStrings.Withdraw.done, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun WithdrawDetailRow(label: String, value: String) {
    val theme = LocalGartenorTheme.current
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = theme.cardRowLeftLabel, fontSize = 14.sp)
        Text(value, color = theme.cardRowRightLabel, fontSize = 14.sp)
    }
}

/** "0x1234567890abcdef" becomes "0x1234…cdef"; short values stay whole. */
private fun shortAddress(address: String): String =
    if (address.length <= 12) address else "${address.take(6)}…${address.takeLast(4)}"

// --- Loading and the withdrawal ------------------------------------------------------------

/**
 * Loads the sender's balance of the source token into the states: the amount in token units
 * (the API gives base units, converted with the token's decimals), in USD, the exchange rate, the
 * decimals and the symbol. A failed request or a missing balance leaves them unset; the loading
 * flag is cleared either way.
 */
internal suspend fun loadBalance(
    configuration: WithdrawConfiguration,
    balanceHuman: MutableState<String?>,
    balanceUsd: MutableState<String?>,
    exchangeRate: MutableState<Double>,
    balanceDecimals: MutableState<Int>,
    balanceSymbol: MutableState<String?>,
    isLoadingBalance: MutableState<Boolean>,
) {
    isLoadingBalance.value = true
    try {
        val response = APIClient.shared.getAddressBalance(
            address = configuration.senderAddress,
            chainType = configuration.sourceChainType.toString(),
            chainId = configuration.sourceChainId,
            tokenAddress = configuration.sourceTokenAddress,
            publishableKey = configuration.publishableKey,
        )
        response.balance?.let { balance ->
            balanceDecimals.value = balance.token.decimals
            balanceSymbol.value = balance.token.symbol
            balanceHuman.value = fromBaseUnits(balance.amount, balance.token.decimals)
            balanceUsd.value = balance.amountUsd
            exchangeRate.value = balance.exchangeRate?.toDoubleOrNull() ?: 0.0
        }
    } catch (_: Exception) {
        // Non-fatal: without a balance no amount can be withdrawn.
    }
    isLoadingBalance.value = false
}

/** The destination tokens and the token and chain that the form starts with. */
internal data class WithdrawDestinations(
    val tokens: List<DestinationToken>,
    val token: DestinationToken?,
    val chain: SupportedChain?,
)

/**
 * Loads the supported destination tokens and picks the starting token and chain: the token that
 * has the default token address on one of its chains, else the one with the default symbol (the
 * source token's symbol when no default is given), else the first; its chain with the default
 * chain id (and type, when given), else the one with the default chain type, else its first.
 * A null key uses the configured one. Request failures propagate.
 */
internal suspend fun loadDestinationTokens(
    publishableKey: String?,
    defaultChainType: String?,
    defaultChainId: String?,
    defaultTokenAddress: String?,
    defaultSymbol: String?,
    sourceTokenSymbol: String?,
): WithdrawDestinations {
    val tokens = APIClient.shared.getSupportedDestinationTokens(publishableKey).data
    val symbol = defaultSymbol ?: sourceTokenSymbol
    val token = tokens.firstOrNull { token -> token.chains.any { it.tokenAddress.equals(defaultTokenAddress, ignoreCase = true) } }
        ?: tokens.firstOrNull { it.symbol.equals(symbol, ignoreCase = true) }
        ?: tokens.firstOrNull()
    val chains = token?.chains.orEmpty()
    val chain = chains.firstOrNull { it.chainId == defaultChainId && (defaultChainType == null || it.chainType == defaultChainType) }
        ?: chains.firstOrNull { it.chainType == defaultChainType }
        ?: chains.firstOrNull()
    return WithdrawDestinations(tokens, token, chain?.toSupportedChain())
}

/**
 * A destination chain as a row of the chain picker; the deposit-only figures are zero.
 */
private fun DestinationTokenChain.toSupportedChain(): SupportedChain = SupportedChain(
    chainId = chainId,
    chainName = chainName,
    chainType = chainType,
    iconUrl = iconUrl,
    iconUrls = iconUrls,
    tokenAddress = tokenAddress,
    estimatedPriceImpactPercent = 0.0,
    maxSlippagePercent = 0.0,
    minimumDepositAmountUsd = 0.0,
)

/**
 * Runs one withdrawal from the form's [draft]: checks the recipient (and a HyperCore recipient's
 * activation), creates the withdraw intent address, shows Confirming and hands the transaction to
 * the app's withdraw callback, which sends the funds; then follows the execution that the
 * transfer creates (a withdraw execution of the intent wallet that was not there before) on the
 * Details screen until it succeeds (onSuccess) or fails (onError). A failure before the funds are
 * sent goes back to the form with its message and reaches onError with its code.
 */
internal suspend fun runWithdraw(
    configuration: WithdrawConfiguration,
    callbacks: WithdrawCallbacks,
    draft: WithdrawTransactionInfo,
    amountUsd: Double,
    state: MutableState<WithdrawViewState>,
    error: MutableState<String?>,
) {
    val api = APIClient.shared
    val key = configuration.publishableKey
    val withdrawAction = ActionType.WITHDRAW.toApiString()
    fun fail(message: String, code: String, cause: Throwable? = null) {
        state.value = WithdrawViewState.Form
        error.value = message
        callbacks.onError?.invoke(WithdrawErrorData(message, code, cause))
    }

    // The code reported if the step under way throws.
    var code = "VERIFY_RECIPIENT_FAILED"
    try {
        val verification = api.verifyRecipientAddress(
            draft.destinationChainType, draft.destinationChainId, draft.destinationTokenAddress, draft.recipientAddress, key,
        )
        if (!verification.valid) return fail(GartenorStrings.Withdraw.invalidRecipient, "INVALID_RECIPIENT")
        if (isHypercoreChain(draft.destinationChainId)) {
            val activation = api.checkHypercoreActivation(draft.senderAddress, draft.recipientAddress, key)
            if (activation.isSanctioned) return fail(GartenorStrings.Withdraw.recipientSanctioned, "RECIPIENT_SANCTIONED")
            // A recipient new to HyperCore pays the activation fee out of the amount unless it is sponsored.
            if (!activation.userExists && !activation.sponsored && amountUsd <= activation.activationFee) {
                val fee = String.format(Locale.US, "%.2f", activation.activationFee)
                return fail(GartenorStrings.Withdraw.hypercoreActivationFee(fee), "HYPERCORE_ACTIVATION_FEE")
            }
        }

        code = "CREATE_WITHDRAW_ADDRESS_FAILED"
        val wallets = api.createWithdrawAddress(
            configuration.externalUserId, draft.destinationChainType, draft.destinationChainId,
            draft.destinationTokenAddress, draft.recipientAddress, key,
        ).data
        // The funds leave from the source chain, so the intent address is the wallet of its type.
        val wallet = wallets.getByChainType(configuration.sourceChainType) ?: wallets.first()

        code = "QUERY_EXECUTIONS_FAILED"
        val earlier = api.queryExecutions(configuration.externalUserId, withdrawAction, key).data.map { it.id }.toSet()

        val txInfo = draft.copy(withdrawIntentAddress = wallet.address)
        state.value = WithdrawViewState.Confirming(txInfo)
        code = "WITHDRAW_FAILED"
        configuration.withdraw(txInfo)
        val submitted = txInfo.copy(submittedAt = System.currentTimeMillis())
        state.value = WithdrawViewState.Confirming(submitted)

        while (true) {
            val execution = try {
                api.queryExecutions(configuration.externalUserId, withdrawAction, key).data
                    .firstOrNull { it.id !in earlier && it.depositWalletId == wallet.id }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // A failed query is retried at the next interval.
                null
            }
            if (execution != null) {
                state.value = WithdrawViewState.Details(submitted, execution)
                when (execution.status) {
                    ExecutionStatus.SUCCEEDED -> {
                        callbacks.onSuccess?.invoke(WithdrawSuccessData(GartenorStrings.Withdraw.complete, execution))
                        return
                    }
                    ExecutionStatus.FAILED, ExecutionStatus.REFUNDED -> {
                        callbacks.onError?.invoke(
                            WithdrawErrorData(GartenorStrings.Withdraw.failed, "EXECUTION_${execution.status.name}"),
                        )
                        return
                    }
                    else -> {}
                }
            }
            delay(WITHDRAW_POLL_INTERVAL_MS)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        fail(e.message ?: GartenorStrings.Withdraw.failed, code, e)
    }
}

// --- Amounts -----------------------------------------------------------------------------

/**
 * Converts a decimal amount to base units with the token's decimals: ("1.5", 6) gives "1500000".
 * Null when the amount is not a number or has more decimal places than the token.
 */
internal fun toBaseUnits(amount: String, decimals: Int): String? {
    val value = amount.trim().toBigDecimalOrNull() ?: return null
    return try {
        value.movePointRight(decimals).toBigIntegerExact().toString()
    } catch (_: ArithmeticException) {
        null
    }
}

/** Converts base units to a decimal amount: ("1500000", 6) gives "1.5". */
internal fun fromBaseUnits(amount: String, decimals: Int): String =
    BigDecimal(amount).movePointLeft(decimals).stripTrailingZeros().toPlainString()

/**
 * Why [amount] cannot be withdrawn, or null when it can: not a positive number in the token's
 * [decimals], or more than the [balance] (an unknown balance counts as zero).
 */
internal fun withdrawAmountError(amount: String, balance: String?, decimals: Int): String? {
    val value = amount.trim().toBigDecimalOrNull()
    if (value == null || value.signum() <= 0 || toBaseUnits(amount, decimals) == null) {
        return GartenorStrings.Withdraw.invalidAmount
    }
    if (value > (balance?.toBigDecimalOrNull() ?: BigDecimal.ZERO)) return GartenorStrings.Withdraw.insufficientBalance
    return null
}

/** The input shape of a sheet's text fields: the withdraw form's and the Connect Exchange sheet's. */
@Composable
internal fun gartenorFieldShape() = RoundedCornerShape(LocalGartenorTheme.current.inputRadius)

/** The theme colours of a sheet's text fields, so that typed text reads in every theme. */
@Composable
internal fun gartenorFieldColors(): TextFieldColors {
    val theme = LocalGartenorTheme.current
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = theme.foreground,
        unfocusedTextColor = theme.foreground,
        focusedBorderColor = theme.primary,
        unfocusedBorderColor = theme.inputBorderColor,
        focusedContainerColor = theme.inputBackgroundColor,
        unfocusedContainerColor = theme.inputBackgroundColor,
        focusedLabelColor = theme.primary,
        unfocusedLabelColor = theme.mutedForeground,
        cursorColor = theme.primary,
    )
}
