/*
 * Shows the Transfer Crypto sheet: a token picker and a chain picker over the supported deposit
 * tokens, the deposit address of the wallet on the chosen chain with its QR code and a copy
 * button, the chain's price impact, slippage, processing time and minimum deposit, and the status
 * of the newest execution on that wallet. Preloaded wallets and tokens are used when given; an
 * empty list is loaded here through APIClient.shared instead, and the skeleton shows until both
 * are there. While an address is shown, its wallet is polled and the user's executions queried
 * every few seconds.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.AutoSwapResponse
import io.gartenor.android.api.ChainType
import io.gartenor.android.api.SupportedChain
import io.gartenor.android.api.SupportedToken
import io.gartenor.android.api.Wallet
import io.gartenor.android.api.getByChainType
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.GartenorStrings
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader
import io.gartenor.android.ui.components.QRCodeView
import io.gartenor.android.ui.components.TransferCryptoSkeleton
import io.gartenor.android.ui.isDark
import java.util.Locale
import kotlinx.coroutines.delay

/** The list that covers the sheet while the user picks a token or a chain. */
private enum class TransferCryptoPicker { TOKEN, CHAIN }

/**
 * The token shown first: the one that has defaultTokenAddress on a chain (on defaultChainId when
 * that is given too), else the first token. Addresses compare without case, as EVM addresses are
 * written in mixed case.
 */
internal fun defaultTransferToken(tokens: List<SupportedToken>, configuration: DepositConfiguration): SupportedToken? {
    val tokenAddress = configuration.defaultTokenAddress
    return tokens.firstOrNull { token ->
        token.chains.any { chain ->
            chain.tokenAddress.equals(tokenAddress, ignoreCase = true) &&
                (configuration.defaultChainId == null || chain.chainId == configuration.defaultChainId)
        }
    } ?: tokens.firstOrNull()
}

/**
 * The chain shown first for a token: defaultChainId (of defaultChainType when that is given too),
 * else the first chain of defaultChainType, else the token's first chain. Null when the token has
 * no chains.
 */
internal fun defaultTransferChain(token: SupportedToken, configuration: DepositConfiguration): SupportedChain? {
    val chainType = configuration.defaultChainType
    return token.chains.firstOrNull {
        it.chainId == configuration.defaultChainId && (chainType == null || sameChainType(it.chainType, chainType))
    } ?: token.chains.firstOrNull { chainType != null && sameChainType(it.chainType, chainType) }
        ?: token.chains.firstOrNull()
}

/**
 * Reads a chain type string as a ChainType. The API and the configuration also write the ethereum
 * type as "evm", so "evm" reads as ETHEREUM; any other unknown name gives null.
 */
private fun chainTypeOf(value: String): ChainType? =
    if (value.equals("evm", ignoreCase = true)) ChainType.ETHEREUM else ChainType.fromString(value)

private fun sameChainType(a: String, b: String): Boolean =
    a.equals(b, ignoreCase = true) || (chainTypeOf(a) != null && chainTypeOf(a) == chainTypeOf(b))

/**
 * The wallet that takes deposits on a chain: the first one whose chain type matches the chain's,
 * so every EVM chain shares the ethereum wallet. Null when no wallet has that chain type.
 */
internal fun walletForChain(wallets: List<Wallet>, chain: SupportedChain): Wallet? =
    chainTypeOf(chain.chainType)?.let { wallets.getByChainType(it) }

/**
 * estimatedProcessingTime is in seconds and is shown rounded up: 30 gives "< 1 min", 180 gives
 * "< 3 min", 5400 gives "< 2 hr".
 */
internal fun processingTimeText(seconds: Int): String {
    val minutes = maxOf((seconds + 59) / 60, 1)
    return if (minutes < 60) {
        GartenorStrings.TransferCrypto.ProcessingTime.lessThanMinutes(minutes)
    } else {
        GartenorStrings.TransferCrypto.ProcessingTime.lessThanHours((minutes + 59) / 60)
    }
}

