/*
 * The stand-in's catalogue: the chains, tokens, fiat currencies, exchanges and on-ramp providers
 * that its answers are computed from. Prices and rates are fixed round numbers; chain ids of the
 * Solana and Bitcoin entries are the stand-in's own.
 */

/** network is the name the on-ramp and exchange calls use ("base"); type is the chain type. */
data class Chain(
    val network: String, val name: String, val type: String, val id: String,
    val feeUsd: Double, val minDepositUsd: Double, val seconds: Int,
)

/** addresses maps a chain's network to the token's address on it. */
data class Token(
    val symbol: String, val name: String, val decimals: Int, val priceUsd: Double,
    val addresses: Map<String, String>, val newlyAdded: Boolean = false,
)

/** perUsd is how much of the currency one US dollar buys; min and max bound an on-ramp amount. */
data class Fiat(
    val code: String, val name: String, val perUsd: Double, val countries: List<String>,
    val min: Double, val max: Double, val default: Double, val suggested: List<Double>,
)

data class ExchangeInfo(
    val id: String, val name: String, val description: String, val enabled: Boolean,
    val networks: List<String>, val currencies: List<String>,
)

data class Provider(val id: String, val name: String, val feePercent: Double)

object Catalogue {
    const val PROJECT_NAME = "Stand-in Project"

    val chains = listOf(
        Chain("ethereum", "Ethereum", "ethereum", "1", 1.50, 10.0, 180),
        Chain("base", "Base", "ethereum", "8453", 0.01, 1.0, 30),
        Chain("arbitrum", "Arbitrum", "ethereum", "42161", 0.02, 1.0, 30),
        Chain("hypercore", "Hypercore", "ethereum", "1337", 0.0, 5.0, 60),
        Chain("solana", "Solana", "solana", "101", 0.01, 1.0, 20),
        Chain("bitcoin", "Bitcoin", "bitcoin", "8333", 2.00, 20.0, 1800),
    )

    val tokens = listOf(
        Token("USDC", "USD Coin", 6, 1.0, mapOf(
            "ethereum" to "0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48",
            "base" to "0x833589fcd6edb6e08f4c7c32d4f71b54bda02913",
            "arbitrum" to "0xaf88d065e77c8cc2239327c5edb3a432268e5831",
            "hypercore" to "0x6d1e7cde53ba9467b783cb7c530ce0540000c0de",
            "solana" to "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v",
        )),
        Token("ETH", "Ether", 18, 3000.0, mapOf(
            "ethereum" to "0xeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee",
            "base" to "0xeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee",
            "arbitrum" to "0xeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee",
        )),
        Token("SOL", "Solana", 9, 150.0, mapOf("solana" to "11111111111111111111111111111111"), newlyAdded = true),
        Token("BTC", "Bitcoin", 8, 60000.0, mapOf("bitcoin" to "btc")),
    )

    val fiats = listOf(
        Fiat("USD", "US Dollar", 1.0, listOf("US"), 20.0, 10000.0, 100.0, listOf(50.0, 100.0, 250.0)),
        Fiat("EUR", "Euro", 0.92, listOf("DE", "FR", "ES", "IT", "NL"), 20.0, 9000.0, 100.0, listOf(50.0, 100.0, 250.0)),
        Fiat("GBP", "British Pound", 0.79, listOf("GB"), 15.0, 8000.0, 80.0, listOf(40.0, 80.0, 200.0)),
    )

    val exchanges = listOf(
        ExchangeInfo("coinbase", "Coinbase", "Transfer from your Coinbase account", true,
            listOf("ethereum", "base", "solana", "bitcoin"), listOf("USDC", "ETH", "SOL", "BTC")),
        ExchangeInfo("kraken", "Kraken", "Transfer from your Kraken account", false,
            listOf("ethereum", "bitcoin"), listOf("USDC", "ETH", "BTC")),
    )

    val providers = listOf(
        Provider("rampone", "RampOne", 2.5),
        Provider("cardbridge", "CardBridge", 3.9),
    )

    /** Cash App pays in US dollars only, within these bounds, for this fee. */
    const val CASHAPP_MIN = 1.0
    const val CASHAPP_MAX = 2500.0
    const val CASHAPP_FEE_PERCENT = 1.5

    val paymentNetworks = listOf("Visa", "Mastercard", "Apple Pay", "Google Pay")
    val featuredTokens = listOf("USDC", "ETH", "SOL", "BTC")

    fun chain(type: String, id: String) = chains.firstOrNull { it.type == chainType(type) && it.id == id }
    fun chainByNetwork(network: String) = chains.firstOrNull { it.network.equals(network, true) }
    fun token(symbol: String) = tokens.firstOrNull { it.symbol.equals(symbol, true) }
    fun tokenAt(chain: Chain, address: String) =
        tokens.firstOrNull { it.addresses[chain.network]?.equals(address, true) == true }
    fun fiat(code: String) = fiats.firstOrNull { it.code.equals(code, true) }

    /** The SDK's comments also speak of "evm" for the ethereum chain type. */
    fun chainType(type: String) = if (type.equals("evm", true)) "ethereum" else type.lowercase()
}
