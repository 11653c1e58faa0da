/*
 * Holds the fixed English text of the UI as compile-time constants, grouped by screen in nested
 * objects, so callers reach each one by its qualified path, such as
 * GartenorStrings.ConnectExchange.MFA.title. Text that needs runtime values is a function that
 * interpolates its arguments into a template and returns a new String. Nothing here holds state or
 * depends on call order. Every value is English only, with no pluralization or locale handling.
 */
package io.gartenor.android.ui

/**
 * Centralized string constants for the Gartenor SDK UI.
 *
 * Parameterized strings are provided as functions on the nested objects.
 */
object GartenorStrings {

    // ==================== Deposit Modal ====================

    object DepositModal {
        /**
         * Kotlin inlines a const val into each place that reads it, so code compiled against an
         * older copy keeps the old text until it is rebuilt.
         */
        const val title = "Deposit Crypto"
        const val quotes = "Quotes"

        /**
         * This object is separate from the top-level TransferCrypto object further down, even
         * though both have the same title text, so editing one never changes the other.
         */
        object TransferCrypto {
            const val title = "Transfer Crypto"
            /**
             * The bullet is a non-ASCII character, so the source must stay UTF-8 encoded.
             */
            const val subtitle = "No limit • Instant"
        }

        object DepositWithCard {
            const val title = "Deposit with Card"
            /**
             * A dollar sign followed by a digit is not a string template, because identifiers
             * cannot start with a digit, so "$50,000" stays literal. A letter placed right after
             * the dollar sign would turn it into a template reference.
             */
            const val subtitle = "$50,000 limit • 2 min"
        }

        object DepositTracker {
            const val title = "Deposit Tracker"
            const val subtitle = "Track your deposit progress"
        }

        // Labels of the two tabs of the TABS menu display.
        object Tabs {
            const val crypto = "Crypto"
            const val cash = "Cash"
        }
    }

    // ==================== Transfer Crypto ====================

    object TransferCrypto {
        /**
         * Callers must qualify this object as GartenorStrings.TransferCrypto to tell it apart from
         * DepositModal.TransferCrypto.
         */
        const val title = "Transfer Crypto"
        const val depositAddress = "Your deposit address"
        const val copyAddress = "Copy address"
        const val copied = "Copied!"
        const val loading = "Loading..."
        const val loadingQRCode = "Loading QR Code..."
        const val noAddressAvailable = "No address available"
        const val noChainsAvailable = "No chains available for this token"
        const val supportedToken = "Supported token"
        const val supportedChain = "Supported chain"
        const val needHelp = "Need help?"
        const val contactSupport = "Contact support"
        const val termsApply = "Terms apply"

        const val selectToken = "Select Token"
        const val selectChain = "Select Chain"

        // Transaction info
        object PriceImpact {
            const val label = "Price impact"
            const val tooltip = "Price impact reflects the difference between the expected price and the final execution price, influenced by trade size and available liquidity."
        }
        object Slippage {
            const val label = "Max slippage"
            const val auto = "Auto"
            const val tooltip = "Slippage represents price changes that can occur while a transaction is being processed."
        }
        object ProcessingTime {
            const val label = "Processing time"
            /**
             * The number is inserted as it is, with no range check or plural form, so
             * lessThanMinutes(5) gives "< 5 min" and lessThanMinutes(1) gives "< 1 min".
             */
            fun lessThanMinutes(minutes: Int) = "< $minutes min"
            /**
             * Works the same way as lessThanMinutes, for example lessThanHours(2) gives "< 2 hr".
             */
            fun lessThanHours(hours: Int) = "< $hours hr"
        }
        object MinDeposit {
            const val label = "min"
            const val tooltip = "The minimum amount you can deposit on the selected network."
        }
    }

    // ==================== Buy With Card ====================