@Composable
fun TransferCryptoView(
    configuration: DepositConfiguration,
    onBack: () -> Unit,
    showBalance: Boolean,
    projectName: String?,
    wallets: List<Wallet>,
    tokens: List<SupportedToken>,
) {
    val theme = LocalGartenorTheme.current
    val isDark = isDark(configuration.theme)
    // Keyed on the preloaded lists, so a preload that lands while the sheet is open replaces
    // what is shown.
    var loadedWallets by remember(wallets) { mutableStateOf(wallets) }
    var loadedTokens by remember(tokens) { mutableStateOf(tokens) }
    var isLoadingWallets by remember(wallets) { mutableStateOf(wallets.isEmpty()) }
    var isLoadingTokens by remember(tokens) { mutableStateOf(tokens.isEmpty()) }
    var picker by remember { mutableStateOf<TransferCryptoPicker?>(null) }

    // The same requests as the preload in DepositView. A failure leaves the list empty, which
    // shows "No address available" or an empty picker instead of an error.
    LaunchedEffect(wallets) {
        if (wallets.isNotEmpty()) return@LaunchedEffect
        try {
            loadedWallets = requestDepositWallets(configuration)
        } catch (_: Exception) {
        }
        isLoadingWallets = false
    }
    LaunchedEffect(tokens) {
        if (tokens.isNotEmpty()) return@LaunchedEffect
        try {
            loadedTokens = APIClient.shared.getSupportedDepositTokens(
                destinationChainType = configuration.destinationChainType?.toString(),
                destinationChainId = configuration.destinationChainId,
                destinationTokenAddress = configuration.destinationTokenAddress,
                publishableKey = configuration.publishableKey,
            ).data
        } catch (_: Exception) {
        }
        isLoadingTokens = false
    }

    // Picking another token resets the chain to that token's default chain.
    var selectedToken by remember(loadedTokens) { mutableStateOf(defaultTransferToken(loadedTokens, configuration)) }
    var selectedChain by remember(selectedToken) {
        mutableStateOf(selectedToken?.let { defaultTransferChain(it, configuration) })
    }
    val wallet = selectedChain?.let { walletForChain(loadedWallets, it) }

    // Polling only asks the API to look for new deposits on the wallet; the statuses come from the
    // query that follows. A failed round keeps the last status and the loop goes on.
    var latestExecution by remember(wallet?.id) { mutableStateOf<AutoSwapResponse?>(null) }
    LaunchedEffect(wallet?.id) {
        val walletId = wallet?.id ?: return@LaunchedEffect
        while (true) {
            try {
                APIClient.shared.pollDirectExecutions(walletId, configuration.publishableKey)
                val executions = APIClient.shared.queryExecutions(
                    externalUserId = configuration.externalUserId,
                    publishableKey = configuration.publishableKey,
                ).data
                latestExecution = executions.filter { it.depositWalletId == walletId }
                    .sortedWith(CreatedAtDescendingComparator())
                    .firstOrNull() ?: latestExecution
            } catch (_: Exception) {
            }
            delay(5_000)
        }
    }

    when (picker) {
        TransferCryptoPicker.TOKEN -> TransferCryptoPickerList(
            title = GartenorStrings.TransferCrypto.selectToken,
            items = loadedTokens,
            iconUrl = { it.getIconUrl() },
            name = { it.symbol },
            isSelected = { it.symbol == selectedToken?.symbol },
            onBack = { picker = null },
            onSelect = { selectedToken = it; picker = null },
        )

        TransferCryptoPicker.CHAIN -> TransferCryptoPickerList(
            title = GartenorStrings.TransferCrypto.selectChain,
            items = selectedToken?.chains.orEmpty(),
            iconUrl = { it.getIconUrl() },
            name = { it.chainName },
            isSelected = { it.chainId == selectedChain?.chainId },
            onBack = { picker = null },
            onSelect = { selectedChain = it; picker = null },
        )

        null -> Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            DepositHeader(
                title = GartenorStrings.TransferCrypto.title,
                modifier = Modifier.padding(top = 8.dp),
                showBack = true,
                showClose = false,
                isDark = isDark,
                onBack = onBack,
                showBalance = showBalance,
                recipientAddress = configuration.recipientAddress,
                destinationChainType = configuration.destinationChainType?.toString(),
                destinationChainId = configuration.destinationChainId,
                destinationTokenAddress = configuration.destinationTokenAddress,
                publishableKey = configuration.publishableKey,
                projectName = projectName,
            )
            Spacer(Modifier.height(8.dp))
            if (isLoadingWallets || isLoadingTokens) {
                TransferCryptoSkeleton(isDark = isDark)
            } else {
                TransferCryptoContent(
                    theme = theme,
                    isDark = isDark,
                    token = selectedToken,
                    chain = selectedChain,
                    wallet = wallet,
                    latestExecution = latestExecution,
                    onPickToken = { picker = TransferCryptoPicker.TOKEN },
                    onPickChain = { picker = TransferCryptoPicker.CHAIN },
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

// Everything below the header once wallets and tokens are loaded, in the skeleton's order.
@Composable
private fun TransferCryptoContent(
    theme: GartenorResolvedTheme,
    isDark: Boolean,
    token: SupportedToken?,
    chain: SupportedChain?,
    wallet: Wallet?,
    latestExecution: AutoSwapResponse?,
    onPickToken: () -> Unit,
    onPickChain: () -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    var copied by remember { mutableStateOf(false) }
    // "Copied!" stands for two seconds, then the button reads "Copy address" again.
    LaunchedEffect(copied) {
        if (copied) {
            delay(2_000)
            copied = false
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        TransferCryptoSelector(
            label = GartenorStrings.TransferCrypto.supportedToken,
            iconUrl = token?.getIconUrl(),
            text = token?.symbol ?: GartenorStrings.TransferCrypto.selectToken,
            theme = theme,
            onClick = onPickToken,
        )
        if (token != null && token.chains.isEmpty()) {
            Text(
                text = GartenorStrings.TransferCrypto.noChainsAvailable,
                color = theme.mutedForeground,
                fontSize = 14.sp,
            )
        } else {
            TransferCryptoSelector(
                label = GartenorStrings.TransferCrypto.supportedChain,
                iconUrl = chain?.getIconUrl(),
                text = chain?.chainName ?: GartenorStrings.TransferCrypto.selectChain,
                theme = theme,
                onClick = onPickChain,
            )
        }

        // Deposit address section
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = GartenorStrings.TransferCrypto.depositAddress,
                color = theme.cardLabelColor,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(12.dp))
            if (wallet == null) {
                Text(
                    text = GartenorStrings.TransferCrypto.noAddressAvailable,
                    color = theme.mutedForeground,
                    fontSize = 14.sp,
                )
            } else {
                QRCodeView(value = wallet.address, chainIconUrl = chain?.getIconUrl(), isDark = isDark)
                Spacer(Modifier.height(8.dp))
                Text(
                    text = wallet.address,
                    color = theme.foreground,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(theme.buttonRadius))
                        .background(theme.buttonBackgroundColor)
                        .border(theme.buttonBorderWidth, theme.buttonBorderColor, RoundedCornerShape(theme.buttonRadius))
                        .clickable {
                            clipboard.setText(AnnotatedString(wallet.address))
                            copied = true
                        }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(
                        imageVector = if (copied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = theme.foreground,
                    )
                    Text(
                        text = if (copied) GartenorStrings.TransferCrypto.copied else GartenorStrings.TransferCrypto.copyAddress,
                        color = theme.foreground,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }

        // Transaction info of the chosen chain
        if (chain != null) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TransferCryptoInfoRow(
                    GartenorStrings.TransferCrypto.PriceImpact.label,
                    String.format(Locale.US, "%.2f%%", chain.estimatedPriceImpactPercent),
                    theme,
                )
                TransferCryptoInfoRow(
                    GartenorStrings.TransferCrypto.Slippage.label,
                    String.format(Locale.US, "%.2f%%", chain.maxSlippagePercent),
                    theme,
                )
                chain.estimatedProcessingTime?.let {
                    TransferCryptoInfoRow(GartenorStrings.TransferCrypto.ProcessingTime.label, processingTimeText(it), theme)
                }
                Text(
                    text = String.format(Locale.US, "$%.2f ", chain.minimumDepositAmountUsd) +
                        GartenorStrings.TransferCrypto.MinDeposit.label,
                    color = theme.mutedForeground,
                    fontSize = 12.sp,
                )
            }
        }

        // Order status: the newest execution on the shown wallet
        if (latestExecution != null) {
            val statusColor = executionStatusColor(latestExecution.status, theme)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(statusColor.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(statusColor))
                }
                Text(
                    text = executionStatusLabel(latestExecution.status),
                    color = statusColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.weight(1f))
                latestExecution.sourceAmountUsd?.toDoubleOrNull()?.let {
                    Text(String.format(Locale.US, "$%.2f", it), color = theme.mutedForeground, fontSize = 14.sp)
                }
            }
        }
    }
}

@Composable
private fun TransferCryptoSelector(
    label: String,
    iconUrl: String?,
    text: String,
    theme: GartenorResolvedTheme,
    onClick: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = label, color = theme.cardLabelColor, fontSize = 13.sp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(theme.cardRadius))
                .background(theme.card)
                .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            TransferCryptoIcon(iconUrl, 28.dp)
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = theme.cardTitleColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = theme.cardActionColor,
            )
        }
    }
}

