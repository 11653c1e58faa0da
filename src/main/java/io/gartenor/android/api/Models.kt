/*
 * Provides shared constants and lookup helpers for chains, wallets and icons. Every icon URL
 * passes through a rewrite that swaps the local port-3002 host for the configured API host, so
 * icons returned with a localhost URL load from that host instead.
 */
package io.gartenor.android.api

// Solana USDC address
const val SOLANA_USDC_ADDRESS = "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v"

// Chain ID constants
const val HYPERCORE_CHAIN_ID = "1337"

/**
 * Fix localhost URLs by replacing them with the host of the configured base URL
 */
private fun fixLocalhostUrl(url: String): String {
    val configuredBaseUrl = try {
        APIConfiguration.shared.baseURL
    } catch (e: Exception) {
        return url
    }
    // When the configured base is itself localhost, the URL is already correct and is left as is.
    if (configuredBaseUrl.contains("localhost")) return url

    // Strips the scheme and any trailing slashes so only host and port remain, because the
    // replacement keeps the URL's own scheme and path.
    var configuredHost = configuredBaseUrl
    if (configuredHost.startsWith("http://")) configuredHost = configuredHost.removePrefix("http://")
    if (configuredHost.startsWith("https://")) configuredHost = configuredHost.removePrefix("https://")
    configuredHost = configuredHost.trimEnd('/')

    return url
        .replace("localhost:3002", configuredHost)
        .replace("127.0.0.1:3002", configuredHost)
}

/**
 * Resolve icon URL from iconUrls array or fallback to fallbackUrl, preferring specified format.
 */
fun resolveIconUrl(iconUrls: List<IconUrlInfo>?, fallbackUrl: String, preferredFormat: IconFormat = IconFormat.PNG): String {
    if (iconUrls != null) {
        // The match compares against IconFormat's string form, so it is case-sensitive and must
        // equal it exactly.
        val preferred = iconUrls.firstOrNull { it.format == preferredFormat.toString() }
        if (preferred != null) return fixLocalhostUrl(preferred.url)
        // Only an SVG request falls back to a PNG entry; any other miss goes to fallbackUrl.
        if (preferredFormat == IconFormat.SVG) {
            val pngFallback = iconUrls.firstOrNull { it.format == "png" }
            if (pngFallback != null) return fixLocalhostUrl(pngFallback.url)
        }
    }
    return fixLocalhostUrl(fallbackUrl)
}

/**
 * Get chain display name from chainType and chainId using the given chains.
 */
fun getChainName(chains: List<TokenChain>, chainType: String, chainId: String): String {
    // An exact chainId match wins over a chainType match; with neither, chainType "solana" yields
    // "Solana".
    chains.firstOrNull { it.chainId == chainId }?.let { return it.chainName }
    chains.firstOrNull { it.chainType == chainType }?.let { return it.chainName }
    return chainType.replaceFirstChar { it.uppercase() }
}

/**
 * Returns the wallet for a given chain type from the wallets list
 */
fun List<Wallet>.getByChainType(chainType: ChainType): Wallet? {
    return this.firstOrNull { it.chainType == chainType }
}

/**
 * Check if a chain ID is a HyperCore chain.
 */
fun isHypercoreChain(chainId: String): Boolean {
    return chainId == HYPERCORE_CHAIN_ID
}
