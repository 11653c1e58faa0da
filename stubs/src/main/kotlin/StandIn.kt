/*
 * A plain stand-in for the Gartenor API, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that answers every /v1/public path the SDK's APIClient calls, the icons under
 * /api/public/icons/, and, under /stub/, a stand-in chain (POST /stub/chain/transfers, GET
 * /stub/tx/{hash}) and the pages a browser opens (OAuth authorize, payment pages with pay and
 * decline links). Its state is in memory; every answer is computed from the request, that state
 * and Catalogue.kt. A bad request gets a 4xx with {"error": ...}.
 *
 * Settings, each a system property (-D...) or else an environment variable:
 *   stub.port        / STUB_PORT         port, default 3002
 *   stub.country     / STUB_COUNTRY      country that ip_address reports, default US
 *   stub.subdivision / STUB_SUBDIVISION  subdivision that ip_address reports, default NY
 *   stub.blocked     / STUB_BLOCKED      blocked countries, comma-separated ("US-NY" blocks one
 *                                        subdivision), default none
 *   stub.session.seconds / STUB_SESSION_SECONDS  lifetime of a Cash App session, default 900
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun setting(property: String, env: String, default: String) =
    System.getProperty(property) ?: System.getenv(env) ?: default

val COUNTRY = setting("stub.country", "STUB_COUNTRY", "US").trim().uppercase()
val SUBDIVISION = setting("stub.subdivision", "STUB_SUBDIVISION", "NY").trim().uppercase()
val BLOCKED = setting("stub.blocked", "STUB_BLOCKED", "").split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
val SESSION_SECONDS = setting("stub.session.seconds", "STUB_SESSION_SECONDS", "900").toLong()

val json = Json { ignoreUnknownKeys = true; isLenient = true }

class Refused(val status: Int, message: String) : Exception(message)
fun refuse(message: String, status: Int = 400): Nothing = throw Refused(status, message)

class Page(val type: String, val bytes: ByteArray)
fun html(title: String, text: String) =
    Page("text/html; charset=utf-8", "<!doctype html><title>$title</title><h1>$title</h1><p>$text</p>".toByteArray())

// ---- JSON, hashes, addresses, amounts ----

fun obj(vararg fields: Pair<String, Any?>) = JsonObject(fields.filter { it.second != null }.associate { it.first to el(it.second) })
fun el(v: Any?): JsonElement = when (v) {
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::el))
    else -> JsonNull
}
fun dataOf(list: List<Any?>) = obj("data" to list)

fun sha(s: String): ByteArray = MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
fun base58(b: ByteArray): String {
    val alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"
    var n = BigInteger(1, b)
    val out = StringBuilder()
    while (n.signum() > 0) n.divideAndRemainder(BigInteger.valueOf(58)).let { out.append(alphabet[it[1].toInt()]); n = it[0] }
    return out.reverse().toString()
}

fun addressFor(type: String, seed: String): String {
    val h = sha(seed)
    return when (type) {
        "ethereum" -> "0x" + hex(h).take(40)
        "solana" -> base58(h)
        else -> "bc1q" + (0 until 38).map { "qpzry9x8gf2tvdw0s3jn54khce6mua7l"[(h[it % 32].toInt() shr (it / 32)) and 31] }.joinToString("")
    }
}
fun validAddress(type: String, a: String) = when (Catalogue.chainType(type)) {
    "ethereum" -> Regex("0x[0-9a-fA-F]{40}").matches(a)
    "solana" -> Regex("[1-9A-HJ-NP-Za-km-z]{32,44}").matches(a)
    "bitcoin" -> Regex("bc1[02-9ac-hj-np-z]{8,87}|[13][1-9A-HJ-NP-Za-km-z]{25,34}").matches(a)
    else -> false
}
/** EVM addresses compare without case. */
fun norm(type: String, a: String) = if (type == "ethereum") a.lowercase() else a
fun txHash(type: String, seed: String) = when (type) {
    "ethereum" -> "0x" + hex(sha(seed))
    "solana" -> base58(sha(seed) + sha("$seed#"))
    else -> hex(sha(seed))
}

fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)
fun human(base: BigInteger, decimals: Int) = BigDecimal(base, decimals)
fun baseUnits(amount: BigDecimal, decimals: Int) = amount.movePointRight(decimals).setScale(0, RoundingMode.DOWN).toBigInteger()
fun plain(d: BigDecimal): String = d.stripTrailingZeros().toPlainString()
fun money(d: Double) = "%.2f".format(Locale.ROOT, d)
fun Double.r(n: Int) = BigDecimal.valueOf(this).setScale(n, RoundingMode.HALF_UP).toDouble()
fun positive(text: String) = text.trim().toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: refuse("amount \"$text\" is not a positive number")
fun scaleOf(token: Token) = minOf(token.decimals, 8)

fun chainOf(type: String, id: String) = Catalogue.chain(type, id) ?: refuse("unknown chain $type/$id")
fun tokenOf(chain: Chain, address: String) = Catalogue.tokenAt(chain, address) ?: refuse("unknown token $address on ${chain.name}")
fun tokenOn(symbol: String, network: String): Pair<Chain, Token> {
    val chain = Catalogue.chainByNetwork(network) ?: refuse("unknown network $network")
    val token = Catalogue.token(symbol)?.takeIf { chain.network in it.addresses } ?: refuse("no $symbol on $network")
    return chain to token
}
fun blocked(country: String, subdivision: String?) =
    country.uppercase() in BLOCKED || (subdivision != null && "${country.uppercase()}-${subdivision.uppercase()}" in BLOCKED)

/** Price impact of going from one token and chain to another, in percent. */
fun impact(sc: Chain, st: Token, dc: Chain, dt: Token) = when { st != dt -> 0.3; sc != dc -> 0.05; else -> 0.0 }

// ---- State ----

class Destination(val chain: Chain, val token: Token, val recipient: String)
class DepositWallet(val id: String, val user: String, val action: String, val type: String, val address: String, val dest: Destination)