// A label on the left, its value on the right.
@Composable
private fun TransferCryptoInfoRow(label: String, value: String, theme: GartenorResolvedTheme) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.weight(1f), color = theme.cardRowLeftLabel, fontSize = 13.sp)
        Text(text = value, color = theme.cardRowRightLabel, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

// One list of tokens or chains under its own header; the back arrow returns without a change.
@Composable
private fun <T> TransferCryptoPickerList(
    title: String,
    items: List<T>,
    iconUrl: (T) -> String,
    name: (T) -> String,
    isSelected: (T) -> Boolean,
    onBack: () -> Unit,
    onSelect: (T) -> Unit,
) {
    val theme = LocalGartenorTheme.current
    Column(modifier = Modifier.fillMaxWidth()) {
        DepositHeader(
            title = title,
            modifier = Modifier.padding(top = 8.dp),
            showBack = true,
            showClose = false,
            onBack = onBack,
        )
        LazyColumn {
            items(items) { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(item) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    TransferCryptoIcon(iconUrl(item), 32.dp)
                    Text(
                        text = name(item),
                        modifier = Modifier.weight(1f),
                        color = theme.cardTitleColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    if (isSelected(item)) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = theme.primary,
                        )
                    }
                }
            }
        }
    }
}

// A round icon loaded by Coil; a null URL keeps the space empty.
@Composable
private fun TransferCryptoIcon(url: String?, size: Dp) {
    if (url == null) {
        Spacer(Modifier.size(size))
        return
    }
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(url)
            .crossfade(true)
            .build(),
        contentDescription = null,
        modifier = Modifier
            .size(size)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}
