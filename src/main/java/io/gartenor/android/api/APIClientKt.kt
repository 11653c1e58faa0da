/*
 * Exposes the API as top-level suspend functions, each forwarding its arguments unchanged to the
 * one shared APIClient instance, so callers never hold a client reference. Every request goes
 * through APIClient.shared, so any state that object keeps is common to all of these calls. Most
 * functions take an optional publishableKey and pass it on as given; a null is forwarded rather
 * than replaced at this layer. getWallet is the only local helper and makes no network call.
 */
package io.gartenor.android.api

@Deprecated(
    message = "Use createDepositAddress instead",
    replaceWith = ReplaceWith("createDepositAddress(externalUserId = userId)")
)
/**
 * Deprecated alias: userId is passed in the external user id position, so it gives the same result
 * as createDepositAddress called with the same values.
 */
suspend fun createEOA(userId: String, publishableKey: String? = null): DepositAddressResponse {
    return APIClient.shared.createDepositAddress(userId, publishableKey = publishableKey)
}

suspend fun createDepositAddress(externalUserId: String, publishableKey: String? = null): DepositAddressResponse {
    return APIClient.shared.createDepositAddress(externalUserId, publishableKey = publishableKey)
}

suspend fun queryExecutions(externalUserId: String, publishableKey: String? = null): QueryExecutionsResponse {
    return APIClient.shared.queryExecutions(externalUserId, publishableKey = publishableKey)
}

/**
 * Every destination filter is optional and forwarded positionally in this order, so omitted
 * filters reach the client as nulls.
 */
suspend fun getSupportedDepositTokens(
    destinationChainType: String? = null,
    destinationChainId: String? = null,
    destinationTokenAddress: String? = null,
    publishableKey: String? = null
): SupportedDepositTokensResponse {
    return APIClient.shared.getSupportedDepositTokens(destinationChainType, destinationChainId, destinationTokenAddress, publishableKey)
}

suspend fun getOnrampQuotes(request: OnrampQuotesRequest, publishableKey: String? = null): OnrampQuotesResponse {
    return APIClient.shared.getOnrampQuotes(request, publishableKey)
}

suspend fun createOnrampSession(request: OnrampSessionRequest, publishableKey: String? = null): OnrampSessionResponse {
    return APIClient.shared.createOnrampSession(request, publishableKey)
}

suspend fun getMeldQuotes(request: MeldQuotesRequest, publishableKey: String? = null): MeldQuotesResponse {
    return APIClient.shared.getMeldQuotes(request, publishableKey)
}

suspend fun createMeldSession(request: MeldSessionRequest, publishableKey: String? = null): MeldSessionResponse {
    return APIClient.shared.createMeldSession(request, publishableKey)
}

suspend fun getFiatCurrencies(publishableKey: String? = null): FiatCurrenciesResponse {
    return APIClient.shared.getFiatCurrencies(publishableKey)
}

/**
 * Scans in list order and returns the first wallet whose chainType matches; later duplicates are
 * ignored, and an empty list or no match gives null.
 */
fun getWallet(wallets: List<Wallet>, chainType: ChainType): Wallet? {
    return wallets.firstOrNull { it.chainType == chainType }
}

/**
 * getTokenChains and getIpAddress take no publishableKey, so this layer supplies none to the
 * client for them.
 */
suspend fun getTokenChains(): TokenChainsResponse {
    return APIClient.shared.getTokenChains()
}

suspend fun getProjectConfig(publishableKey: String? = null): ProjectConfigResponse {
    return APIClient.shared.getProjectConfig(publishableKey)
}

suspend fun getIpAddress(): IpAddressResponse {
    return APIClient.shared.getIpAddress()
}

// Balance API methods

suspend fun getAddressBalances(
    address: String,
    chainType: String,
    publishableKey: String? = null
): AddressBalancesResponse {
    return APIClient.shared.getAddressBalances(address, chainType, publishableKey)
}

suspend fun getAddressBalance(
    address: String,
    chainType: String,
    chainId: String,
    tokenAddress: String,
    publishableKey: String? = null
): AddressBalanceResponse {
    return APIClient.shared.getAddressBalance(address, chainType, chainId, tokenAddress, publishableKey)
}

// Cash App API methods

suspend fun createCashAppSession(
    request: CashAppSessionRequest,
    publishableKey: String? = null
): CashAppSessionResponse {
    return APIClient.shared.createCashAppSession(request, publishableKey)
}

suspend fun getCashAppSessionStatus(
    externalId: String,
    publishableKey: String? = null
): CashAppSessionStatusResponse {
    return APIClient.shared.getCashAppSessionStatus(externalId, publishableKey)
}

// Exchange API methods

suspend fun getExchanges(
    publishableKey: String? = null
): ExchangesResponse {
    return APIClient.shared.getExchanges(publishableKey)
}

/**
 * provider falls back to "coinbase" when omitted and is forwarded as given, with no check against
 * the list getExchanges returns.
 */
suspend fun getExchangeHoldings(
    accessToken: String,
    provider: String = "coinbase",
    publishableKey: String? = null
): ExchangeHoldingsResponse {
    return APIClient.shared.getExchangeHoldings(accessToken, provider, publishableKey)
}