class Execution(
    val id: String, val user: String, val action: String, val wallet: DepositWallet?, val provider: String, val txHash: String,
    val source: Chain, val sourceToken: Token, val sourceBase: BigInteger, val dest: Destination,
    val sourceCurrency: String? = null, val onChain: Boolean = false, var status: String = "waiting",
) {
    val createdAt = now()
    var updatedAt = createdAt
    var destTx: String? = null
    val usd get() = human(sourceBase, sourceToken.decimals).toDouble() * sourceToken.priceUsd
    val destBase get() = baseUnits(BigDecimal.valueOf(usd * (1 - impact(source, sourceToken, dest.chain, dest.token) / 100) / dest.token.priceUsd), dest.token.decimals)
}

class CashSession(val id: String, val externalId: String, val user: String, val dest: Destination, val amount: Double, val expiresAt: Instant) {
    var status = "pending"
    var updatedAt = now()
    val destAmount get() = BigDecimal.valueOf(amount * (1 - Catalogue.CASHAPP_FEE_PERCENT / 100) / dest.token.priceUsd).setScale(scaleOf(dest.token), RoundingMode.DOWN)
}
/** A payment page: its text, and what following its pay or decline link does, once. */
class PayPage(val text: String, val settle: (paid: Boolean) -> Unit) { var settled = false }
class OAuthFlow(val provider: String) { var authorized = false; var token: String? = null }
class Account(val provider: String, val holdings: MutableMap<String, BigDecimal>, val expiresAt: Instant)
class Transfer(
    val id: String, val account: Account, val token: Token, val amount: BigDecimal, val chain: Chain,
    val destination: String, val feeIncluded: Boolean, val fee: BigDecimal, val expiresAt: Instant,
) {
    var status = "pending"
    val total: BigDecimal get() = if (feeIncluded) amount else amount + fee
    val received: BigDecimal get() = if (feeIncluded) amount - fee else amount
}

var counter = 0
fun newId(prefix: String) = "${prefix}_" + hex(sha("$prefix|${++counter}|${System.nanoTime()}")).take(20)

val walletsByRequest = mutableMapOf<String, List<DepositWallet>>()
val walletsById = mutableMapOf<String, DepositWallet>()
val walletsByAddress = mutableMapOf<String, DepositWallet>()
val executions = mutableListOf<Execution>()
val ledger = mutableMapOf<String, BigInteger>()
val chainTxs = mutableMapOf<String, JsonObject>()
val payPages = mutableMapOf<String, PayPage>()
val cashSessions = mutableMapOf<String, CashSession>()
val oauthFlows = mutableMapOf<String, OAuthFlow>()
val accounts = mutableMapOf<String, Account>()
val transfers = mutableMapOf<String, Transfer>()

fun ledgerKey(chain: Chain, token: Token, address: String) = "${chain.network}|${token.symbol}|${norm(chain.type, address)}"
fun balanceOf(chain: Chain, token: Token, address: String) = ledger[ledgerKey(chain, token, address)] ?: BigInteger.ZERO
fun credit(chain: Chain, token: Token, address: String, amount: BigInteger) {
    ledger[ledgerKey(chain, token, address)] = (balanceOf(chain, token, address) + amount).max(BigInteger.ZERO)
}

/** Records a transfer on the stand-in chain; one to a deposit or withdraw-intent wallet starts an execution. */
fun send(chain: Chain, token: Token, to: String, amount: BigInteger, from: String?, provider: String = "direct"): Pair<String, Execution?> {
    if (from != null) {
        if (balanceOf(chain, token, from) < amount) refuse("insufficient ${token.symbol} at $from")
        credit(chain, token, from, amount.negate())
    }
    credit(chain, token, to, amount)
    val hash = txHash(chain.type, "tx|${++counter}|$to|$amount")
    chainTxs[hash] = obj(
        "transaction_hash" to hash, "chain_type" to chain.type, "chain_id" to chain.id,
        "token_address" to token.addresses[chain.network], "from_address" to from, "to_address" to to, "amount" to amount.toString(),
    )
    val execution = walletsByAddress[norm(chain.type, to)]?.takeIf { it.type == chain.type }?.let {
        Execution(newId("ex"), it.user, it.action, it, provider, hash, chain, token, amount, it.dest, onChain = true).also(executions::add)
    }
    return hash to execution
}

/** waiting -> pending -> succeeded, one step a call; success pays the recipient on the destination chain. */
fun advance(e: Execution) {
    when (e.status) {
        "waiting" -> e.status = "pending"
        "pending" -> {
            e.status = "succeeded"
            if (e.onChain) e.wallet?.let { credit(e.source, e.sourceToken, it.address, e.sourceBase.negate()) }
            credit(e.dest.chain, e.dest.token, e.dest.recipient, e.destBase)
            e.destTx = txHash(e.dest.chain.type, "settle|${e.id}")
        }
        else -> return
    }
    e.updatedAt = now()
}

// ---- One request ----

