/*
 * Shows the deposit flow as a modal bottom sheet inside its own activity. The activity reads a
 * launch token from the intent and takes the matching payload out of GartenorLaunchRegistry. It
 * then renders DepositView with the payload's configuration and callbacks, styled by a theme
 * resolved from that configuration. Closing or dismissing the sheet clears a visibility flag, and
 * an effect watching that flag finishes the activity.
 */
package io.gartenor.android.launchers

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.isDark
import io.gartenor.android.ui.views.DepositView

public class GartenorDepositActivity : ComponentActivity() {
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val token = intent.getStringExtra(EXTRA_LAUNCH_TOKEN)
        // consumeDeposit removes the entry, so if onCreate runs again with the same intent, the
        // lookup returns null.
        val payload = token?.let { GartenorLaunchRegistry.consumeDeposit(it) }

        // A missing extra, an unknown token or an already-consumed token ends the activity before
        // any UI is set.
        if (payload == null) {
            finish()
            return
        }

        setContent {
            // Both ways of closing the sheet set this flag to false, and that is the only way the
            // UI finishes the activity.
            var isVisible by remember { mutableStateOf(true) }

            val configuration = payload.configuration
            val callbacks = payload.callbacks
            val isDark = isDark(configuration.theme)
            val resolvedTheme = GartenorResolvedTheme.resolve(configuration.appearance, isDark)
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

            // Because finish runs in an effect keyed on the flag, it happens after the
            // recomposition that drops the sheet.
            LaunchedEffect(isVisible) {
                if (!isVisible) finish()
            }

            if (isVisible) {
                CompositionLocalProvider(LocalGartenorTheme provides resolvedTheme) {
                    // Only a dismiss request calls callbacks.onDismiss; DepositView's onDismiss
                    // hides the sheet without calling it.
                    ModalBottomSheet(
                        onDismissRequest = {
                            callbacks.onDismiss?.invoke()
                            isVisible = false
                        },
                        sheetState = sheetState,
                        shape = RoundedCornerShape(
                            topStart = resolvedTheme.containerRadius,
                            topEnd = resolvedTheme.containerRadius,
                        ),
                        containerColor = resolvedTheme.background,
                    ) {
                        DepositView(
                            configuration = configuration,
                            callbacks = callbacks,
                            onDismiss = { isVisible = false },
                        )
                    }
                }
            }
        }
    }

    public companion object {
        public const val EXTRA_LAUNCH_TOKEN: String = "io.gartenor.android.EXTRA_LAUNCH_TOKEN"
    }
}
