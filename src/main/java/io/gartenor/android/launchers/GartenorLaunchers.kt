/*
 * Two entry points open the deposit and withdraw screens. Each one first rejects a blank user id
 * or publishable key by calling the error callback and returning without launching. Otherwise it
 * stores the configuration and callbacks as one payload in the launch registry under a new token.
 * Only that token string goes into the Intent extra, so the lambdas and configuration never have
 * to fit into an Intent. The started activity must read the same extra key to find its payload.
 */
package io.gartenor.android.launchers

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.DepositErrorData
import io.gartenor.android.DepositMenuDisplay
import io.gartenor.android.DepositSuccessData
import io.gartenor.android.GartenorTheme
import io.gartenor.android.WithdrawCallbacks
import io.gartenor.android.WithdrawConfiguration
import io.gartenor.android.WithdrawErrorData
import io.gartenor.android.WithdrawSuccessData
import io.gartenor.android.api.ChainType
import io.gartenor.android.ui.GartenorAppearance

/**
 * Lets Java callers leave out trailing parameters that have defaults, as Kotlin callers can.
 */
@JvmOverloads
fun beginDeposit(
    context: Context,
    externalUserId: String,
    publishableKey: String,
    modalTitle: String = "Deposit Crypto",
    theme: GartenorTheme = GartenorTheme.DARK,
    hideDepositTracker: Boolean = false,
    recipientAddress: String? = null,
    destinationChainType: ChainType? = null,
    destinationChainId: String? = null,
    destinationTokenAddress: String? = null,
    destinationTokenSymbol: String? = null,
    defaultChainType: String? = null,
    defaultChainId: String? = null,
    defaultTokenAddress: String? = null,
    showBalance: Boolean = true,
    appearance: GartenorAppearance? = null,
    prefilledEmail: String? = null,
    enableConnectExchange: Boolean = false,
    enablePayWithCashApp: Boolean = false,
    depositMenuDisplay: DepositMenuDisplay = DepositMenuDisplay.STACKED,
    onDepositSuccess: ((DepositSuccessData) -> Unit)? = null,
    onDepositError: ((DepositErrorData) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // isBlank also rejects whitespace-only input such as "  ". If onDepositError is null, the call
    // just returns and no screen appears.
    if (externalUserId.isBlank()) {
        onDepositError?.invoke(DepositErrorData(IllegalArgumentException("externalUserId must not be empty"), "externalUserId must not be empty"))
        return
    }
    if (publishableKey.isBlank()) {
        onDepositError?.invoke(DepositErrorData(IllegalArgumentException("publishableKey must not be empty"), "publishableKey must not be empty"))
        return
    }

    // The destination, default and enable arguments keep their names in the configuration.
    val config = DepositConfiguration(
        externalUserId = externalUserId,
        publishableKey = publishableKey,
        modalTitle = modalTitle,
        destinationTokenSymbol = destinationTokenSymbol,
        recipientAddress = recipientAddress,
        destinationChainType = destinationChainType,
        destinationChainId = destinationChainId,
        destinationTokenAddress = destinationTokenAddress,
        hideDepositTracker = hideDepositTracker,
        theme = theme,
        defaultChainType = defaultChainType,
        defaultChainId = defaultChainId,
        defaultTokenAddress = defaultTokenAddress,
        showBalance = showBalance,
        enablePayWithCashApp = enablePayWithCashApp,
        enableConnectExchange = enableConnectExchange,
        depositMenuDisplay = depositMenuDisplay,
        prefilledEmail = prefilledEmail,
        appearance = appearance,
    )

    val callbacks = DepositCallbacks(
        onDepositSuccess = onDepositSuccess,
        onDepositError = onDepositError,
        onDismiss = onDismiss,
    )

    // The activity looks up its configuration and callbacks in the registry by this token.
    val token = "deposit-${System.nanoTime()}"
    // The payload is stored before startActivity so that it is already in the registry when the
    // activity looks up the token.
    GartenorLaunchRegistry.putDeposit(token, DepositLaunchPayload(config, callbacks))

    val intent = Intent(context, GartenorDepositActivity::class.java).apply {
        putExtra(GartenorDepositActivity.EXTRA_LAUNCH_TOKEN, token)
        // A context that is not an Activity, such as an application context, has no task to start
        // into, so the launch asks for a new one.
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    context.startActivity(intent)
}

fun beginWithdraw(
    context: Context,
    configuration: WithdrawConfiguration,
    onSuccess: ((WithdrawSuccessData) -> Unit)? = null,
    onError: ((WithdrawErrorData) -> Unit)? = null,
    onClose: (() -> Unit)? = null,
) {
    // Unlike deposit errors, withdraw errors also carry a code such as MISSING_EXTERNAL_USER_ID,
    // so callers can branch on it instead of parsing the message.
    if (configuration.externalUserId.isBlank()) {
        onError?.invoke(
            WithdrawErrorData("externalUserId must not be empty", "MISSING_EXTERNAL_USER_ID", IllegalArgumentException("externalUserId must not be empty")),
        )
        return
    }
    if (configuration.publishableKey.isBlank()) {
        onError?.invoke(
            WithdrawErrorData("publishableKey must not be empty", "MISSING_PUBLISHABLE_KEY", IllegalArgumentException("publishableKey must not be empty")),
        )
        return
    }

    val callbacks = WithdrawCallbacks(
        onSuccess = onSuccess,
        onError = onError,
        onClose = onClose,
    )

    // The activity looks up its configuration and callbacks in the registry by this token.
    val token = "withdraw-${System.nanoTime()}"
    // As with deposit, the registry entry must exist before the activity starts and reads this
    // token.
    GartenorLaunchRegistry.putWithdraw(token, WithdrawLaunchPayload(configuration, callbacks))

    val intent = Intent(context, GartenorWithdrawActivity::class.java).apply {
        putExtra(GartenorWithdrawActivity.EXTRA_LAUNCH_TOKEN, token)
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    context.startActivity(intent)
}
