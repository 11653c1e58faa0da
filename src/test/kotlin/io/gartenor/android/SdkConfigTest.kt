/*
 * Checks that GartenorSDK.configure stores the base URL and key in APIConfiguration.shared, and
 * that icon URLs are joined onto that base under /api/public/; tearDown resets the shared
 * configuration so later tests don't inherit it.
 */
package io.gartenor.android

import io.gartenor.android.api.APIConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class SdkConfigTest {
    @After fun tearDown() = APIConfiguration.shared.reset()

    @Test fun configureSetsBaseUrlAndIconUrl() {
        GartenorSDK.configure(baseURL = "http://127.0.0.1:3002", publishableKey = "pk_live_1")
        assertEquals("http://127.0.0.1:3002", GartenorSDK.getAPIBaseURL())
        assertEquals("http://127.0.0.1:3002/api/public/icons/a.png", GartenorSDK.getIconURL("icons/a.png"))
        assertEquals("pk_live_1", APIConfiguration.shared.publishableKey)
    }
}
