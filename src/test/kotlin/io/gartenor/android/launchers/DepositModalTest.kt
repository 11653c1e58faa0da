/*
 * Drives beginDeposit and DepositBottomSheet under Robolectric and reads the Compose semantics
 * tree for the menu texts. beginDeposit only starts an activity on the application context;
 * launchStarted takes that recorded intent and launches it, and the compose rule then finds its
 * content. The dispatcher serves the project config, whose blocked_country_codes is read from
 * blockedCountries at request time, and an IP lookup that always answers US with subdivision NY.
 * The shared configuration is reset after each test, and the token store test rebuilds the store
 * by reflection.
 */
package io.gartenor.android.launchers

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.DepositErrorData
import io.gartenor.android.DepositMenuDisplay
import io.gartenor.android.GartenorSDK
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.IntegrationTokenStore
import io.gartenor.android.api.StoredIntegration
import io.gartenor.android.ui.views.DepositBottomSheet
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
import org.robolectric.Shadows.shadowOf

/** The deposit modal as an app opens or embeds it, and the token store, against MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class DepositModalTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val server = MockWebServer()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private var blockedCountries = "[]"

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // encodedPath leaves out the query string, so requests with parameters still reach
            // these two answers.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v1/public/projects/config" -> MockResponse().setBody(
                    """{"asset_cdn_url":"","transfer_crypto":{"networks":[]},"payment_networks":{"networks":[]},""" +
                        """"blocked_country_codes":$blockedCountries,"project_name":"Acme"}"""
                )
                "/v1/public/ip_address" -> MockResponse().setBody(
                    """{"alpha2":"US","alpha3":"USA","country":"United States","subdivision_code":"NY","ip_address":"127.0.0.1"}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        GartenorSDK.configure(baseURL = server.url("").toString().trimEnd('/'), publishableKey = "pk_test")
    }

    @After
    fun tearDown() {
        server.shutdown()
        APIConfiguration.shared.reset()
    }

    /**
     * nextStartedActivity pops the intent beginDeposit recorded; calling this twice in a test
     * would find none the second time.
     */
    private fun launchStarted() = ActivityScenario.launch<ComponentActivity>(shadowOf(app).nextStartedActivity)

    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun assertShown(vararg texts: String) = texts.forEach { waitForText(it) }

    /**
     * Checks once without waiting, so it must follow assertShown: before the menu loads every text
     * is absent and the check would pass for nothing.
     */
    private fun assertAbsent(vararg texts: String) =
        texts.forEach { assertEquals(it, 0, rule.onAllNodes(androidx.compose.ui.test.hasText(it)).fetchSemanticsNodes().size) }

    @Test
    fun stackedMenuShowsTheEnabledOptions() {
        // No menu display is given here, and Cash App is not enabled, so it must not appear among
        // the stacked options.
        beginDeposit(app, "user_1", "pk_test", modalTitle = "Fund Acme", enableConnectExchange = true)
        launchStarted().use {
            assertShown("Fund Acme", "Transfer Crypto", "Deposit with Card", "Connect Exchange", "Deposit Tracker")
            assertAbsent("Pay with Cash App")
        }
    }

    @Test
    fun tabsSplitCryptoAndCashAndTheTrackerCanBeHidden() {
        beginDeposit(
            app, "user_1", "pk_test", hideDepositTracker = true, enableConnectExchange = true,
            enablePayWithCashApp = true, depositMenuDisplay = DepositMenuDisplay.TABS,
        )
        launchStarted().use {
            assertShown("Transfer Crypto", "Connect Exchange")
            assertAbsent("Deposit with Card", "Pay with Cash App", "Deposit Tracker")
            // The tracker stays hidden on both tabs; clicking Cash swaps the crypto options for
            // the card and Cash App ones.
            rule.onNodeWithText("Cash").performClick()
            assertShown("Deposit with Card", "Pay with Cash App")
            assertAbsent("Transfer Crypto")
        }
    }

    @Test
    fun blankKeyReportsAnErrorAndOpensNothing() {
        var error: DepositErrorData? = null
        // A blank key is rejected before any activity starts, and the error callback has already
        // run when beginDeposit returns.
        beginDeposit(app, "user_1", " ", onDepositError = { error = it })
        assertEquals("publishableKey must not be empty", error?.message)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun blockedCountryShowsTheGeoBlockedScreen() {
        // Set before beginDeposit, since the dispatcher reads it when the modal fetches the
        // config; the IP answer is US, so the geo-blocked screen appears instead of the menu.
        blockedCountries = """["US"]"""
        beginDeposit(app, "user_1", "pk_test")
        launchStarted().use {
            assertShown("No Tokens Available")
            assertAbsent("Transfer Crypto")
        }
    }

    @Test
    fun depositBottomSheetRunsInTheAppsOwnComposition() {
        rule.setContent {
            // The sheet runs inside the rule's own activity, with no launch; without a modalTitle
            // the default "Deposit Crypto" heading appears.
            DepositBottomSheet(isVisible = true, configuration = DepositConfiguration("user_1", "pk_test"), onDismiss = {})
        }
        assertShown("Deposit Crypto", "Transfer Crypto", "Deposit with Card", "Deposit Tracker")
    }

    /** A launch of the app: the shared store is built again (init keeps the first instance of a process). */
    private fun newLaunch() {
        // The field is static, so set takes a null receiver; clearing it makes the next init build
        // a fresh instance.
        IntegrationTokenStore::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        IntegrationTokenStore.init(app)
    }

    @Test
    fun tokenStoreKeepsATokenForANewInstance() {
        newLaunch()
        // A token written through one instance and read back through a new one shows it is kept
        // outside the instance itself.
        IntegrationTokenStore.getShared().set(StoredIntegration("coinbase", "tok_1"))
        newLaunch()
        assertEquals("tok_1", IntegrationTokenStore.getShared().get("coinbase")?.accessToken)
    }
}
