/*
 * Tests the API client's requests and decoding against a MockWebServer: each test enqueues canned
 * responses in order, makes client calls, then takes the recorded requests in that same order to
 * check method, path, headers and JSON body. setUp points the SDK's shared configuration at the
 * server before every test and tearDown resets it, since the client reads its base URL and key
 * from that shared state. Failures are checked through apiError, which hands back the APIError a
 * call throws.
 */
package io.gartenor.android.api

import io.gartenor.android.GartenorSDK
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

class APIClientTest {
    private val server = MockWebServer()

    /**
     * unknown_field is not part of the wallet shape, so the create test passes only if decoding
     * ignores unknown keys.
     */
    private val wallets = """{"data":[{"id":"w1","chain_type":"ethereum","address":"0xabc",
        "destination_chain_type":"ethereum","destination_chain_id":"8453","destination_token_address":"0xt",
        "recipient_address":"0xr","is_primary":true,"unknown_field":1}]}"""

    @Before fun setUp() {
        server.start()
        configure()
    }

    @After fun tearDown() {
        APIConfiguration.shared.reset()
        server.shutdown()
    }

    private fun configure(defaultConfig: APIConfiguration.DefaultConfig? = null) = GartenorSDK.configure(
        baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test", defaultConfig = defaultConfig,
    )

    private fun body(json: String) = MockResponse().setBody(json)

    /**
     * takeRequest blocks until the next recorded request, so each call here must pair with exactly
     * one earlier client call.
     */
    private fun sentJson(): JsonObject = Json.parseToJsonElement(server.takeRequest().body.readUtf8()).jsonObject

    private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content

    @Test fun createDepositAddressPostsWithKeyAndDecodesWallets() = runBlocking {
        server.enqueue(body(wallets))
        val response = createDepositAddress("user-1")

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/v1/public/deposit_addresses", request.path)
        assertEquals("pk_test", request.getHeader("x-publishable-key"))
        val sent = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
        assertEquals("user-1", sent.str("external_user_id"))
        assertEquals("ethereum", sent.str("destination_chain_type"))
        assertFalse(sent.containsKey("client_metadata"))
        assertEquals(ChainType.ETHEREUM, response.data.single().chainType)
        assertEquals("0xabc", response.data.single().address)
    }

    /**
     * Precedence for each field: the caller's argument first, then the DefaultConfig passed to
     * configure, then a fixed literal.
     */
    @Test fun createDepositAddressFallsBackFromCallerToDefaultConfigToLiteral() = runBlocking {
        configure(APIConfiguration.DefaultConfig(destinationChainId = "10", destinationTokenAddress = "0xconfig"))
        server.enqueue(body(wallets))
        server.enqueue(body(wallets))

        APIClient.shared.createDepositAddress("user-1", destinationChainId = "1")
        val first = sentJson()
        assertEquals("1", first.str("destination_chain_id"))
        assertEquals("0xconfig", first.str("destination_token_address"))
        // The recipient came from neither the caller nor the default config, so the fixed literal
        // is sent.
        assertEquals("0x309a4154a2CD4153Da886E780890C9cb5161553C", first.str("recipient_address"))

        // Without a caller value the chain id now falls back to the default config's "10".
        APIClient.shared.createDepositAddress("user-1")
        assertEquals("10", sentJson().str("destination_chain_id"))
    }

    @Test fun keyOverrideAndQueryEncoding() = runBlocking {
        val limits = """{"minimum_amount":1.0,"currency":"usd"}"""
        server.enqueue(body(limits))
        server.enqueue(body(limits))
        server.enqueue(body("""{"alpha2":"US","alpha3":"USA","country":"United States","ip_address":"1.2.3.4"}"""))

        APIClient.shared.getCashAppLimits(currency = "u s&d=1", publishableKey = "pk_override")
        val overridden = server.takeRequest()
        assertEquals("pk_override", overridden.getHeader("x-publishable-key"))
        // The query value is percent-encoded: space becomes %20, & becomes %26 and = becomes %3D,
        // so "u s&d=1" stays one currency value instead of splitting into extra parameters.
        assertEquals("/v1/public/onramps/cashapp/limits?currency=u%20s%26d%3D1", overridden.path)

        APIClient.shared.getCashAppLimits()
        assertEquals("pk_test", server.takeRequest().getHeader("x-publishable-key"))

        // the public GETs send no key at all
        getIpAddress()
        assertNull(server.takeRequest().getHeader("x-publishable-key"))
    }

    @Test fun failuresSurfaceAsAPIError() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"error":"nope"}"""))
        // A 200 response whose body is not JSON must map to DecodingFailed, while the 404 before
        // it maps to RequestFailed with its status code.
        server.enqueue(body("not json"))

        val status = apiError { getFiatCurrencies() }
        assertTrue(status is APIError.RequestFailed)
        assertEquals(404, (status as APIError.RequestFailed).statusCode)
        assertTrue(apiError { getFiatCurrencies() } is APIError.DecodingFailed)

        // Reconfiguring to an address where no server is expected makes the call fail before any
        // HTTP status, which the client reports as NetworkError.
        GartenorSDK.configure(baseURL = "http://127.0.0.1:1", publishableKey = "pk_test")
        assertTrue(apiError { queryExecutions("user-1") } is APIError.NetworkError)
    }

    private suspend fun apiError(call: suspend () -> Unit): APIError {
        try {
            call()
        } catch (e: APIError) {
            return e
        }
        fail("no APIError thrown")
        // fail already throws, so this is never reached; it only gives the function an ending that
        // needs no return value.
        throw AssertionError()
    }
}