    object BuyWithCard {
        const val canCloseModal = "You can close this modal."
        const val youUse = "You use"
        const val youBuy = "You buy"
        const val youReceive = "You receive"
        /**
         * The provider name is inserted verbatim, so any casing or formatting must be applied by
         * the caller.
         */
        fun completeTransaction(provider: String) = "Complete transaction with $provider"
    }

    // ==================== Pay with Cash App ====================

    object PayWithCashApp {
        /**
         * menuTitle and title hold the same text but are separate constants, so the menu entry and
         * the screen header can differ later.
         */
        const val menuTitle = "Pay with Cash App"
        const val menuSubtitle = "Deposit via Cash App"
        const val title = "Pay with Cash App"
        const val amountLabel = "Amount (USD)"
        /**
         * As with the card limit, "$5" is literal text, not a template.
         */
        const val minimumAmount = "$5 minimum"
        const val continueButton = "Continue"
        const val openCashApp = "Open Cash App"
        const val waitingForPayment = "Waiting for payment"
        /**
         * The embedded \n breaks the text into two lines, so the view showing it must allow more
         * than one line.
         */
        const val waitingDescription = "Complete the payment in Cash App.\nThis page will update automatically."
        const val paymentProcessing = "Payment processing"
        const val paymentProcessingDescription = "Your Cash App payment is being confirmed..."
        const val paymentReceived = "Payment received"
        const val paymentReceivedDescription = "Converting to your destination token..."
        const val depositComplete = "Deposit complete"
        const val depositCompleteDescription = "Your USDC has been delivered and the auto-swap has started."
        const val sessionExpired = "Session expired"
        const val sessionExpiredDescription = "Your session has expired.\nStart a new session to continue."
        const val newSession = "New Cash App session"
        const val done = "Done"
        const val processing = "Processing payment..."
        const val processingDescription = "Payment detected. USDC is being delivered to your wallet."
        const val failed = "Payment failed"
        const val failedDescription = "Something went wrong. Please try again."
        const val tryAgain = "Try Again"
        /**
         * The time is taken as a ready-formatted string, so this function does no duration
         * formatting itself.
         */
        fun expiresIn(time: String) = "Expires in $time"
    }

    // ==================== Connect Exchange ====================

    object ConnectExchange {
        const val title = "Connect Exchange"
        const val subtitle = "No limit • 2 min"
        const val selectExchange = "Select an exchange"
        const val comingSoon = "Coming Soon"
        const val continueButton = "Continue"
        const val depositFromExchange = "Deposit from exchange"
        const val connectingDesc = "Complete authorization in the browser"
        /**
         * For example, connecting("Example") returns "Connecting to Example...".
         */
        fun connecting(exchange: String) = "Connecting to $exchange..."

        // Disclosure
        object Disclosure {
            /**
             * Both parameters are Strings, so the compiler cannot catch swapped positional
             * arguments; appName comes first and exchange second.
             */
            fun message(appName: String, exchange: String) =
                "$appName will securely connect to your $exchange account."
            const val credentialsNotStored = "Your credentials are never stored"
            fun credentialsNotStoredDesc(appName: String, exchange: String) =
                "All data is encrypted between $appName and $exchange."
            const val mfaRequired = "2FA always required"
            const val mfaRequiredDesc = "Transfers cannot be made without your approval first."
        }

        // Connected state
        object Connected {
            /**
             * Inside title and subtitle, the exchange parameter shadows the exchange constant
             * below, so "$exchange" inserts the argument and not the word "Exchange".
             */
            fun title(exchange: String) = "Connected to $exchange"
            fun subtitle(exchange: String) = "Your $exchange account is linked and ready to use."
            const val exchange = "Exchange"
            const val status = "Status"
            const val statusConnected = "Connected"
            const val continueToDeposit = "Continue"
            const val continueToPay = "Continue to Pay"
            const val flowSource = "Source"
            const val flowTransfer = "Transfer"
            const val flowDirect = "Direct"
            const val flowDestination = "Destination"
            const val secureNote = "All transfers are secured with two-factor authentication and encrypted end-to-end."
        }

