/*
 * Hosts the withdraw bottom sheet in its own activity. It passes the intent's token to
 * GartenorLaunchRegistry.consumeWithdraw for the configuration and callbacks. The remembered
 * isVisible flag drives the sheet: dismissing clears it, and the LaunchedEffect keyed on it then
 * finishes the activity.
 */
package io.gartenor.android.launchers

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import io.gartenor.android.ui.views.WithdrawBottomSheet

class GartenorWithdrawActivity : ComponentActivity() {

    companion object {
        const val EXTRA_LAUNCH_TOKEN = "io.gartenor.android.EXTRA_LAUNCH_TOKEN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val token = intent.getStringExtra(EXTRA_LAUNCH_TOKEN)
        val payload = token?.let { GartenorLaunchRegistry.consumeWithdraw(it) }
        // A missing token and a null registry result both end here, so the activity closes without
        // drawing anything.
        if (payload == null) {
            finish()
            return
        }

        setContent {
            // Starts true so the sheet shows on first composition.
            var isVisible by remember { mutableStateOf(true) }
            val configuration = payload.configuration
            val callbacks = payload.callbacks

            // Close the activity once the sheet has been dismissed
            LaunchedEffect(isVisible) {
                if (!isVisible) {
                    finish()
                }
            }

            WithdrawBottomSheet(
                isVisible = isVisible,
                configuration = configuration,
                callbacks = callbacks,
                onDismiss = { isVisible = false }
            )
        }
    }
}