class Call(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path: String = ex.requestURI.rawPath
    val text = ex.requestBody.readBytes().decodeToString()
    val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}")
    val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    fun param(name: String) = query[name]?.takeIf { it.isNotBlank() } ?: refuse("missing query parameter $name")
    inline fun <reified T> body(): T = json.decodeFromString<T>(text.ifBlank { "{}" })

    fun icon(kind: String, name: String) = "$base/api/public/icons/$kind/${name.lowercase().replace(' ', '-')}.png"
    fun icons(kind: String, name: String) = listOf(obj("url" to icon(kind, name), "format" to "png"))

    fun destination(type: String, id: String, tokenAddress: String, recipient: String): Destination {
        val chain = chainOf(type, id)
        val token = tokenOf(chain, tokenAddress)
        if (!validAddress(chain.type, recipient)) refuse("recipient_address is not a valid ${chain.type} address")
        return Destination(chain, token, recipient)
    }

    fun tokenMeta(t: Token) = obj("icon_url" to icon("tokens", t.symbol), "icon_urls" to icons("tokens", t.symbol),
        "symbol" to t.symbol, "name" to t.name, "decimals" to t.decimals)
    fun chainFields(c: Chain) = arrayOf("chain_id" to c.id, "chain_name" to c.name, "chain_type" to c.type,
        "icon_url" to icon("chains", c.network), "icon_urls" to icons("chains", c.network))
    fun tokenInfo(c: Chain, t: Token) = obj("symbol" to t.symbol, "name" to t.name, "icon_url" to icon("tokens", t.symbol),
        "icon_urls" to icons("tokens", t.symbol), "token_address" to t.addresses[c.network], "chain_id" to c.id,
        "chain_name" to c.name, "chain_type" to c.type, "decimals" to t.decimals, "minimum_deposit_amount_usd" to c.minDepositUsd,
        "chain_icon_url" to icon("chains", c.network), "chain_icon_urls" to icons("chains", c.network))

    fun walletJson(w: DepositWallet) = obj("id" to w.id, "chain_type" to w.type, "address_type" to if (w.type == "ethereum") "eoa" else null,
        "address" to w.address, "destination_chain_type" to w.dest.chain.type, "destination_chain_id" to w.dest.chain.id,
        "destination_token_address" to w.dest.token.addresses[w.dest.chain.network], "recipient_address" to w.dest.recipient,
        "is_primary" to (w.type == w.dest.chain.type))

    fun executionJson(e: Execution) = obj(
        "id" to e.id, "user_id" to e.user, "deposit_wallet_id" to e.wallet?.id, "transaction_hash" to e.txHash,
        "recipient_address" to e.dest.recipient, "provider" to e.provider,
        "source_chain_type" to e.source.type, "source_chain_id" to e.source.id, "source_token_address" to e.sourceToken.addresses[e.source.network],
        "destination_chain_type" to e.dest.chain.type, "destination_chain_id" to e.dest.chain.id,
        "destination_token_address" to e.dest.token.addresses[e.dest.chain.network],
        "source_amount_base_unit" to e.sourceBase.toString(), "source_amount_usd" to money(e.usd),
        "destination_amount_base_unit" to e.destBase.toString(), "created_at" to e.createdAt.toString(), "updated_at" to e.updatedAt.toString(),
        "explorer_url" to "$base/stub/tx/${e.txHash}", "destination_explorer_url" to e.destTx?.let { "$base/stub/tx/$it" },
        "destination_transaction_hashes" to e.destTx?.let { listOf(it) }, "status" to e.status,
        "source_token_metadata" to tokenMeta(e.sourceToken), "destination_token_metadata" to tokenMeta(e.dest.token),
        "source_currency" to (e.sourceCurrency ?: e.sourceToken.symbol), "destination_currency" to e.dest.token.symbol,
    )
    /** Answers with each execution as it stands, then moves each one step on. */
    fun reportThenAdvance(list: List<Execution>) = dataOf(list.map(::executionJson)).also { list.forEach(::advance) }
}

// ---- Endpoints ----

fun Call.depositAddresses(existing: Boolean): JsonObject {
    val r = body<DepositAddressReq>()
    if (r.external_user_id.isBlank()) refuse("external_user_id is blank")
    val action = r.action_type ?: "deposit"
    if (action != "deposit" && action != "withdraw") refuse("unknown action_type $action")
    val dest = destination(r.destination_chain_type, r.destination_chain_id, r.destination_token_address, r.recipient_address)
    val key = listOf(r.external_user_id, dest.chain.network, dest.token.symbol, norm(dest.chain.type, dest.recipient), action).joinToString("|")
    if (existing) return dataOf(walletsByRequest[key].orEmpty().map(::walletJson))
    val wallets = walletsByRequest.getOrPut(key) {
        listOf("ethereum", "solana", "bitcoin").map { type ->
            DepositWallet("dw_" + hex(sha("id|$key|$type")).take(20), r.external_user_id, action, type, addressFor(type, "$key|$type"), dest)
                .also { walletsById[it.id] = it; walletsByAddress[norm(type, it.address)] = it }
        }
    }
    return dataOf(wallets.map(::walletJson))
}

fun Call.queryExecutions(): JsonObject {
    val r = body<QueryReq>()
    if (r.external_user_id.isBlank()) refuse("external_user_id is blank")
    return reportThenAdvance(executions.asReversed().filter { it.user == r.external_user_id && (r.action_type == null || it.action == r.action_type) })
}

fun Call.pollExecutions(): JsonObject {
    val wallet = walletsById[body<PollReq>().deposit_wallet_id] ?: refuse("unknown deposit_wallet_id", 404)
    return reportThenAdvance(executions.asReversed().filter { it.wallet == wallet })
}

fun Call.chainTransfer(): JsonObject {
    val r = body<ChainTransferReq>()
    val chain = chainOf(r.chain_type, r.chain_id)
    val token = tokenOf(chain, r.token_address)
    val amount = r.amount.trim().toBigIntegerOrNull()?.takeIf { it.signum() > 0 } ?: refuse("amount must be a positive whole number of base units")
    if (!validAddress(chain.type, r.to_address)) refuse("to_address is not a valid ${chain.type} address")
    val (hash, execution) = send(chain, token, r.to_address, amount, r.from_address)
    return obj("transaction_hash" to hash, "execution_id" to execution?.id)
}

fun Call.tokenChains() = dataOf(Catalogue.chains.map { obj(*chainFields(it)) })

fun Call.supportedDepositTokens(): JsonObject {
    val filtered = listOf("destination_chain_type", "destination_chain_id", "destination_token_address").all { !query[it].isNullOrBlank() }
    val dest = if (filtered) chainOf(param("destination_chain_type"), param("destination_chain_id")).let { it to tokenOf(it, param("destination_token_address")) } else null
    return dataOf(Catalogue.tokens.map { t ->
        val chains = t.addresses.keys.mapNotNull(Catalogue::chainByNetwork).map { c ->
            obj(*chainFields(c), "token_address" to t.addresses[c.network],
                "estimated_price_impact_percent" to (dest?.let { impact(c, t, it.first, it.second) } ?: 0.0),
                "max_slippage_percent" to if (dest == null || dest.second == t) 0.5 else 1.0,
                "estimated_processing_time" to c.seconds + (dest?.first?.takeIf { it != c }?.seconds ?: 0),
                "minimum_deposit_amount_usd" to c.minDepositUsd, "decimals" to t.decimals)
        }
        obj("symbol" to t.symbol, "name" to t.name, "icon_url" to icon("tokens", t.symbol), "icon_urls" to icons("tokens", t.symbol),
            "is_newly_added" to t.newlyAdded, "chains" to chains)
    })
}

