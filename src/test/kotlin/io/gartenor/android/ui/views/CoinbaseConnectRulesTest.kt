/*
 * Tests single pieces of the connect-exchange flow in isolation: exchange rows, holding rows, the
 * amount check, and the suspend helpers that move the screen state. Each helper gets plain state
 * holders and reads answers queued on a MockWebServer in first-in-first-out order, so the queued
 * responses must match the order of calls. setUp keeps a coinbase token in the store, which the
 * helpers read as the connected account.
 */
package io.gartenor.android.ui.views

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.CreateTransferResponse
import io.gartenor.android.api.Exchange
import io.gartenor.android.api.ExchangeHolding
import io.gartenor.android.api.IntegrationTokenStore
import io.gartenor.android.api.StoredIntegration
import io.gartenor.android.api.SupportedChain
import io.gartenor.android.api.SupportedToken
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.LocalGartenorTheme
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoinbaseConnectRulesTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()
    /**
     * The shared configuration passed to every helper under test.
     */
    private val configuration = DepositConfiguration(externalUserId = "user_1", publishableKey = "pk_test")
    /**
     * A theme resolved from no appearance in dark mode, supplied to composables that read it.
     */
    private val theme = GartenorResolvedTheme.resolve(null, true)

    @Before fun setUp() {
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
        IntegrationTokenStore.init(ApplicationProvider.getApplicationContext())
        // Keeps a coinbase token so that loadHoldings has one to send.
        IntegrationTokenStore.getShared().set(StoredIntegration("coinbase", "tok_1"))
    }

    @After fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
        // Both ids are removed because one test also stores a kraken token.
        listOf("coinbase", "kraken").forEach { IntegrationTokenStore.getShared().remove(it) }
    }

    /**
     * Kraken has a kept token but is disabled, so only Coinbase counts as connected.
     */
    @Test fun onlyEnabledExchangesWithAKeptTokenAreConnected() {
        IntegrationTokenStore.getShared().set(StoredIntegration("kraken", "tok_2"))
        val chosen = mutableListOf<Pair<String, Boolean>>()
        val exchanges = listOf(
            Exchange("coinbase", "Coinbase", enabled = true),
            Exchange("gemini", "Gemini", description = "Link your account", enabled = true),
            Exchange("kraken", "Kraken", enabled = false),
        )
        rule.setContent {
            CompositionLocalProvider(LocalGartenorTheme provides theme) {
                SelectExchangeItem(exchanges, theme, { e, c -> chosen += e.id to c }, {}, false, 0.0)
            }
        }
        rule.onNodeWithText("Connected").assertExists()
        // A single Disconnect means Kraken's kept token does not make it show as connected.
        rule.onAllNodesWithText("Disconnect").assertCountEquals(1)
        rule.onNodeWithText("Link your account").assertExists()
        rule.onNodeWithText("Coming Soon").assertExists()
        listOf("Coinbase", "Gemini", "Kraken").forEach { rule.onNodeWithText(it).performClick() }
        // Kraken's click is ignored. The second value is true only for Coinbase, the exchange with
        // a kept token.
        assertEquals(listOf("coinbase" to true, "gemini" to false), chosen)
    }

    @Test fun onlySupportedHoldingsCanBeChosen() {
        val holdings = listOf(
            ExchangeHolding(id = "1", name = "USD Coin", currency = "USDC", amount = "10"),
            ExchangeHolding(id = "2", name = "Dogecoin", currency = "DOGE", amount = "10"),
        )
        val chosen = mutableListOf<String>()
        rule.setContent {
            // The supported set is lower-case "usdc" while the currency is "USDC", so the match
            // ignores case. DOGE is not in the set.
            val content = HoldingsItemContent(holdings, setOf("usdc"), theme) { chosen += it.currency }
            // HoldingsItemContent returns item content that must be called inside a lazy item
            // scope.
            LazyColumn { items(holdings.size, itemContent = { content(this, it) }) }
        }
        rule.onNodeWithText("USD Coin").performClick()
        rule.onNodeWithText("Dogecoin").performClick()
        assertEquals(listOf("USDC"), chosen)
    }

    /**
     * With 2 ETH at 3000: an empty or zero amount asks for an amount, 2.5 exceeds the 2 held,
     * 0.001 is $3 (below $5), and 0.01 is $30 (accepted).
     */
    @Test fun amountMustBePositiveWithinTheHoldingAndAboveTheMinimum() {
        // Without a rate, $8 over 2 units gives $4 a unit, so 1 unit is $4, below the $5 minimum.
        val holding = ExchangeHolding(id = "1", currency = "ETH", amount = "2", exchangeRate = "3000")
        assertEquals("Enter Amount", transferAmountError("", holding, 5.0))
        assertEquals("Enter Amount", transferAmountError("0", holding, 5.0))
        assertEquals("Insufficient balance", transferAmountError("2.5", holding, 5.0))
        assertEquals("$5.00 min", transferAmountError("0.001", holding, 5.0))
        assertNull(transferAmountError("0.01", holding, 5.0))
        // Without a rate, the USD value over the amount gives it.
        assertEquals("$5.00 min", transferAmountError("1", holding.copy(exchangeRate = null, amountUsd = "8"), 5.0))
    }

    @Test fun holdingsAndNetworkAnswersPickTheScreen() = runBlocking {
        val screen = mutableStateOf<ConnectScreen>(ConnectScreen.SelectExchange)
        val error = mutableStateOf("")
        val holdings = mutableStateOf<List<ExchangeHolding>>(emptyList())
        val balance = mutableStateOf(0.0)
        val header = mutableStateOf("")
        server.enqueue(MockResponse().setBody(
            """{"data":[{"id":"1","currency":"USDC","amount":"1000","amount_usd":"1000.5"},{"id":"2","currency":"X","amount":"1"}]}"""
        ))
        // Both holdings are kept, including the one without amount_usd. The balance is 1000.5,
        // shown with grouping and two decimals.
        loadHoldings(configuration, screen, mutableStateOf(false), error, holdings, balance, header)
        assertEquals(ConnectScreen.Holdings, screen.value)
        assertEquals(listOf("1", "2"), holdings.value.map { it.id })
        assertEquals(1000.5, balance.value, 0.0)
        assertEquals("$1,000.50", header.value)
        // The request body carries the kept access token.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"access_token\":\"tok_1\""))

        IntegrationTokenStore.getShared().remove("coinbase")
        // With no kept token, the call reports an error.
        loadHoldings(configuration, screen, mutableStateOf(false), error, holdings, balance, header)
        assertTrue(error.value.isNotEmpty())

        val network = mutableStateOf("")
        val chainType = mutableStateOf("")
        val minimum = mutableStateOf<Double?>(null)
        val chain = SupportedChain("8453", "Base", "ethereum", "", null, "0x1", 0.0, 0.0, null, 3.0)
        // USDC lists an Ethereum chain with a 1.0 minimum and the Base chain with 3.0.
        val tokens = listOf(SupportedToken("USDC", "USD Coin", "", null, false, listOf(chain.copy(chainName = "Ethereum", minimumDepositAmountUsd = 1.0), chain)))
        server.enqueue(MockResponse().setBody("""{"source_network":"base","source_chain_type":"ethereum"}"""))
        // The answer names base, so the Base chain's 3.0 is used, not Ethereum's 1.0.
        fetchMinDepositAndResolveNetwork(configuration, tokens, screen, mutableStateOf(false), network, chainType, minimum, "USDC")
        assertEquals(ConnectScreen.EnterAmount, screen.value)
        assertEquals("base" to "ethereum", network.value to chainType.value)
        assertEquals(3.0, minimum.value!!, 0.0)

        // A 422 answer sends the screen to the error state.
        server.enqueue(MockResponse().setResponseCode(422))
        fetchMinDepositAndResolveNetwork(configuration, tokens, screen, mutableStateOf(false), network, chainType, minimum, "USDC")
        assertTrue(screen.value is ConnectScreen.Error)
    }

    @Test fun confirmAnswersPickTheScreen() = runBlocking {
        val screen = mutableStateOf<ConnectScreen>(ConnectScreen.TransferConfirm)
        val mfaError = mutableStateOf(false)
        val errors = mutableListOf<String>()
        // Collects every error message passed to onDepositError.
        val callbacks = DepositCallbacks(onDepositError = { errors += it.message })
        val transfer = CreateTransferResponse(id = "tr_1", status = "pending")
        // Answers are taken in order: one for each of the four confirm calls below.
        listOf(
            MockResponse().setBody("""{"status":"mfa_required"}"""),
            MockResponse().setResponseCode(400),
            MockResponse().setBody("""{"status":"failed","message":"Declined"}"""),
            MockResponse().setBody("""{"id":"tr_1","status":"completed"}"""),
        ).forEach(server::enqueue)

        assertFalse(confirmExchangeTransfer(configuration, callbacks, transfer, null, screen, mfaError))
        // Without a code, mfa_required leads to the 2FA screen with no error flag.
        assertEquals(ConnectScreen.MFA to false, screen.value to mfaError.value)
        assertFalse(confirmExchangeTransfer(configuration, callbacks, transfer, "12", screen, mfaError))
        // A 400 answer to a submitted code keeps the 2FA screen and sets the error flag.
        assertEquals(ConnectScreen.MFA to true, screen.value to mfaError.value)
        assertFalse(confirmExchangeTransfer(configuration, callbacks, transfer, "123456", screen, mfaError))
        // A failed answer goes to the error screen with its message and also reports it through
        // onDepositError.
        assertEquals(ConnectScreen.Error("Declined"), screen.value)
        assertEquals(listOf("Declined"), errors)
        assertTrue(confirmExchangeTransfer(configuration, callbacks, transfer, "123456", screen, mfaError))
        assertEquals(ConnectScreen.Success, screen.value)

        // takeRequest returns recorded requests in order. The first is the confirm call made
        // without a code.
        assertEquals("/v1/public/integrations/transfers/tr_1/confirm", server.takeRequest().path)
        // The second request carried the code "12".
        assertTrue(server.takeRequest().body.readUtf8().contains("\"mfa_code\":\"12\""))
    }
}
