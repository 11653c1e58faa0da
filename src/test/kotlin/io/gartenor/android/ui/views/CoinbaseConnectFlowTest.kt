/*
 * Runs the whole connect-exchange flow through the real deposit sheet against a MockWebServer that
 * answers each exact path. Two volatile flags drive the stub between states. The test sets
 * authorized after it sees the browser intent, which moves the OAuth poll from pending to
 * authorized. The dispatcher sets confirmed once a confirm request carries the right code, and
 * only after that does the executions query return an execution. The token store is cleared before
 * and after, so the flow always starts unconnected.
 */
package io.gartenor.android.ui.views

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import io.gartenor.android.DepositSuccessData
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.Exchange
import io.gartenor.android.api.IntegrationTokenStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.gartenor.android.launchers.openDepositOption
import io.gartenor.android.launchers.beginDeposit

/** Connect the exchange in the browser, pick a holding, send it with a 2FA code. */
@RunWith(RobolectricTestRunner::class)
class CoinbaseConnectFlowTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()
    /**
     * Collects every success callback, so the test can check that exactly one deposit was
     * reported.
     */
    private val successes = mutableListOf<DepositSuccessData>()
    /**
     * Written by the dispatcher on the server thread and read on later dispatches. Volatile makes
     * that write visible to them.
     */
    @Volatile private var confirmed = false
    // Set once the test has seen the browser intent: the user authorizes there.
    @Volatile private var authorized = false

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                // Paths are matched exactly, so a request with a query string gets 404. The
                // confirm branch sets confirmed only when the body carries 123456.
                return MockResponse().setBody(when (request.path) {
                    "/v1/public/integrations/oauth/exchanges" ->
                        """{"data":[{"service_provider":"coinbase","service_provider_display_name":"Coinbase","enabled":true}]}"""
                    "/v1/public/deposit_addresses" -> """{"data":[{"id":"w1","chain_type":"ethereum","address":"0xdeposit",""" +
                        """"destination_chain_type":"ethereum","destination_chain_id":"8453","destination_token_address":"0x833589",""" +
                        """"recipient_address":"0xme","is_primary":true}]}"""
                    "/v1/public/tokens/supported_deposit_tokens" -> """{"data":[{"symbol":"USDC","name":"USD Coin","icon_url":"",""" +
                        """"is_newly_added":false,"chains":[{"chain_id":"8453","chain_name":"Base","chain_type":"ethereum","icon_url":"",""" +
                        """"token_address":"0x833589","estimated_price_impact_percent":0.0,"max_slippage_percent":0.5,""" +
                        """"estimated_processing_time":60,"minimum_deposit_amount_usd":5.0}]}]}"""
                    "/v1/public/integrations/oauth/coinbase/start" ->
                        """{"url":"${server.url("/authorize")}","state":"st_1"}"""
                    "/v1/public/integrations/oauth/authenticate" ->
                        if (authorized) """{"status":"authorized","access_token":"tok_1"}""" else """{"status":"pending"}"""
                    "/v1/public/integrations/holdings" -> """{"data":[{"id":"h1","name":"USD Coin",""" +
                        """"currency":"USDC","amount":"100","amount_usd":"100"}]}"""
                    "/v1/public/integrations/transfers/default_token" ->
                        """{"source_network":"base","source_chain_type":"ethereum"}"""
                    "/v1/public/integrations/transfers" -> """{"id":"tr_1","status":"pending","amount":"25",""" +
                        """"currency":"USDC","estimated_network_fee":{"amount":"0.01","currency":"USDC"}}"""
                    "/v1/public/integrations/transfers/tr_1/confirm" ->
                        if ("123456" in body) """{"id":"tr_1","status":"completed"}""".also { confirmed = true }
                        else """{"status":"mfa_required"}"""
                    "/v1/public/direct_executions/query" -> if (!confirmed) """{"data":[]}""" else
                        """{"data":[{"id":"ex_1","status":"succeeded","transaction_hash":"0xabc",""" +
                            """"source_chain_type":"ethereum","source_chain_id":"8453","source_amount_usd":"25"}]}"""
                    else -> return MockResponse().setResponseCode(404)
                })
            }
        }
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
        // The store must be initialized with a context before getShared is used. Removing
        // "coinbase" makes the flow start with no kept token.
        IntegrationTokenStore.init(ApplicationProvider.getApplicationContext())
        IntegrationTokenStore.getShared().remove("coinbase")
    }

    @After fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
        // Removes the token that the flow saved, so it does not leak into other tests.
        IntegrationTokenStore.getShared().remove("coinbase")
    }

    private fun openSheet() = rule.openDepositOption("Connect Exchange") {
        // enableConnectExchange must be on for the "Connect Exchange" option to be offered.
        beginDeposit(it, "user_1", "pk_test", enableConnectExchange = true, onDepositSuccess = { data -> successes += data })
    }

    private fun waitFor(text: String) = rule.waitUntil(timeoutMillis = 5000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun connectsAndTransfersAHoldingWithA2faCode() {
        openSheet()
        waitFor("Coinbase")
        rule.onNodeWithText("Coinbase").performClick()
        rule.onNodeWithText("Continue").performClick()
        waitFor("Connecting to Coinbase...")
        // The flow opens the start URL with a VIEW intent from the test activity, which
        // Robolectric records instead of launching a browser.
        val browser = shadowOf(rule.activity).nextStartedActivity
        // Comparing a pair checks the action and the URL in one assertion.
        assertEquals(Intent.ACTION_VIEW to server.url("/authorize").toString(), browser.action to browser.dataString)
        // The next authenticate poll now answers authorized with tok_1.
        authorized = true
        waitFor("Connected to Coinbase")
        // Once connected, the flow saves the access token under the exchange id.
        assertEquals("tok_1", IntegrationTokenStore.getShared().get("coinbase")?.accessToken)
        rule.onNodeWithText("Continue").performClick()
        waitFor("USD Coin")
        rule.onNodeWithText("USD Coin").performClick()
        waitFor("Enter Amount")
        // 25 matches the amount the transfers stub answers with.
        rule.onNode(hasSetTextAction()).performTextInput("25")
        rule.onNodeWithText("Review").performClick()
        waitFor("Confirm Order")
        // The deposit address from the stub is shown on the confirm screen.
        rule.onNodeWithText("0xdeposit").assertExists()
        rule.onNodeWithText("Confirm Order").performClick()
        waitFor("Enter your Coinbase 2FA code")
        // 123456 is the code the confirm stub accepts. Any other code gets mfa_required.
        rule.onNode(hasSetTextAction()).performTextInput("123456")
        rule.onNodeWithText("Continue").performClick()
        waitFor("Transfer Complete")
        // The success data is built from the execution: hash 0xabc, chain type, chain id and USD
        // amount 25.
        assertEquals(listOf(DepositSuccessData("0xabc", "ethereum", "8453", "25")), successes)
    }
}