fun Call.supportedDestinationTokens() = dataOf(Catalogue.tokens.map { t ->
    obj("symbol" to t.symbol, "name" to t.name, "icon_url" to icon("tokens", t.symbol), "icon_urls" to icons("tokens", t.symbol),
        "chains" to t.addresses.keys.mapNotNull(Catalogue::chainByNetwork).map { c -> obj(*chainFields(c), "token_address" to t.addresses[c.network]) })
})

fun Call.tokenMetadata(): JsonObject {
    val chain = chainOf(param("chainType"), param("chainId"))
    return tokenMeta(Catalogue.tokenAt(chain, param("tokenAddress")) ?: refuse("no such token on ${chain.name}", 404))
}

fun Call.projectConfig() = obj(
    "asset_cdn_url" to "$base/api/public",
    "transfer_crypto" to obj("networks" to Catalogue.featuredTokens.mapIndexed { i, s -> obj("name" to s, "position" to i + 1, "icon_urls" to icons("tokens", s)) }),
    "payment_networks" to obj("networks" to Catalogue.paymentNetworks.map { obj("name" to it, "icon_urls" to icons("networks", it)) }),
    "blocked_country_codes" to BLOCKED.filter { '-' !in it },
    "blocked_country_subdivisions" to BLOCKED.filter { '-' in it }.groupBy({ it.substringBefore('-') }, { it.substringAfter('-') })
        .map { (country, subdivisions) -> obj("country_code" to country, "subdivision_codes" to subdivisions) },
    "project_name" to Catalogue.PROJECT_NAME,
)

@Suppress("DEPRECATION")
fun Call.ipAddress(): JsonObject {
    val locale = Locale("", COUNTRY)
    return obj("alpha2" to COUNTRY, "alpha3" to runCatching { locale.isO3Country }.getOrDefault(COUNTRY),
        "country" to locale.getDisplayCountry(Locale.ENGLISH), "state" to SUBDIVISION.ifBlank { null },
        "subdivision_code" to SUBDIVISION.ifBlank { null }, "ip_address" to ex.remoteAddress.address.hostAddress)
}

fun Call.tokenBalance(chain: Chain, token: Token, address: String): JsonObject {
    val amount = balanceOf(chain, token, address)
    val usd = human(amount, token.decimals).toDouble() * token.priceUsd
    val eligible = usd >= chain.minDepositUsd
    return obj("amount" to amount.toString(), "amount_usd" to money(usd), "exchange_rate" to plain(BigDecimal.valueOf(token.priceUsd)),
        "is_eligible" to eligible, "ineligibility_reason" to if (eligible) null else "below_minimum_deposit", "token" to tokenInfo(chain, token))
}

fun Call.addressBalances(): JsonObject {
    val r = body<BalancesReq>()
    val type = Catalogue.chainType(r.chain_type)
    if (!validAddress(type, r.address)) refuse("address is not a valid ${r.chain_type} address")
    val held = Catalogue.chains.filter { it.type == type }.flatMap { c -> Catalogue.tokens.filter { c.network in it.addresses }.map { c to it } }
        .filter { (c, t) -> balanceOf(c, t, r.address).signum() > 0 }
    return obj("address" to r.address, "chain_type" to r.chain_type, "balances" to held.map { (c, t) -> tokenBalance(c, t, r.address) })
}

fun Call.addressBalance(): JsonObject {
    val r = body<BalanceReq>()
    val chain = chainOf(r.chain_type, r.chain_id)
    val token = tokenOf(chain, r.token_address)
    if (!validAddress(chain.type, r.address)) refuse("address is not a valid ${chain.type} address")
    return obj("address" to r.address, "chain_type" to r.chain_type, "chain_id" to r.chain_id, "token_address" to r.token_address,
        "balance" to tokenBalance(chain, token, r.address))
}

fun Call.verifyAddress(): JsonObject {
    val r = body<VerifyReq>()
    val chain = chainOf(r.chain_type, r.chain_id)
    tokenOf(chain, r.token_address)
    val valid = validAddress(chain.type, r.recipient_address)
    return obj("valid" to valid, "failure_code" to if (valid) null else "invalid_address")
}

fun Call.hypercoreActivation(): JsonObject {
    val r = body<HypercoreReq>()
    if (!validAddress("ethereum", r.source_address) || !validAddress("ethereum", r.recipient_address)) refuse("addresses must be EVM addresses")
    val hypercore = Catalogue.chainByNetwork("hypercore")!!
    val exists = Catalogue.tokens.any { it.addresses.containsKey("hypercore") && balanceOf(hypercore, it, r.recipient_address).signum() > 0 }
    return obj("user_exists" to exists, "activation_fee" to if (exists) 0.0 else 1.0, "is_sanctioned" to false, "sponsored" to false)
}

fun Call.fiatCurrencies(): JsonObject {
    val preferred = Catalogue.fiats.filter { COUNTRY in it.countries }.map { it.code }.ifEmpty { listOf("USD") }
    return obj("data" to Catalogue.fiats.map {
        obj("currency_code" to it.code, "name" to it.name, "icon_url" to icon("fiat", it.code), "icon_urls" to icons("fiat", it.code),
            "country_codes" to it.countries, "default_amount" to it.default, "minimum_amount" to it.min, "maximum_amount" to it.max,
            "suggested_amounts" to it.suggested)
    }, "preferred" to preferred)
}

