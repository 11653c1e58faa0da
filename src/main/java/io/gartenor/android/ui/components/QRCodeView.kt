/*
 * Renders a string as a QR code drawn with round dots inside a rounded, bordered, themed box, with
 * an optional circular chain icon laid over the center. ZXing encodes the value once per distinct
 * value into a one-cell-per-module matrix. A Canvas then scales that matrix to its own width and
 * draws a circle for each dark module. Modules near the middle are left out so the overlaid icon
 * does not sit on top of dots.
 */
package io.gartenor.android.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import io.gartenor.android.ui.LocalGartenorTheme
import kotlin.math.sqrt

@Composable
fun QRCodeView(
    value: String,
    modifier: Modifier = Modifier,
    size: Dp = 200.dp,
    chainIconUrl: String? = null,
    isDark: Boolean = true
) {
    val theme = LocalGartenorTheme.current
    
    // Colors for light/dark themes
    val qrBackgroundColor = if (isDark) Color(0xFF1C1C1E) else Color.White
    val borderColor = if (isDark) Color.White.copy(alpha = 0.1f) else Color.Black.copy(alpha = 0.1f)
    
    // Module (Dot) Color: white for dark mode, black for light mode
    val dotColor = if (isDark) Color.White else Color.Black

    // Keyed on value alone, so isDark or size changes redraw without re-encoding; if encoding
    // throws, the matrix is null and only the box and any icon are shown.
    val qrCodeMatrix = remember(value) {
        try {
            // Level H lets the code stay readable with roughly 30% of it damaged, which is what
            // allows the center dots to be cleared for the icon.
            val hints = mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1 // Highly compact margin
            )
            // Margin 1 adds one light module on each side, so a 21-module code yields a 23 by 23
            // matrix.
            QRCodeWriter().encode(
                value,
                BarcodeFormat.QR_CODE,
                0, // 0,0 yields the minimal matrix, scaled later on the Canvas
                0,
                hints
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // The border is drawn with the same corner radius as the clip so it follows the rounded edge.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(qrBackgroundColor)
            .border(theme.cardBorderWidth, borderColor, RoundedCornerShape(theme.cardRadius)),
        contentAlignment = Alignment.Center
    ) {
        // The Canvas is square because the box has a fixed size and the padding is equal on all
        // sides, so one module size from the width fits both axes.
        qrCodeMatrix?.let { matrix ->
            Canvas(modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)) {
                
                val matrixWidth = matrix.width
                val matrixHeight = matrix.height
                
                // Calculate each module block size from the canvas width
                val moduleSize = this.size.width / matrixWidth
                // A radius of 0.32 modules gives dots 0.64 modules wide, which leaves visible gaps
                // between neighbors.
                val circleRadius = moduleSize * 0.32f
                
                val centerRadiusX = matrixWidth / 2f
                val centerRadiusY = matrixHeight / 2f
                // For a 23-wide matrix the center is 11.5 and the limit is 3.45. Cell (11,11) is
                // about 0.71 away and is skipped. Cell (15,11) is about 3.54 away and is drawn.
                val exclusionRadiusLimit = matrixWidth * 0.15f

                for (y in 0 until matrixHeight) {
                    for (x in 0 until matrixWidth) {
                        if (matrix.get(x, y)) {
                            // Check distance from center for the icon exclusion circle
                            val distanceToCenter = sqrt(
                                (x - centerRadiusX) * (x - centerRadiusX) + 
                                (y - centerRadiusY) * (y - centerRadiusY)
                            )

                            // Skip pixels inside the exclusion area in the middle
                            if (distanceToCenter < exclusionRadiusLimit) continue

                            // Adding half a module centers each dot within its cell.
                            val drawX = x * moduleSize + (moduleSize / 2f)
                            val drawY = y * moduleSize + (moduleSize / 2f)

                            drawCircle(
                                color = dotColor,
                                radius = circleRadius,
                                center = Offset(drawX, drawY)
                            )
                        }
                    }
                }
            }
        }

        // Chain icon overlaid at the center on a circular background
        if (chainIconUrl != null) {
            // The icon's background uses the same color as the box, so it reads as a disc over the
            // cleared area.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(qrBackgroundColor),
                contentAlignment = Alignment.Center
            ) {
                // The image is cropped to a circle that is 6dp inside the 48dp disc on each side.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(chainIconUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
