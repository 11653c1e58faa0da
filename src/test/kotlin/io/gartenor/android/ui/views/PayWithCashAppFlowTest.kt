/*
 * Drives the Pay with Cash App deposit flow end to end under Robolectric against a MockWebServer.
 * The dispatcher answers by path suffix: limits, deposit addresses, session creation (whose
 * request body it keeps in sessionBody), session status and the execution query. Once the waiting
 * screen shows, the test sets paid, and from then on status polls move from processing to
 * completed. The flow must then report the execution through onDepositSuccess, which is captured
 * in success. tearDown stops the server and resets the shared API configuration.
 */
package io.gartenor.android.ui.views

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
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
import io.gartenor.android.DepositSuccessData
import io.gartenor.android.launchers.openDepositOption
import io.gartenor.android.launchers.beginDeposit

@RunWith(RobolectricTestRunner::class)
class PayWithCashAppFlowTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()
    private var sessionBody = ""
    /**
     * Until this is set, every status poll answers pending.
     */
    private var paid = false
    /**
     * Counts the polls made after paid is set; the first gets processing and every later one gets
     * completed.
     */
    private var statusPolls = 0
    private var success: DepositSuccessData? = null

    @Before fun setUp() {
        // The session expires ten minutes (600000 ms) from now, formatted in UTC, so the countdown
        // is still running when the test checks it.
        val expiresAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + 600_000))
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Query strings are dropped, so only the path decides the answer.
                val path = request.path!!.substringBefore('?')
                val body = when {
                    path.endsWith("/cashapp/limits") -> """{"minimum_amount":10,"currency":"usd"}"""
                    path.endsWith("/deposit_addresses") -> """{"data":[{"id":"w1","chain_type":"ethereum",
                        "address":"0xdep","destination_chain_type":"ethereum","destination_chain_id":"8453",
                        "destination_token_address":"0xusdc","recipient_address":"0xme","is_primary":true}]}"""
                    path.endsWith("/cashapp/sessions") -> {
                        sessionBody = request.body.readUtf8()
                        """{"id":"s1","url":"https://cash.app/pay/s1","status":"pending","expires_at":"$expiresAt"}"""
                    }
                    path.endsWith("/status") ->
                        """{"status":"${if (paid) listOf("processing", "completed")[minOf(statusPolls++, 1)] else "pending"}"}"""
                    // This execution's transaction_hash, 0xtx, is what success must carry at the
                    // end.
                    path.endsWith("/direct_executions/query") -> """{"data":[{"id":"e1","created_at":"2025-01-01T00:00:00Z",
                        "transaction_hash":"0xtx","status":"succeeded"}]}"""
                    else -> "{}"
                }
                return MockResponse().setBody(body)
            }
        }
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
    }

    @After fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
    }

    private fun openSheet() = rule.openDepositOption("Pay with Cash App") {
        // enablePayWithCashApp makes the option available, and the success callback stores its
        // data for the final checks.
        beginDeposit(it, "u1", "pk_test", enablePayWithCashApp = true, onDepositSuccess = { data -> success = data })
    }

    @Test fun paysAndFollowsSessionToCompletion() {
        openSheet()
        // The minimum comes from getCashAppLimits (10), above the entered 5.
        rule.onNodeWithText("$5 minimum").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("5")
        // The assertion throws until Continue is disabled; runCatching turns that into false, so
        // waitUntil keeps retrying.
        rule.waitUntil(5000) {
            runCatching { rule.onNodeWithText("Continue").assertIsNotEnabled() }.isSuccess
        }
        // The field is cleared first, so 25 replaces 5 instead of being appended to it.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("25")
        rule.onNodeWithText("Continue").performClick()

        // The waiting screen appears only after the session has been created, so sessionBody is
        // filled by then.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Waiting for payment").fetchSemanticsNodes().isNotEmpty() }
        // The session is sent the wallet's deposit address 0xdep as recipient, not its
        // recipient_address 0xme. The amount goes as the string "25".
        assertTrue(sessionBody.contains("\"recipient_address\":\"0xdep\""))
        assertTrue(sessionBody.contains("\"source_amount\":\"25\""))
        // Creating the session opens its url with ACTION_VIEW, which the Robolectric shadow
        // records.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://cash.app/pay/s1", intent.dataString)
        rule.onNode(hasText("Expires in", substring = true)).assertExists()
        paid = true

        // The longer wait leaves room for the status polls to reach completed and for the
        // execution to be fetched.
        rule.waitUntil(15000) { success != null }
        rule.onNodeWithText("Deposit complete").assertExists()
        assertEquals("0xtx", success!!.transactionHash)
    }
}