fun Call.defaultOnrampToken(): JsonObject {
    val country = query["country_code"]?.ifBlank { null }
    if (country != null && blocked(country, query["subdivision_code"])) refuse("on-ramp is not available in $country", 403)
    var chain = chainOf(param("chain_type"), param("chain_id"))
    var token = tokenOf(chain, param("token_address"))
    // Providers do not deliver on Hypercore: they deliver USDC on Base, which is then bridged.
    if (chain.network == "hypercore") tokenOn("USDC", "base").let { chain = it.first; token = it.second }
    return obj("destination_network" to chain.network, "destination_currency" to token.symbol.lowercase(),
        "destination_token_metadata" to obj("icon_url" to icon("tokens", token.symbol), "icon_urls" to icons("tokens", token.symbol),
            "decimals" to token.decimals, "symbol" to token.symbol, "name" to token.name, "token_address" to token.addresses[chain.network],
            "chain_id" to chain.id, "chain_type" to chain.type, "chain_name" to chain.name, "chain" to obj(*chainFields(chain))),
        "estimated_processing_time" to chain.seconds)
}

/** One provider's offer: fees in the fiat currency, tokens delivered after fees. */
class Quote(val provider: Provider, val fiat: Fiat, val amount: Double, val chain: Chain, val token: Token, val country: String) {
    val fee = (amount * provider.feePercent / 100).r(2)
    val networkFee = (chain.feeUsd * fiat.perUsd).r(2)
    val rate = (token.priceUsd * fiat.perUsd).r(2)
    val net = amount - fee - networkFee
    val tokens = (net / rate).r(6)
}

fun quotes(currency: String, amountText: String, symbol: String, network: String, country: String, subdivision: String?): List<Quote> {
    val fiat = Catalogue.fiat(currency) ?: refuse("unknown currency $currency")
    val amount = positive(amountText).toDouble()
    if (amount < fiat.min || amount > fiat.max) refuse("amount must be between ${fiat.min} and ${fiat.max} ${fiat.code}")
    if (blocked(country, subdivision)) refuse("on-ramp is not available in $country", 403)
    val (chain, token) = tokenOn(symbol, network)
    return Catalogue.providers.map { Quote(it, fiat, amount, chain, token, country.uppercase()) }.sortedByDescending { it.tokens }
}

fun Call.quoteFields(q: Quote) = arrayOf(
    "transaction_type" to "BUY", "payment_method_type" to "CARD", "source_amount" to q.amount,
    "source_amount_without_fees" to q.net.r(2), "fiat_amount_without_fees" to q.net.r(2),
    "destination_amount_without_fees" to (q.amount / q.rate).r(6), "country_code" to q.country,
    "total_fee" to (q.fee + q.networkFee).r(2), "network_fee" to q.networkFee, "transaction_fee" to q.fee,
    "destination_amount" to q.tokens, "exchange_rate" to q.rate, "service_provider" to q.provider.id,
    "service_provider_display_name" to q.provider.name, "low_kyc" to (q.amount <= 150 * q.fiat.perUsd), "partner_fee" to 0.0,
    "icon_url" to icon("providers", q.provider.id), "icon_urls" to icons("providers", q.provider.id),
)

fun Call.onrampQuotes(): JsonObject {
    val r = body<OnrampQuotesReq>()
    return dataOf(quotes(r.source_currency, r.source_amount, r.destination_currency, r.destination_network, r.country_code, r.subdivision_code).map {
        obj(*quoteFields(it), "source_currency" to it.fiat.code, "destination_currency" to r.destination_currency, "destination_network" to it.chain.network)
    })
}

/** Meld names the token "USDC" or "USDC_BASE". */
fun meldToken(code: String): Pair<String, String> {
    val symbol = code.substringBefore('_')
    val token = Catalogue.token(symbol) ?: refuse("unknown destination_currency_code $code")
    return symbol to (code.substringAfter('_', "").ifEmpty { if ("base" in token.addresses) "base" else token.addresses.keys.first() })
}

fun Call.meldQuotes(): JsonObject {
    val r = body<MeldQuotesReq>()
    val (symbol, network) = meldToken(r.destination_currency_code)
    return dataOf(quotes(r.source_currency_code, r.source_amount, symbol, network, r.country_code, null).map {
        obj(*quoteFields(it), "source_currency_code" to it.fiat.code, "destination_currency_code" to r.destination_currency_code)
    })
}

/** A payment session: a page on the stand-in; paying it starts a pending execution for the deposit wallet's user, declining a failed one. */
fun Call.onrampSession(providerId: String, currency: String, amount: String, symbol: String, network: String,
                       country: String, subdivision: String?, walletAddress: String): String {
    val provider = Catalogue.providers.firstOrNull { it.id == providerId } ?: refuse("unknown service_provider $providerId")
    val q = quotes(currency, amount, symbol, network, country, subdivision).first { it.provider == provider }
    val wallet = walletsByAddress[norm(q.chain.type, walletAddress)]?.takeIf { it.type == q.chain.type }
        ?: refuse("wallet_address is not a deposit address of this project")
    val id = newId("ors")
    payPages[id] = PayPage("${provider.name}: pay ${q.amount} ${q.fiat.code} for ${q.tokens} ${q.token.symbol} on ${q.chain.name}") { paid ->
        executions += Execution(newId("ex"), wallet.user, wallet.action, wallet, provider.id, txHash(q.chain.type, "onramp|$id"), q.chain, q.token,
            baseUnits(BigDecimal.valueOf(q.tokens), q.token.decimals), wallet.dest, sourceCurrency = q.fiat.code, status = if (paid) "pending" else "failed")
    }
    return id
}

fun Call.createOnrampSession(): JsonObject {
    val r = body<OnrampSessionReq>()
    val id = onrampSession(r.service_provider, r.source_currency, r.source_amount, r.destination_currency, r.destination_network,
        r.country_code, r.subdivision_code, r.wallet_address)
    return obj("url" to "$base/stub/pay/$id", "service_provider" to r.service_provider, "id" to id)
}

