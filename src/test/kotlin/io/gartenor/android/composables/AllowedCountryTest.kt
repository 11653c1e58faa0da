/*
 * Tests AllowedCountryChecker's geo decision and the composable state built on it. A MockWebServer
 * dispatcher answers the IP lookup and project config paths from the mutable ip and config fields,
 * so each case sets those strings first and then runs the checker; any other path gets 404. The
 * helpers build that JSON, leaving out the subdivision_code or state key when it is given null.
 */
package io.gartenor.android.composables

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AllowedCountryTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()
    private var ip = ""
    private var config = ""

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // request.path includes any query string, so the match is exact and a request with
            // parameters would get 404.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/v1/public/ip_address" -> MockResponse().setBody(ip)
                "/v1/public/projects/config" -> MockResponse().setBody(config)
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
    }

    @After fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
    }

    private fun ip(subdivision: String?, state: String?) =
        """{"alpha2":"us","alpha3":"USA","country":"United States","ip_address":"1.2.3.4"""" +
            (subdivision?.let { ""","subdivision_code":"$it"""" } ?: "") +
            (state?.let { ""","state":"$it"""" } ?: "") + "}"

    private fun config(countries: String, subdivisions: String) =
        """{"asset_cdn_url":"","transfer_crypto":{"networks":[]},"payment_networks":{"networks":[]},""" +
            """"blocked_country_codes":[$countries],"blocked_country_subdivisions":[$subdivisions]}"""

    private fun decide(ipJson: String, configJson: String): AllowedCountryResult {
        ip = ipJson
        config = configJson
        return runBlocking { AllowedCountryChecker().check("pk_test") }
    }

    @Test fun countryAndSubdivisionBlocksWithStateFallback() {
        val nyBlocked = """{"country_code":"US","subdivision_codes":["ny"]}"""
        // The alpha2 here is lowercase "us" and the block list says "US", yet the result is
        // blocked, so country codes compare without regard to case; the code and name are passed
        // through as the lookup sent them.
        val countryBlocked = decide(ip("CA", null), config("\"US\"", ""))
        assertEquals(false, countryBlocked.isAllowed)
        assertEquals("us", countryBlocked.countryCode)
        assertEquals("United States", countryBlocked.countryName)
        // subdivision_code NY matches the blocked "ny" and wins over state CA, so the user is
        // blocked.
        assertEquals(false, decide(ip("NY", "CA"), config("", nyBlocked)).isAllowed)
        // With subdivision_code CA present, state NY is ignored and the user is allowed.
        assertEquals(true, decide(ip("CA", "NY"), config("", nyBlocked)).isAllowed)
        // With no subdivision_code, state "ny" is used instead and matches the block.
        assertEquals(false, decide(ip(null, "ny"), config("", nyBlocked)).isAllowed)
        // A subdivision block applies only under its own country code: NY is blocked for CA, and
        // the IP is in the US, which is not in the country list either.
        assertEquals(true, decide(ip("NY", null), config("\"FR\"", """{"country_code":"CA","subdivision_codes":["NY"]}""")).isAllowed)
    }

    @Test fun failedRequestGivesErrorResult() {
        // The IP body fails to decode, so the check fails instead of returning a decision.
        ip = "not json"
        var result = AllowedCountryResult.loading
        // rememberAllowedCountryState is composable, so it runs inside the rule's content, and
        // each recomposition writes the latest state into result.
        rule.setContent { result = rememberAllowedCountryState("pk_test") }
        // After loading ends, a failure leaves isAllowed null and sets error, as the next asserts
        // expect.
        rule.waitUntil(timeoutMillis = 5000) { !result.isLoading }
        assertNotNull(result.error)
        assertNull(result.isAllowed)
    }
}
