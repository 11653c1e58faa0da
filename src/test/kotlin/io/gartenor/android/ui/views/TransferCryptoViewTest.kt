/*
 * Tests how Transfer Crypto pairs chains with deposit wallets and picks its default token and
 * chain, then drives the screen under Robolectric against a MockWebServer. The helpers chain,
 * token and wallet build model objects directly for the pure functions. chainJson and walletJson
 * build the same shapes as JSON for the dispatcher. setUp serves deposit addresses for an ethereum
 * and a solana wallet, one USDC token on three chains, an empty poll and one pending execution of
 * the solana wallet, then configures GartenorSDK. tearDown stops the server and resets the shared
 * configuration.
 */
package io.gartenor.android.ui.views

import android.content.ClipboardManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.ChainType
import io.gartenor.android.api.SupportedChain
import io.gartenor.android.api.SupportedToken
import io.gartenor.android.api.Wallet
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import io.gartenor.android.launchers.openDepositOption
import io.gartenor.android.launchers.beginDeposit

@RunWith(RobolectricTestRunner::class)
class TransferCryptoViewTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()

    /**
     * tokenAddress defaults to "0x" plus the chain id, so each chain's token address is distinct
     * unless one is given.
     */
    private fun chain(id: String, name: String, type: String, tokenAddress: String = "0x$id") = SupportedChain(
        chainId = id, chainName = name, chainType = type, iconUrl = "", tokenAddress = tokenAddress,
        estimatedPriceImpactPercent = 0.1, maxSlippagePercent = 0.5, minimumDepositAmountUsd = 1.0,
    )

    private fun token(symbol: String, vararg chains: SupportedChain) =
        SupportedToken(symbol = symbol, name = symbol, iconUrl = "", isNewlyAdded = false, chains = chains.toList())

    private fun wallet(type: ChainType, address: String) = Wallet(
        id = "w_$type", chainType = type, address = address, destinationChainType = "ethereum",
        destinationChainId = "8453", destinationTokenAddress = "0xusdc", recipientAddress = "0xme", isPrimary = true,
    )

    @Test fun aChainGetsTheWalletOfItsChainType() {
        val wallets = listOf(wallet(ChainType.ETHEREUM, "0xeth"), wallet(ChainType.SOLANA, "So1"))
        // A chain of type "evm" takes the ethereum wallet just as type "ethereum" does. A chain
        // type with no wallet, here bitcoin, gives null.
        assertEquals("0xeth", walletForChain(wallets, chain("8453", "Base", "evm"))?.address)
        assertEquals("0xeth", walletForChain(wallets, chain("1", "Ethereum", "ethereum"))?.address)
        assertEquals("So1", walletForChain(wallets, chain("101", "Solana", "solana"))?.address)
        assertNull(walletForChain(wallets, chain("8333", "Bitcoin", "bitcoin")))
    }

    @Test fun theConfigurationDefaultsPickTokenAndChain() {
        val usdc = token("USDC", chain("1", "Ethereum", "ethereum"), chain("8453", "Base", "ethereum"), chain("101", "Solana", "solana"))
        val eth = token("ETH", chain("1", "Ethereum", "ethereum", "0xeee1"), chain("8453", "Base", "ethereum", "0xeee8453"))
        val tokens = listOf(usdc, eth)
        // With no defaults set, the first token and its first chain are chosen.
        val none = DepositConfiguration("user_1", "pk_test")
        assertEquals(usdc, defaultTransferToken(tokens, none))
        assertEquals("1", defaultTransferChain(usdc, none)?.chainId)

        // The address is matched without regard to case (0xEEE8453 against 0xeee8453), and "evm"
        // matches ethereum chains, so ETH on Base is chosen.
        val ethOnBase = none.copy(defaultChainType = "evm", defaultChainId = "8453", defaultTokenAddress = "0xEEE8453")
        assertEquals(eth, defaultTransferToken(tokens, ethOnBase))
        assertEquals("8453", defaultTransferChain(eth, ethOnBase)?.chainId)
        // The address is ETH's on Base, not on chain 1, so no token matches and the first stands.
        assertEquals(usdc, defaultTransferToken(tokens, ethOnBase.copy(defaultChainId = "1")))

        // A chain type alone picks the token's first chain of that type, here Solana's 101.
        assertEquals("101", defaultTransferChain(usdc, none.copy(defaultChainType = "solana"))?.chainId)
    }

    // ── The job: choose token and chain, see and copy the address, the chain's figures, the status ──

    private val ethAddress = "0x1111111111111111111111111111111111111111"
    private val solAddress = "So1anaDeposit1111111111111111111111111111111"

    /**
     * seconds becomes estimated_processing_time, the figure the screen turns into a time estimate.
     */
    private fun chainJson(id: String, name: String, type: String, seconds: Int) =
        """{"chain_id":"$id","chain_name":"$name","chain_type":"$type","icon_url":"","token_address":"0x$id",
           "estimated_price_impact_percent":0.1,"max_slippage_percent":0.5,"estimated_processing_time":$seconds,
           "minimum_deposit_amount_usd":1.0}"""

    private fun walletJson(type: String, address: String) =
        """{"id":"w_$type","chain_type":"$type","address":"$address","destination_chain_type":"ethereum",
           "destination_chain_id":"8453","destination_token_address":"0xusdc","recipient_address":"0xme","is_primary":true}"""

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // The poll answers with no data, and the query returns the solana wallet's execution
            // e1 as pending.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl?.encodedPath) {
                "/v1/public/deposit_addresses" ->
                    """{"data":[${walletJson("ethereum", ethAddress)},${walletJson("solana", solAddress)}]}"""
                "/v1/public/tokens/supported_deposit_tokens" ->
                    """{"data":[{"symbol":"USDC","name":"USD Coin","icon_url":"","is_newly_added":false,"chains":[
                       ${chainJson("1", "Ethereum", "ethereum", 180)},${chainJson("8453", "Base", "ethereum", 30)},
                       ${chainJson("101", "Solana", "solana", 20)}]}]}"""
                "/v1/public/direct_executions/poll" -> """{"data":null}"""
                "/v1/public/direct_executions/query" ->
                    """{"data":[{"id":"e1","status":"pending","deposit_wallet_id":"w_solana","created_at":"2024-05-01T10:00:00Z"}]}"""
                else -> null
            }?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
        }
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
    }

    @After fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
    }

    /**
     * defaultChainId 8453 makes the sheet start on Base.
     */
    private fun openSheet() = rule.openDepositOption("Transfer Crypto") { beginDeposit(it, "user_1", "pk_test", defaultChainId = "8453") }

    /**
     * Waits up to five seconds for any node with this text, since the screen fills in from network
     * answers.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(timeoutMillis = 5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun userPicksAChainAndCopiesItsAddress() {
        openSheet()
        // Loaded by the sheet itself; defaultChainId picks Base, which takes the ethereum wallet.
        waitForText(ethAddress)
        rule.onNodeWithText("USDC").assertExists()
        // Tapping the selected chain opens the chain picker.
        rule.onNodeWithText("Base").performClick()
        rule.onNodeWithText("Select Chain").assertExists()
        rule.onNodeWithText("Solana").performClick()

        waitForText(solAddress)
        // Solana's 20 seconds shows as under a minute, and minimum_deposit_amount_usd 1.0 shows as
        // $1.00 min.
        rule.onNodeWithText("< 1 min").assertExists()
        rule.onNodeWithText("$1.00 min").assertExists()
        // The button is scrolled into view before it is tapped.
        rule.onNodeWithText("Copy address").performScrollTo().performClick()
        rule.onNodeWithText("Copied!").assertExists()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)
        // The copied text must be the address for the chain now chosen, which is the solana
        // wallet's address.
        assertEquals(solAddress, clipboard?.primaryClip?.getItemAt(0)?.text.toString())
        // The Solana wallet is polled and its newest execution's status shown.
        waitForText("Pending")
    }
}
