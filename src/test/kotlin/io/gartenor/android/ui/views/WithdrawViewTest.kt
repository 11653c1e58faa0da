/*
 * Tests the withdraw modal under Robolectric against a MockWebServer whose dispatcher, api, plays
 * the SDK's API. It serves a 25 USDC balance on Base, USDC on Arbitrum as the destination, an
 * address check governed by recipientValid, and an intent wallet whose execution appears only
 * after the app's withdraw callback has run. Each flow opens the modal through beginWithdraw,
 * waits for the balance and destination, enters an amount and taps Withdraw. The callback's
 * arguments land in sent, and the outcome lands in successes or errors. A last test checks the
 * pure amount rules directly.
 */
package io.gartenor.android.ui.views

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.gartenor.android.GartenorSDK
import io.gartenor.android.WithdrawConfiguration
import io.gartenor.android.WithdrawErrorData
import io.gartenor.android.WithdrawSuccessData
import io.gartenor.android.WithdrawTransactionInfo
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.ChainType
import io.gartenor.android.launchers.GartenorWithdrawActivity
import io.gartenor.android.launchers.beginWithdraw
import org.robolectric.Shadows.shadowOf
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WithdrawViewTest {
    /**
     * An empty rule is used because the modal runs in its own launched activity.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val server = MockWebServer()
    /**
     * Decides the verify endpoint's answer; false makes the modal refuse the recipient.
     */
    private var recipientValid = true
    /**
     * Every call into the app's withdraw callback is recorded here.
     */
    private val sent = mutableListOf<WithdrawTransactionInfo>()
    private val successes = mutableListOf<WithdrawSuccessData>()
    private val errors = mutableListOf<WithdrawErrorData>()

    /** The API as the withdraw modal sees it: 25 USDC on Base, USDC on Arbitrum as destination. */
    private val api = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val body = when (request.requestUrl!!.encodedPath) {
                "/v1/public/tokens/token" -> """{"symbol":"USDC","decimals":6}"""
                "/v1/public/addresses/balance" -> """{"address":"0xsender","chain_type":"ethereum","chain_id":"8453",
                    "token_address":"0xusdc","balance":{"amount":"25000000","amount_usd":"25.00","exchange_rate":"1",
                    "is_eligible":true,"token":{"symbol":"USDC","name":"USD Coin","icon_url":"","icon_urls":[],
                    "token_address":"0xusdc","chain_id":"8453","chain_name":"Base","chain_type":"ethereum","decimals":6,
                    "minimum_deposit_amount_usd":1.0,"chain_icon_url":"","chain_icon_urls":[]}}}"""
                "/v1/public/tokens/supported_destination_tokens" -> """{"data":[{"symbol":"USDC","name":"USD Coin",
                    "icon_url":"","chains":[{"chain_id":"42161","chain_type":"ethereum","chain_name":"Arbitrum",
                    "icon_url":"","token_address":"0xarb"}]}]}"""
                "/v1/public/addresses/verify" -> """{"valid":$recipientValid}"""
                "/v1/public/deposit_addresses" -> """{"data":[{"id":"w1","chain_type":"ethereum","address":"0xintent",
                    "destination_chain_type":"ethereum","destination_chain_id":"42161","destination_token_address":"0xarb",
                    "recipient_address":"0xrecipient","is_primary":true}]}"""
                // An execution of the intent wallet exists once the app has sent the funds.
                "/v1/public/direct_executions/query" -> if (sent.isEmpty()) """{"data":[]}""" else
                    """{"data":[{"id":"e1","deposit_wallet_id":"w1","transaction_hash":"0xhash","status":"succeeded"}]}"""
                else -> return MockResponse().setResponseCode(404)
            }
            // Each answer is marked as JSON.
            return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
        }
    }

    @Before
    fun setUp() {
        server.dispatcher = api
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
    }

    @After
    fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
    }

    /**
     * The source is USDC (0xusdc) on Base 8453, held by 0xsender and paid to 0xrecipient; only the
     * callback varies between tests.
     */
    private fun configuration(withdraw: suspend (WithdrawTransactionInfo) -> Unit) = WithdrawConfiguration(
        externalUserId = "user_1", publishableKey = "pk_test", senderAddress = "0xsender",
        sourceChainType = ChainType.ETHEREUM, sourceChainId = "8453", sourceTokenAddress = "0xusdc",
        recipientAddress = "0xrecipient", withdraw = withdraw,
    )

    /** Opens the withdraw modal as an app does: beginWithdraw, then the activity its intent names. */
    private fun openWithdraw(configuration: WithdrawConfiguration) {
        // Robolectric records the activity that beginWithdraw starts rather than running it. So
        // the test takes that intent from the shadow and launches it through ActivityScenario.
        val context = ApplicationProvider.getApplicationContext<Application>()
        beginWithdraw(context, configuration, onSuccess = { successes += it }, onError = { errors += it })
        ActivityScenario.launch<GartenorWithdrawActivity>(shadowOf(context).nextStartedActivity)
    }

    /** Opens the modal, waits for the balance and the destination, types the amount and taps Withdraw. */
    private fun withdraw(amount: String, withdraw: suspend (WithdrawTransactionInfo) -> Unit) {
        openWithdraw(configuration(withdraw))
        // Waits until both the balance (25000000 base units at 6 decimals, $25.00) and the
        // Arbitrum destination have loaded.
        rule.waitUntil(5000) {
            rule.onAllNodes(hasText("Balance: 25 USDC ($25.00)")).fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodes(hasText("Arbitrum")).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Amount").performTextInput(amount)
        rule.onNodeWithText("Withdraw").performScrollTo().performClick()
    }

    @Test
    fun withdrawsThroughTheAppsCallbackAndReportsTheExecution() {
        // 1.5 USDC at 6 decimals is 1500000 base units, sent to the intent wallet 0xintent bound
        // for chain 42161. Once sent holds the call, the query returns execution e1, which the
        // success data carries.
        withdraw("1.5") { sent += it }
        rule.waitUntil(5000) { successes.isNotEmpty() }

        val info = sent.single()
        assertEquals("1500000", info.amountBaseUnit)
        assertEquals("0xintent", info.withdrawIntentAddress)
        assertEquals("42161", info.destinationChainId)
        assertEquals("0xrecipient", info.recipientAddress)
        assertEquals("e1", successes.single().transaction?.id)
        rule.onNodeWithText("Withdrawal complete").assertExists()
        assertTrue(errors.isEmpty())
    }

    @Test
    fun refusedRecipientSendsNothing() {
        // With the recipient refused, the modal reports INVALID_RECIPIENT and never calls the
        // callback.
        recipientValid = false
        withdraw("1") { sent += it }
        rule.waitUntil(5000) { errors.isNotEmpty() }

        assertEquals("INVALID_RECIPIENT", errors.single().code)
        rule.onNodeWithText("Invalid recipient address").assertExists()
        assertTrue(sent.isEmpty())
    }

    @Test
    fun failingWithdrawCallbackReturnsToTheForm() {
        // An exception from the callback is reported as WITHDRAW_FAILED, and its message is shown
        // on the form.
        withdraw("1") { throw IllegalStateException("wallet locked") }
        rule.waitUntil(5000) { errors.isNotEmpty() }

        assertEquals("WITHDRAW_FAILED", errors.single().code)
        rule.onNodeWithText("wallet locked").assertExists()
        assertTrue(successes.isEmpty())
    }

    @Test
    fun amountRules() {
        // 1.5 times 10^6 is 1500000, and 25000000 divided by 10^6 is 25.
        assertEquals("1500000", toBaseUnits("1.5", 6))
        assertEquals("25", fromBaseUnits("25000000", 6))
        // Seven decimal places exceed the token's six, so there is no whole number of base units.
        assertNull(toBaseUnits("0.0000001", 6))
        // An amount equal to the balance is allowed; above it, or with no balance known, the
        // amount is insufficient.
        assertNull(withdrawAmountError("25", "25", 6))
        assertEquals("Insufficient balance", withdrawAmountError("25.01", "25", 6))
        assertEquals("Insufficient balance", withdrawAmountError("1", null, 6))
        // Zero, and an amount too fine for six decimals, are both invalid.
        assertEquals("Enter a valid amount", withdrawAmountError("0", "25", 6))
        assertEquals("Enter a valid amount", withdrawAmountError("0.0000001", "25", 6))
    }
}