        // Holdings
        object Holdings {
            const val title = "Select asset"
            const val depositFromExchange = "Deposit from Exchange"
            const val disconnect = "Disconnect"
            /**
             * This has the same text as disconnect but is kept separate so the confirm button can
             * be worded on its own.
             */
            const val disconnectConfirm = "Disconnect"
            const val disconnectCancel = "Cancel"
            fun disconnectTitle(exchange: String) = "Disconnect from $exchange?"
            fun disconnectMessage(exchange: String) = "You will need to reconnect to deposit from $exchange again."
        }

        // Transfer
        object Transfer {
            const val source = "Source"
            const val destination = "Destination"
            const val estimatedTime = "Estimated time"
            /**
             * Unlike the ProcessingTime functions, this estimate is fixed text with no parameter.
             */
            const val estimatedTimeLessThanMin = "< 1 min"
            const val youSend = "You send"
            const val youReceive = "You receive"
            const val transactionBreakdown = "Transaction breakdown"
            const val networkFee = "Network fee"
            const val confirmOrder = "Confirm Order"
            const val termsNotice = "By clicking on Confirm Order, you agree to our terms."
            const val review = "Review"
            const val enterAmount = "Enter Amount"
            const val insufficientBalance = "Insufficient balance"
            const val reviewButton = "Review"
        }

        // MFA
        object MFA {
            fun title(exchange: String) = "Enter your $exchange 2FA code"
            /**
             * Joining two literals with + is still a constant expression, so this can be a const
             * val. The first part ends with a space so that the sentences join correctly.
             */
            const val description = "Enter your two factor authentication code. " +
                    "This code could be in your authenticator app, email, trading pin, or SMS."
            const val invalidCode = "Invalid 2FA code. Please try again."
            const val continueButton = "Continue"
        }

        // Success
        object Success {
            const val title = "Transfer Complete"
            const val description = "Your transfer has been submitted successfully."
            const val done = "Done"
            const val processingTitle = "Transfer initiated"
            /**
             * For example, processingSubtitle("Example") returns "Waiting for deposit from
             * Example".
             */
            fun processingSubtitle(exchange: String) = "Waiting for deposit from $exchange"
        }

        // Error
        object Error {
            const val title = "Transfer Failed"
            /**
             * This has the same text as PayWithCashApp.tryAgain but is a separate constant.
             */
            const val tryAgain = "Try Again"
        }
    }

    // ==================== Withdraw ====================

    object Withdraw {
        const val from = "From"
        const val token = "Token"
        const val chain = "Chain"
        const val selectToken = "Select Token"
        const val selectChain = "Select Chain"
        const val amount = "Amount"
        const val recipient = "Recipient address"
        const val withdrawButton = "Withdraw"
        const val invalidAmount = "Enter a valid amount"
        const val insufficientBalance = "Insufficient balance"
        const val invalidRecipient = "Invalid recipient address"
        const val recipientSanctioned = "This recipient cannot receive funds"
        const val failed = "Withdrawal failed"
        const val confirming = "Confirming withdrawal"
        const val confirmingDescription = "Sending the funds. This page will update automatically."
        const val processing = "Withdrawal processing"
        const val complete = "Withdrawal complete"
        const val to = "To"
        const val transaction = "Transaction"
        const val done = "Done"

        /**
         * For example, balance("25", "USDC", "25.00") returns "Balance: 25 USDC ($25.00)"; a null
         * USD amount leaves the bracket out.
         */
        fun balance(amount: String, symbol: String, usd: String?) =
            "Balance: $amount $symbol" + (usd?.let { " ($$it)" } ?: "")

        /**
         * The fee is inserted as given, so the caller formats it.
         */
        fun hypercoreActivationFee(fee: String) = "The amount must exceed the HyperCore activation fee of $$fee"
    }
}