fun Call.createMeldSession(): JsonObject {
    val r = body<MeldSessionReq>()
    val (symbol, network) = meldToken(r.destination_currency_code)
    val id = onrampSession(r.service_provider, r.source_currency_code, r.source_amount, symbol, network, r.country_code, null, r.wallet_address)
    val customer = "cus_" + hex(sha("customer|${r.wallet_address}")).take(16)
    return obj("id" to id, "external_session_id" to "ext_$id", "customer_id" to customer, "external_customer_id" to "ext_$customer",
        "widget_url" to "$base/stub/pay/$id", "service_provider_widget_url" to "$base/stub/pay/$id?provider=${r.service_provider}",
        "token" to hex(sha("widget|$id")).take(32))
}

fun Call.cashAppLimits(): JsonObject {
    val currency = query["currency"] ?: "usd"
    if (!currency.equals("usd", true)) refuse("Cash App pays in usd only")
    return obj("minimum_amount" to Catalogue.CASHAPP_MIN, "maximum_amount" to Catalogue.CASHAPP_MAX, "currency" to currency.lowercase())
}

fun Call.createCashAppSession(): JsonObject {
    val r = body<CashAppReq>()
    if (r.external_user_id.isBlank()) refuse("external_user_id is blank")
    val dest = destination(r.destination_chain_type, r.destination_chain_id, r.destination_token_address, r.recipient_address)
    val amount = positive(r.source_amount).toDouble()
    if (amount < Catalogue.CASHAPP_MIN || amount > Catalogue.CASHAPP_MAX) refuse("amount must be between ${Catalogue.CASHAPP_MIN} and ${Catalogue.CASHAPP_MAX} usd")
    val id = newId("cas")
    val externalId = r.external_id ?: "ext_$id"
    if (externalId in cashSessions) refuse("external_id $externalId is already used", 409)
    val s = CashSession(id, externalId, r.external_user_id, dest, amount, now().plusSeconds(SESSION_SECONDS)).also { cashSessions[externalId] = it }
    payPages[id] = PayPage("Cash App: pay $amount usd for ${s.destAmount} ${dest.token.symbol} on ${dest.chain.name}") { paid ->
        expire(s)
        if (s.status != "pending") refuse("session is ${s.status}", 409)
        s.status = if (paid) "processing" else "failed"
        s.updatedAt = now()
    }
    return obj("id" to id, "external_id" to externalId, "url" to "$base/stub/pay/$id", "status" to s.status,
        "destination_amount" to plain(s.destAmount), "expires_at" to s.expiresAt.toString())
}

/** Unpaid past its expiry, a session is expired. */
fun expire(s: CashSession) {
    if (s.status == "pending" && now().isAfter(s.expiresAt)) { s.status = "expired"; s.updatedAt = now() }
}

/** pending until paid (or declined, or expired); then processing -> completed, one step a poll; completion starts the deposit's execution. */
fun Call.cashAppStatus(externalId: String): JsonObject {
    val s = cashSessions[externalId] ?: cashSessions.values.firstOrNull { it.id == externalId } ?: refuse("unknown session $externalId", 404)
    expire(s)
    val answer = obj("status" to s.status, "updated_at" to s.updatedAt.toString())
    when (s.status) {
        "processing" -> {
            s.status = "completed"
            // The SDK pays the user's deposit wallet itself, which passes the funds on to its destination; a session
            // to a plain recipient takes the user's wallet that routes to that recipient.
            val wallet = walletsByAddress[norm(s.dest.chain.type, s.dest.recipient)]
                ?.takeIf { it.user == s.user && it.action == "deposit" && it.type == s.dest.chain.type }
                ?: walletsById.values.firstOrNull { it.user == s.user && it.action == "deposit" && it.dest.token == s.dest.token &&
                it.dest.chain == s.dest.chain && norm(it.type, it.dest.recipient) == norm(it.type, s.dest.recipient) && it.type == s.dest.chain.type }
            executions += Execution(newId("ex"), s.user, "deposit", wallet, "cashapp", txHash(s.dest.chain.type, "cashapp|${s.id}"),
                s.dest.chain, s.dest.token, baseUnits(s.destAmount, s.dest.token.decimals), wallet?.dest ?: s.dest, sourceCurrency = "USD", status = "pending")
        }
        else -> return answer
    }
    s.updatedAt = now()
    return answer
}

fun Call.payPage(id: String): Page {
    val page = payPages[id] ?: refuse("no such session", 404)
    return html("Stand-in payment page", "${page.text}</p><p><a href=\"$base/stub/pay/$id/pay\">Pay</a> · <a href=\"$base/stub/pay/$id/decline\">Decline</a>")
}

fun settlePayPage(id: String, paid: Boolean): Page {
    val page = payPages[id] ?: refuse("no such session", 404)
    if (page.settled) refuse("this payment is already settled", 409)
    page.settle(paid)
    page.settled = true
    return html(if (paid) "Paid" else "Declined", "Return to the app.")
}

fun Call.exchanges() = dataOf(Catalogue.exchanges.map {
    obj("service_provider" to it.id, "service_provider_display_name" to it.name, "description" to it.description,
        "icon_url" to icon("exchanges", it.id), "icon_urls" to icons("exchanges", it.id), "enabled" to it.enabled,
        "supported_networks" to it.networks, "supported_currencies" to it.currencies)
})

fun exchange(provider: String) = Catalogue.exchanges.firstOrNull { it.id == provider } ?: refuse("unknown integration provider $provider")

fun Call.startOAuth(provider: String): JsonObject {
    if (!exchange(provider).enabled) refuse("$provider is not enabled for this project")
    val state = newId("st")
    oauthFlows[state] = OAuthFlow(provider)
    return obj("url" to "$base/stub/oauth/authorize?state=$state", "state" to state)
}

fun Call.authorizePage(): Page {
    val flow = oauthFlows[param("state")] ?: refuse("unknown state")
    flow.authorized = true
    return html("${exchange(flow.provider).name} authorized", "The stand-in authorized this connection. Return to the app.")
}

