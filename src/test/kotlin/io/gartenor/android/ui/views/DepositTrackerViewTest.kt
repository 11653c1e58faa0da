/*
 * Checks the deposit tracker two ways: both execution comparators are run on a fixed list, and a
 * Robolectric Compose test drives the tracker against a MockWebServer. setUp installs a dispatcher
 * that answers the execution query and the chain list, starts the server and points GartenorSDK at
 * it. tearDown stops the server and resets the shared APIConfiguration, so no test inherits
 * another's base URL. The UI test opens the tracker from the deposit modal, waits for the list to
 * load, opens the newest execution, follows its explorer link and backs out twice.
 */
package io.gartenor.android.ui.views

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.AutoSwapResponse
import io.gartenor.android.api.ExecutionStatus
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
import io.gartenor.android.launchers.openDepositOption
import io.gartenor.android.launchers.beginDeposit

@RunWith(RobolectricTestRunner::class)
class DepositTrackerViewTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = MockWebServer()

    @Test fun comparatorsOrderNewestFirstAcrossOffsetsAndFractions() {
        // Only id and createdAt vary; status is fixed at PENDING, so the order depends on the
        // timestamp alone.
        fun execution(id: String, createdAt: String?) = AutoSwapResponse(id = id, createdAt = createdAt, status = ExecutionStatus.PENDING)
        val executions = listOf(
            execution("bad", "yesterday"),
            execution("10:00", "2024-05-01T10:00:00Z"),
            execution("09:30", "2024-05-01T11:30:00+02:00"),
            execution("10:00.250", "2024-05-01T10:00:00.250Z"),
            execution("10:00.100", "2024-05-01T06:00:00.1-04:00"),
            execution("10:00.123", "2024-05-01T10:00:00.123456Z"),
            execution("none", null),
        )
        // In UTC, 11:30+02:00 is 09:30Z and 06:00:00.1-04:00 is 10:00:00.100Z, while .123456 sits
        // between .100 and .250. So both offsets and fractions of one to six digits must be
        // parsed. The unparsable "yesterday" sorts after every real time, and a null createdAt
        // sorts last.
        val newestFirst = listOf("10:00.250", "10:00.123", "10:00.100", "10:00", "09:30", "bad", "none")
        assertEquals(newestFirst, executions.sortedWith(CreatedAtDescendingComparator()).map { it.id })
        // Both comparators must give exactly the same order.
        assertEquals(newestFirst, executions.sortedWith(CreatedAtDescending()).map { it.id })
    }

    // ── The job: the user's executions newest first, then one execution's details ──

    private val explorerUrl = "https://explorer.example/tx/0x1234567890abcdef"

    @Before fun setUp() {
        // Requests are matched on their encoded path, and any other path gets a 404. The query
        // lists "old" before "new", so the newest-first order checked later must come from the
        // view, not from the server.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl?.encodedPath) {
                "/v1/public/direct_executions/query" -> """{"data":[
                    {"id":"old","status":"succeeded","created_at":"2024-05-01T09:00:00Z","source_amount_usd":"10"},
                    {"id":"new","status":"pending","created_at":"2024-05-02T09:00:00Z","source_amount_usd":"25",
                     "source_chain_type":"ethereum","source_chain_id":"8453","source_amount_base_unit":"25000000",
                     "source_token_metadata":{"symbol":"USDC","decimals":6},"transaction_hash":"0x1234567890abcdef",
                     "explorer_url":"$explorerUrl"}]}"""
                "/v1/public/tokens/chains" ->
                    """{"data":[{"chain_id":"8453","chain_name":"Base","chain_type":"ethereum","icon_url":"","icon_urls":[]}]}"""
                else -> null
            }?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
        }
        server.start()
        // The trailing slash of the server root is trimmed before it becomes the SDK's base URL.
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
    }

    @After fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
    }

    /**
     * Opens the "Deposit Tracker" option of the deposit modal that beginDeposit builds for user_1.
     */
    private fun openSheet() = rule.openDepositOption("Deposit Tracker") { beginDeposit(it, "user_1", "pk_test") }

    @Test fun userSeesExecutionsNewestFirstAndOpensOne() {
        openSheet()
        // The list loads from the mock server asynchronously, so the test waits for the $25.00 row
        // (source_amount_usd "25") before measuring anything.
        rule.waitUntil(timeoutMillis = 5000) { rule.onAllNodesWithText("$25.00").fetchSemanticsNodes().isNotEmpty() }
        // Newest first is checked by layout: the newer row's top edge must lie above the older
        // row's.
        val newer = rule.onNodeWithText("$25.00").getUnclippedBoundsInRoot().top
        assertTrue(newer < rule.onNodeWithText("$10.00").getUnclippedBoundsInRoot().top)
        rule.onNodeWithText("Succeeded").assertExists()

        rule.onNodeWithText("$25.00").performClick()
        // The detail amount is source_amount_base_unit 25000000 scaled by the token's 6 decimals,
        // giving 25, followed by the symbol USDC.
        rule.onNodeWithText("25 USDC").assertExists()
        // The hash is shown shortened to its first six and last four characters, joined by an
        // ellipsis.
        rule.onNodeWithText("0x1234…cdef").assertExists()
        // The chain name comes from the separate chains call, matched on chain id 8453, so it may
        // arrive after the details have rendered.
        rule.waitUntil(timeoutMillis = 5000) { rule.onAllNodesWithText("Base").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("View on explorer").performClick()
        // The Robolectric shadow records the intent that the explorer button started; its data
        // must be the execution's explorer_url.
        assertEquals(explorerUrl, shadowOf(rule.activity).nextStartedActivity.dataString)

        // The first Back returns from the details to the list.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("$10.00").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        // Back on the list closes the tracker: the modal's menu is left.
        rule.waitUntil(timeoutMillis = 5000) { rule.onAllNodesWithText("$10.00").fetchSemanticsNodes().isEmpty() }
    }
}
