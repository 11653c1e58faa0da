/*
 * Drives the card-purchase flow through the real deposit sheet against a MockWebServer whose
 * dispatcher answers by request path. The mutable fields are shared between the dispatcher thread
 * and the test: the test flips paid to make a new execution appear, and the dispatcher stores the
 * session request body for later checks. The last two tests call fetchOnrampQuotes and
 * applyQuotesSuccess directly. They check the amount limits and the rules for picking a quote,
 * without opening any UI.
 */
package io.gartenor.android.ui.views

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.ChainType
import io.gartenor.android.api.DefaultTokenChain
import io.gartenor.android.api.DefaultTokenMetadata
import io.gartenor.android.api.DefaultTokenResponse
import io.gartenor.android.api.FiatCurrency
import io.gartenor.android.api.OnrampQuote
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import org.robolectric.shadows.ShadowDialog
import io.gartenor.android.launchers.openDepositOption
import io.gartenor.android.launchers.beginDeposit

@RunWith(RobolectricTestRunner::class)
class BuyWithCardTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()
    /**
     * Once true, the executions query also returns a fresh pending execution, which stands for the
     * payment having gone through.
     */
    private var paid = false
    /**
     * Holds the last body posted to the sessions endpoint, so the test can check what the UI sent.
     */
    private var sessionBody = ""
    /**
     * Written by onDepositSuccess. A non-null value is what the test waits for after payment.
     */
    private var successHash: String? = null

    /**
     * Builds a quote in memory for the selection test. Only the provider, its display name and the
     * destination amount vary.
     */
    private fun quote(provider: String, name: String, amount: Double, currency: String = "usd") = OnrampQuote(
        transactionType = "BUY", sourceAmount = 50.0, sourceCurrency = currency, countryCode = "us",
        destinationAmount = amount, destinationCurrency = "usdc", destinationNetwork = "base",
        serviceProvider = provider, serviceProviderDisplayName = name, iconUrl = "",
    )

    /**
     * The JSON form of a quote, served by the dispatcher. Its currency is echoed from the request,
     * so quotes follow the currency the user picked.
     */
    private fun quoteJson(provider: String, name: String, amount: Double, currency: String) =
        """{"transaction_type":"BUY","source_amount":50,"source_currency":"$currency","country_code":"us",
        "destination_amount":$amount,"destination_currency":"usdc","destination_network":"base",
        "service_provider":"$provider","service_provider_display_name":"$name","icon_url":""}"""

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body buffer is read once here, before any branch, so the quotes and sessions
                // branches can both inspect it.
                val body = request.body.readUtf8()
                // Dropping the query string lets GET requests with parameters still match. For
                // example, "/v1/public/onramps/quotes?x=1" is handled as
                // "/v1/public/onramps/quotes".
                val json = when (request.path!!.substringBefore('?')) {
                    "/v1/public/ip_address" ->
                        """{"alpha2":"US","alpha3":"USA","country":"United States","subdivision_code":"NY","ip_address":"1.2.3.4"}"""
                    "/v1/public/deposit_addresses" -> """{"data":[{"id":"w1","chain_type":"ethereum","address":"0xdep",
                        "destination_chain_type":"ethereum","destination_chain_id":"8453","destination_token_address":"0xusdc",
                        "recipient_address":"0xrec","is_primary":true}]}"""
                    "/v1/public/onramps/fiat_currencies" -> """{"preferred":["usd"],"data":[
                        {"currency_code":"usd","name":"US Dollar","icon_url":"","minimum_amount":20,"maximum_amount":1000},
                        {"currency_code":"eur","name":"Euro","icon_url":"","minimum_amount":20,"maximum_amount":1000}]}"""
                    "/v1/public/onramps/default_token" -> """{"destination_network":"base","destination_currency":"usdc",
                        "destination_token_metadata":{"decimals":6,"symbol":"USDC","name":"USD Coin","token_address":"0xusdc",
                        "chain_id":"8453","chain_type":"ethereum","chain_name":"Base",
                        "chain":{"chain_id":"8453","chain_name":"Base","chain_type":"ethereum"}}}"""
                    "/v1/public/onramps/quotes" -> {
                        // The non-null assertion fails the dispatch if a quote request carries no
                        // source_currency. Beta Pay's 49.6 beats Alpha Ramp's 49.1, so Beta Pay is
                        // the best quote.
                        val currency = Regex("\"source_currency\":\"(\\w+)\"").find(body)!!.groupValues[1]
                        """{"data":[${quoteJson("alpha", "Alpha Ramp", 49.1, currency)},${quoteJson("beta", "Beta Pay", 49.6, currency)}]}"""
                    }
                    "/v1/public/onramps/sessions" -> {
                        sessionBody = body
                        """{"url":"${server.url("/pay/s1")}","service_provider":"alpha"}"""
                    }
                    // The payment creates an execution; one from before the session must be ignored.
                    "/v1/public/direct_executions/query" -> """{"data":[
                        {"id":"old","status":"succeeded","transaction_hash":"0xold","created_at":"2020-01-01T00:00:00Z"}""" +
                        (if (paid) """,{"id":"e1","status":"pending","transaction_hash":"0xnew","created_at":"${Instant.now()}"}""" else "") +
                        "]}"
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody(json)
            }
        }
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
    }

    @After fun tearDown() {
        server.shutdown()
        // Clears the shared SDK configuration so the next test does not inherit this test's server
        // URL.
        APIConfiguration.shared.reset()
    }

    /**
     * The recipient, chain and token passed here match the deposit address stub. The success
     * callback only records the hash.
     */
    private fun openSheet() = rule.openDepositOption("Deposit with Card") {
        beginDeposit(
            it, "user_1", "pk_test", recipientAddress = "0xrec", destinationChainType = ChainType.ETHEREUM,
            destinationChainId = "8453", destinationTokenAddress = "0xusdc", onDepositSuccess = { data -> successHash = data.transactionHash },
        )
    }

    /**
     * Polls the semantics tree for up to 5 seconds, because every screen change here waits on an
     * asynchronous network answer.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(timeoutMillis = 5000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Depth-first search of the view tree, returning the first WebView found or null.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test fun depositWithCardFromAmountToCompletion() {
        openSheet()
        // The token label is built from the default_token stub's symbol and chain name, so it
        // shows the sheet has loaded.
        waitForText("USDC · Base")
        // onNode requires exactly one match, so the amount field must be the only editable node at
        // this point.
        rule.onNode(hasSetTextAction()).performTextInput("50")
        // Tapping the current currency opens the currency list, which the stub fills with USD and
        // EUR.
        rule.onNodeWithText("USD").performClick()
        waitForText("EUR")
        rule.onNodeWithText("EUR").performClick()
        // Best quote first, then the user picks the other provider.
        waitForText("Complete transaction with Beta Pay")
        // Tapping the selected provider opens the provider list, where the other provider can be
        // picked.
        rule.onNodeWithText("Beta Pay").performClick()
        waitForText("Alpha Ramp")
        rule.onNodeWithText("Alpha Ramp").performClick()
        waitForText("Complete transaction with Alpha Ramp")
        // The button may sit below the visible part of the sheet, so it is scrolled into view
        // before the click.
        rule.onNodeWithText("Complete transaction with Alpha Ramp").performScrollTo().performClick()

        // The payment page opens inside the sheet, which has a window of its own.
        val sheet = { ShadowDialog.getLatestDialog().window!!.decorView }
        // The WebView appears asynchronously after the session call returns, so the dialog's view
        // tree is polled.
        rule.waitUntil(timeoutMillis = 5000) { findWebView(sheet()) != null }
        assertEquals(server.url("/pay/s1").toString(), shadowOf(findWebView(sheet())).lastLoadedUrl)
        // The assertion message is the body itself, so a failure shows what was sent. The amount
        // is expected as the string "50", not a number.
        assertTrue(sessionBody, sessionBody.contains("\"service_provider\":\"alpha\"") &&
            sessionBody.contains("\"source_currency\":\"eur\"") && sessionBody.contains("\"source_amount\":\"50\""))
        // From here on, the next executions poll also returns e1 with a created_at of now, so it
        // counts as newer than the session.
        paid = true
        rule.waitUntil(timeoutMillis = 5000) { successHash != null }
        // Success is reported with the new execution's hash even though its status is still
        // pending.
        assertEquals("0xnew", successHash)
        waitForText("Payment complete")
    }

    @Test fun amountOutsideLimitsShowsMessageAndAsksForNoQuotes() = runBlocking {
        val usd = FiatCurrency("usd", "US Dollar", "", minimumAmount = 20.0, maximumAmount = 1000.0)
        val token = DefaultTokenResponse("base", "usdc", DefaultTokenMetadata(
            decimals = 6, symbol = "USDC", name = "USD Coin", tokenAddress = "0xusdc", chainId = "8453",
            chainType = "ethereum", chainName = "Base", chain = DefaultTokenChain(chainId = "8453", chainName = "Base", chainType = "ethereum"),
        ))
        // With limits of 20 to 1000, the amount 5 falls below the minimum and 1500 above the
        // maximum.
        for ((amount, message) in listOf("5" to "Minimum amount is $20", "1500" to "Maximum amount is $1000")) {
            val calls = mutableListOf<Any?>()
            // All four callbacks add to the same list. A list holding only the message therefore
            // shows that exactly one callback fired, exactly once.
            fetchOnrampQuotes(amount, "usd", "US", "NY", token, "pk_test", usd, "$",
                { calls.add(it) }, { calls.add(it) }, { calls.add(it) }, { calls.add(it) })
            assertEquals(listOf(message), calls)
        }
        // No request reached the server, so the limit check happens before any quote request.
        assertEquals(0, server.requestCount)
    }

    @Test fun bestQuoteIsChosenUnlessTheUserPickedOneStillQuoted() {
        val quotes = mutableStateOf<List<OnrampQuote>>(emptyList())
        val manual = mutableStateOf(false)
        val selected = mutableStateOf<OnrampQuote?>(null)
        val auto = mutableStateOf(false)
        val countdown = mutableIntStateOf(0)
        // Every call shares the same state holders, so each step sees the state the previous call
        // left behind.
        fun apply(vararg list: OnrampQuote) = quotes.applyQuotesSuccess(manual, selected, auto, countdown, list.toList(), true)

        // B's 12.0 beats A's 10.0, so B is chosen automatically and the refresh countdown restarts
        // at QUOTE_REFRESH_SECONDS.
        apply(quote("a", "A", 10.0), quote("b", "B", 12.0))
        assertEquals("b", selected.value?.serviceProvider)
        assertTrue(auto.value)
        assertEquals(QUOTE_REFRESH_SECONDS, countdown.intValue)

        // The user's pick survives a refresh, with its new quote, even when it is not the best.
        selected.value = quotes.value[0]; manual.value = true; auto.value = false
        apply(quote("a", "A", 11.0), quote("b", "B", 12.5))
        // The kept selection is replaced by A's refreshed quote, so its amount moves from 10.0 to
        // 11.0.
        assertEquals(11.0, selected.value!!.destinationAmount, 0.0)
        assertTrue(!auto.value && manual.value)

        // Once the picked provider is no longer quoted, the best one is chosen again.
        apply(quote("b", "B", 12.5), quote("c", "C", 13.0))
        // A is gone and C's 13.0 is the highest, so C is chosen and the manual flag is cleared.
        assertEquals("c", selected.value?.serviceProvider)
        assertTrue(auto.value && !manual.value)
    }
}