/** A new access token whose holdings are derived from the token itself. */
fun issueToken(provider: String, holdings: MutableMap<String, BigDecimal>? = null): String {
    val token = newId("at")
    val h = sha(token)
    accounts[token] = Account(provider, holdings ?: exchange(provider).currencies.withIndex().associate { (i, symbol) ->
        val t = Catalogue.token(symbol)!!
        symbol to BigDecimal.valueOf((200 + (h[i].toInt() and 0xff) * 3) / t.priceUsd).setScale(scaleOf(t), RoundingMode.DOWN)
    }.toMutableMap(), now().plusSeconds(3600))
    return token
}

fun account(token: String, provider: String?): Account {
    val a = accounts[token]?.takeIf { now().isBefore(it.expiresAt) } ?: refuse("unknown or expired access token", 401)
    if (provider != null && provider != a.provider) refuse("the access token belongs to ${a.provider}")
    return a
}

fun Call.authenticateOAuth(): JsonObject {
    val flow = oauthFlows[body<OAuthAuthenticateReq>().state] ?: refuse("unknown state")
    if (!flow.authorized) return obj("status" to "pending")
    val token = flow.token?.takeIf { it in accounts } ?: issueToken(flow.provider).also { flow.token = it }
    return obj("status" to "authenticated", "access_token" to token, "expires_at" to accounts[token]!!.expiresAt.toString())
}

fun Call.refreshToken(): JsonObject {
    val old = body<TokenRefreshReq>().access_token
    val a = account(old, null)
    accounts.remove(old)
    val token = issueToken(a.provider, a.holdings)
    return obj("access_token" to token, "expires_at" to accounts[token]!!.expiresAt.toString())
}

fun Call.holdings(): JsonObject {
    val r = body<HoldingsReq>()
    val a = account(r.access_token, r.integration_provider)
    return dataOf(a.holdings.map { (symbol, amount) ->
        val t = Catalogue.token(symbol)!!
        obj("id" to "${a.provider}-${symbol.lowercase()}", "name" to t.name, "currency" to symbol, "amount" to plain(amount),
            "amount_usd" to money(amount.toDouble() * t.priceUsd), "exchange_rate" to plain(BigDecimal.valueOf(t.priceUsd)), "type" to "crypto",
            "icon_url" to icon("tokens", symbol), "icon_urls" to icons("tokens", symbol))
    })
}

fun Call.transferDefaultToken(): JsonObject {
    val r = body<TransferDefaultTokenReq>()
    val x = exchange(r.integration_provider)
    val token = Catalogue.token(r.source_currency)?.takeIf { it.symbol in x.currencies } ?: refuse("${x.name} cannot send ${r.source_currency}")
    // A destination that is not configured comes empty: the exchange's own network is chosen.
    val dest = if (r.destination_chain_id.isBlank()) null else chainOf(r.destination_chain_type, r.destination_chain_id)
    val network = dest?.network?.takeIf { it in x.networks && it in token.addresses }
        ?: x.networks.first { it in token.addresses }
    val chain = Catalogue.chainByNetwork(network)!!
    return obj("source_network" to chain.network, "source_network_display_name" to chain.name, "source_chain_type" to chain.type)
}

fun Call.createTransfer(): JsonObject {
    val r = body<CreateTransferReq>()
    val a = account(r.access_token, r.integration_provider)
    val x = exchange(a.provider)
    val token = Catalogue.token(r.currency) ?: refuse("unknown currency ${r.currency}")
    val held = a.holdings[token.symbol] ?: refuse("no ${token.symbol} holding")
    val chain = Catalogue.chainByNetwork(r.network)?.takeIf { it.network in x.networks && it.network in token.addresses }
        ?: refuse("${token.symbol} cannot be sent on ${r.network}")
    if (!validAddress(chain.type, r.destination_address)) refuse("destination_address is not a valid ${chain.type} address")
    val fee = BigDecimal.valueOf(chain.feeUsd / token.priceUsd).setScale(scaleOf(token), RoundingMode.UP)
    val t = Transfer(newId("tr"), a, token, positive(r.amount), chain, r.destination_address, r.fee_included, fee, now().plusSeconds(600))
    if (t.received.signum() <= 0) refuse("amount does not cover the network fee of ${plain(fee)} ${token.symbol}")
    if (t.total > held) refuse("amount exceeds the ${token.symbol} holding of ${plain(held)}")
    transfers[t.id] = t
    return obj("id" to t.id, "status" to t.status, "integration_provider" to a.provider, "currency" to token.symbol,
        "amount" to plain(t.amount), "destination_address" to t.destination, "network" to chain.network, "fee_included" to t.feeIncluded,
        "estimated_network_fee" to obj("amount" to plain(fee), "currency" to token.symbol), "destination_amount" to plain(t.received),
        "total_amount" to plain(t.total), "expires_at" to t.expiresAt.toString())
}

/** Without a code it asks for one; a code must be six digits; then the funds go out on the stand-in chain. */
fun Call.confirmTransfer(id: String): JsonObject {
    val t = transfers[id] ?: refuse("unknown transfer $id", 404)
    val r = body<ConfirmTransferReq>()
    if (account(r.access_token, null) !== t.account) refuse("the access token does not own this transfer", 401)
    if (t.status != "pending") refuse("transfer $id is ${t.status}", 409)
    if (now().isAfter(t.expiresAt)) { t.status = "expired"; refuse("transfer $id expired", 410) }
    val code = r.mfa_code?.trim()
    if (code.isNullOrEmpty()) return obj("id" to t.id, "status" to "mfa_required", "message" to "Enter the 6-digit code from your authenticator app")
    if (!Regex("\\d{6}").matches(code)) refuse("mfa_code must be six digits")
    val held = t.account.holdings[t.token.symbol] ?: BigDecimal.ZERO
    if (t.total > held) refuse("amount exceeds the ${t.token.symbol} holding of ${plain(held)}")
    t.account.holdings[t.token.symbol] = held - t.total
    t.status = "completed"
    send(t.chain, t.token, t.destination, baseUnits(t.received, t.token.decimals), null, t.account.provider)
    return obj("id" to t.id, "status" to t.status, "currency" to t.token.symbol, "amount" to plain(t.amount),
        "destination_address" to t.destination, "destination_amount" to plain(t.received),
        "network_fee" to obj("amount" to plain(t.fee), "currency" to t.token.symbol), "message" to "Transfer sent")
}

