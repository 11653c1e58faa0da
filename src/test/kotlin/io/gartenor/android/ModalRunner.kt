/*
 * The start command (README): opens the deposit or withdraw modal as an app would, under
 * Robolectric, against the API stand-in (stubs/) on this machine. Not run by `mvn -B test`
 * (surefire excludes it); run it with `mvn -B test -Dtest=ModalRunner [-Dmodal=withdraw]
 * [-Dgartenor.url=http://127.0.0.1:3002]`. Prints the texts on the screen and saves a PNG of the
 * window under target/.
 */
package io.gartenor.android

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.api.ChainType
import io.gartenor.android.launchers.beginDeposit
import io.gartenor.android.launchers.beginWithdraw
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Robolectric runs the Android framework on the JVM, and NATIVE graphics mode makes View.draw
 * render real pixels, so the saved PNG shows the window instead of a blank bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModalRunner {
    /**
     * An empty compose rule hosts no activity of its own; it finds the Compose content of whatever
     * activity the scenario below launches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The gartenor.url system property overrides the SDK's development URL, so the runner can
     * point at a stub on another port.
     */
    private val baseUrl = System.getProperty("gartenor.url", APIConfiguration.DEVELOPMENT_URL)
    private val key = "pk_test_runner"
    /**
     * The same address is the deposit recipient and the withdraw sender.
     */
    private val sender = "0x1111111111111111111111111111111111111111"
    private val usdcOnBase = "0x833589fcd6edb6e08f4c7c32d4f71b54bda02913"

    /** What the app's own wallet does: sends funds on the stand-in's chain. */
    private fun sendOnChain(to: String, chainType: String, chainId: String, token: String, amount: String) {
        val body = """{"to_address":"$to","chain_type":"$chainType","chain_id":"$chainId","token_address":"$token","amount":"$amount"}"""
        val request = Request.Builder().url("$baseUrl/stub/chain/transfers")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // use closes the response body; a non-2xx status makes check throw IllegalStateException,
        // which fails the run before the modal opens.
        OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "chain transfer failed: ${it.code}" } }
    }

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The SDK is configured before either launcher is called, so the modal's API calls go to
        // baseUrl with this key.
        GartenorSDK.configure(baseURL = baseUrl, publishableKey = key)
        val modal = System.getProperty("modal", "deposit")
        if (modal == "withdraw") {
            // The sender is funded on the stub chain before the withdraw modal opens; the amount
            // is in base units, as the stub's transfer body takes it.
            sendOnChain(sender, "ethereum", "8453", usdcOnBase, "25000000")
            // When the user confirms, the modal calls withdraw with the intent details, and the
            // runner pays the intent address on the stub chain, as the app's wallet would.
            beginWithdraw(
                app,
                WithdrawConfiguration(
                    externalUserId = "runner_user", publishableKey = key, senderAddress = sender,
                    sourceChainType = ChainType.ETHEREUM, sourceChainId = "8453", sourceTokenAddress = usdcOnBase,
                    withdraw = { info ->
                        sendOnChain(info.withdrawIntentAddress, info.sourceChainType, info.sourceChainId, info.sourceTokenAddress, info.amountBaseUnit)
                    },
                ),
                onSuccess = { println("withdraw succeeded: $it") },
                onError = { println("withdraw failed: $it") },
            )
        } else {
            beginDeposit(
                app, externalUserId = "runner_user", publishableKey = key,
                recipientAddress = sender, destinationChainType = ChainType.ETHEREUM,
                destinationChainId = "8453", destinationTokenAddress = usdcOnBase,
                enableConnectExchange = true, enablePayWithCashApp = true,
                onDepositSuccess = { println("deposit succeeded: $it") },
                onDepositError = { println("deposit failed: $it") },
            )
        }
        // beginDeposit and beginWithdraw only start an activity on the application context;
        // Robolectric records that intent instead of running it, and nextStartedActivity hands it
        // to ActivityScenario to launch.
        val scenario = ActivityScenario.launch<Activity>(shadowOf(app).nextStartedActivity)
        val anyText = SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }
        // Waits up to 20 s for more than three text nodes, a sign the modal has rendered past its
        // first frame; the sleep then gives later network results time to arrive, and waitForIdle
        // lets the last recomposition settle before reading.
        rule.waitUntil(20_000) { rule.onAllNodes(anyText, useUnmergedTree = true).fetchSemanticsNodes().size > 3 }
        Thread.sleep(3_000)
        rule.waitForIdle()

        println("---- $modal modal, texts on screen ----")
        // The unmerged tree lists texts inside merged rows separately; each node's Text property
        // is a list, so it is flattened into one line per text.
        rule.onAllNodes(anyText, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach { println(it) }

        scenario.onActivity { activity ->
            val views = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.window?.decorView)
            // The bitmap takes the largest width and height of the collected views; they are drawn
            // in order, so a dialog lands on top of the activity.
            val bitmap = Bitmap.createBitmap(views.maxOf { it.width }, views.maxOf { it.height }, Bitmap.Config.ARGB_8888)
            views.forEach { it.draw(Canvas(bitmap)) }
            // The path is relative to the working directory, so the PNG ends up in target/ when
            // run through Maven from the project root.
            val file = File("target", "modal-$modal.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("---- window saved to ${file.path} ----")
        }
    }
}
