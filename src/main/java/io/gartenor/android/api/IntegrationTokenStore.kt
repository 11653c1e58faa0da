/*
 * Stores one JSON-encoded StoredIntegration per provider key in SharedPreferences, which are
 * chosen once by init. init must run before getShared, which throws otherwise. get, set and remove
 * all lock the same object, so their reads and edits do not interleave. Writes use apply, which
 * updates memory at once and writes to disk later.
 */
package io.gartenor.android.api

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.serialization.json.Json

/**
 * Backing storage for the SDK's OAuth credentials, keyed by integration
 * provider. Tokens are encrypted at rest via `androidx.security:security-crypto`
 * when available, otherwise kept in plain SharedPreferences.
 */
class IntegrationTokenStore private constructor(private val prefs: SharedPreferences) {

    /**
     * ignoreUnknownKeys lets stored JSON with extra fields still decode; encodeDefaults writes
     * default-valued properties too.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val lock = Any()

    fun get(provider: String): StoredIntegration? = synchronized(lock) {
        // A missing key returns null before any parsing.
        val raw = prefs.getString(provider, null) ?: return@synchronized null
        try {
            json.decodeFromString(StoredIntegration.serializer(), raw)
        } catch (e: Exception) {
            null
        }
    }

    fun set(integration: StoredIntegration) {
        synchronized(lock) {
            // The key is the integration's own provider, so a later set for that provider
            // overwrites the earlier entry.
            val raw = json.encodeToString(StoredIntegration.serializer(), integration)
            prefs.edit().putString(integration.integrationProvider, raw).apply()
        }
    }

    fun remove(provider: String) {
        synchronized(lock) {
            prefs.edit().remove(provider).apply()
        }
    }

    /**
     * True only when an entry exists and also decodes.
     */
    fun hasToken(provider: String): Boolean = get(provider) != null

    companion object {
        private const val TAG = "GartenorTokenStore"
        private const val PREFS_NAME = "io.gartenor.sdk.integrations"

        @Volatile
        private var sharedInstance: IntegrationTokenStore? = null

        /** Initializes the shared store; only the application context is kept. */
        @JvmStatic
        fun init(context: Context) {
            // This check takes no lock, and @Volatile makes a finished instance visible to it.
            // Later calls are ignored, whatever context they pass.
            if (sharedInstance != null) return
            synchronized(this) {
                // The check is repeated under the lock so two racing first calls build only one
                // store.
                if (sharedInstance == null) {
                    val appContext = context.applicationContext
                    val prefs: SharedPreferences = try {
                        val masterKey = MasterKey.Builder(appContext)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build()
                        EncryptedSharedPreferences.create(
                            appContext,
                            PREFS_NAME,
                            masterKey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                        )
                    } catch (e: Exception) {
                        Log.e(
                            TAG,
                            "EncryptedSharedPreferences init failed – tokens will be stored " +
                                "UNENCRYPTED in plain-text SharedPreferences. This may expose " +
                                "sensitive OAuth credentials on disk.",
                            e,
                        )
                        // Any exception from key or encrypted-prefs creation lands here and uses a
                        // private file with the same name.
                        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    }
                    sharedInstance = IntegrationTokenStore(prefs)
                }
            }
        }

        /**
         * error throws IllegalStateException when init has not run.
         */
        fun getShared(): IntegrationTokenStore =
            sharedInstance
                ?: error("IntegrationTokenStore.init(context) must be called before use")
    }
}