/** A solid shape, coloured from the path: a disc for tokens and currencies, a rounded square otherwise. */
fun png(path: String): ByteArray {
    val h = sha(path)
    val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
    image.createGraphics().apply {
        setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        color = Color(h[0].toInt() and 0xff, h[1].toInt() and 0xff, h[2].toInt() and 0xff)
        if ("/tokens/" in path || "/fiat/" in path) fillOval(0, 0, 64, 64) else fillRoundRect(0, 0, 64, 64, 16, 16)
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

// ---- Routing and serving ----

typealias Handler = Call.(List<String>) -> Any

val routes: List<Pair<Regex, Handler>> = listOf<Pair<String, Handler>>(
    "POST /v1/public/deposit_addresses" to { depositAddresses(existing = false) },
    "POST /v1/public/deposit_addresses/existing" to { depositAddresses(existing = true) },
    "POST /v1/public/direct_executions/query" to { queryExecutions() },
    "POST /v1/public/direct_executions/poll" to { pollExecutions() },
    "GET /v1/public/tokens/chains" to { tokenChains() },
    "GET /v1/public/tokens/supported_deposit_tokens" to { supportedDepositTokens() },
    "GET /v1/public/tokens/supported_destination_tokens" to { supportedDestinationTokens() },
    "GET /v1/public/tokens/token" to { tokenMetadata() },
    "GET /v1/public/projects/config" to { projectConfig() },
    "GET /v1/public/ip_address" to { ipAddress() },
    "POST /v1/public/addresses/balances" to { addressBalances() },
    "POST /v1/public/addresses/balance" to { addressBalance() },
    "POST /v1/public/addresses/verify" to { verifyAddress() },
    "POST /v1/public/addresses/hypercore/activation" to { hypercoreActivation() },
    "GET /v1/public/onramps/fiat_currencies" to { fiatCurrencies() },
    "GET /v1/public/onramps/default_token" to { defaultOnrampToken() },
    "POST /v1/public/onramps/quotes" to { onrampQuotes() },
    "POST /v1/public/onramps/sessions" to { createOnrampSession() },
    "POST /v1/public/onramps/meld/quotes" to { meldQuotes() },
    "POST /v1/public/onramps/meld/sessions" to { createMeldSession() },
    "GET /v1/public/onramps/cashapp/limits" to { cashAppLimits() },
    "POST /v1/public/onramps/cashapp/sessions" to { createCashAppSession() },
    "GET /v1/public/onramps/cashapp/sessions/([^/]+)/status" to { cashAppStatus(it[0]) },
    "GET /v1/public/integrations/oauth/exchanges" to { exchanges() },
    "POST /v1/public/integrations/oauth/([^/]+)/start" to { startOAuth(it[0]) },
    "POST /v1/public/integrations/oauth/authenticate" to { authenticateOAuth() },
    "POST /v1/public/integrations/token/refresh" to { refreshToken() },
    "POST /v1/public/integrations/holdings" to { holdings() },
    "POST /v1/public/integrations/transfers/default_token" to { transferDefaultToken() },
    "POST /v1/public/integrations/transfers" to { createTransfer() },
    "POST /v1/public/integrations/transfers/([^/]+)/confirm" to { confirmTransfer(it[0]) },
    "GET /api/public/icons/.+" to { Page("image/png", png(path)) },
    "POST /stub/chain/transfers" to { chainTransfer() },
    "GET /stub/tx/([^/]+)" to { chainTxs[it[0]] ?: refuse("no such transaction", 404) },
    "GET /stub/oauth/authorize" to { authorizePage() },
    "GET /stub/pay/([^/]+)" to { payPage(it[0]) },
    "GET /stub/pay/([^/]+)/(pay|decline)" to { settlePayPage(it[0], it[1] == "pay") },
).map { (spec, handler) -> Regex(spec) to handler }

/** The two calls the SDK makes without a publishable key. */
val keyless = setOf("/v1/public/tokens/chains", "/v1/public/ip_address")

fun Call.route(): Any {
    if (path.startsWith("/v1/public/") && path !in keyless && ex.requestHeaders.getFirst("x-publishable-key").isNullOrBlank())
        refuse("missing x-publishable-key header", 401)
    val line = "$method $path"
    for ((pattern, handler) in routes) pattern.matchEntire(line)?.let { return handler(it.groupValues.drop(1)) }
    refuse("no such endpoint: $line", 404)
}

fun handle(ex: HttpExchange) {
    val (status, page) = try {
        200 to Call(ex).route().let { it as? Page ?: Page("application/json", json.encodeToString(JsonElement.serializer(), it as JsonElement).toByteArray()) }
    } catch (e: Exception) {
        val status = when (e) { is Refused -> e.status; is IllegalArgumentException -> 400; else -> 500 }
        if (status == 500) e.printStackTrace()
        status to Page("application/json", json.encodeToString(JsonElement.serializer(), obj("error" to (e.message ?: e.toString()))).toByteArray())
    }
    ex.responseHeaders.add("Content-Type", page.type)
    ex.sendResponseHeaders(status, page.bytes.size.toLong())
    ex.responseBody.use { it.write(page.bytes) }
    println("${ex.requestMethod} ${ex.requestURI} -> $status")
}

fun main() {
    System.setProperty("java.awt.headless", "true")
    val port = setting("stub.port", "STUB_PORT", "3002").toInt()
    // The default executor runs one exchange at a time, so the in-memory state needs no locks.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { handle(it) }
    server.start()
    println("Gartenor API stand-in on http://127.0.0.1:$port (reports $COUNTRY${SUBDIVISION.ifBlank { null }?.let { "-$it" } ?: ""}; blocked: ${BLOCKED.ifEmpty { listOf("none") }})")
    Thread.currentThread().join()
}
