/*
 * The request bodies the stand-in reads, under the JSON names and with the defaults of the SDK's
 * request classes in api/. A body that lacks a required field fails to decode and is answered 400.
 */
@file:Suppress("PropertyName")

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class DepositAddressReq(
    val external_user_id: String,
    val destination_chain_type: String = "ethereum",
    val destination_chain_id: String = "8453",
    val destination_token_address: String = "0x833589fcd6edb6e08f4c7c32d4f71b54bda02913",
    val recipient_address: String,
    val client_metadata: JsonElement? = null,
    val action_type: String? = null,
)

@Serializable data class QueryReq(val external_user_id: String, val action_type: String? = null)
@Serializable data class PollReq(val deposit_wallet_id: String)

@Serializable
data class OnrampQuotesReq(
    val country_code: String, val source_currency: String, val source_amount: String,
    val destination_currency: String, val destination_network: String, val subdivision_code: String? = null,
)

@Serializable
data class OnrampSessionReq(
    val service_provider: String, val country_code: String, val source_currency: String, val source_amount: String,
    val destination_currency: String, val destination_network: String, val wallet_address: String,
    val subdivision_code: String? = null, val redirect_url: String? = null, val email: String? = null,
)

@Serializable
data class MeldQuotesReq(
    val country_code: String, val destination_currency_code: String,
    val source_amount: String, val source_currency_code: String,
)

@Serializable
data class MeldSessionReq(
    val service_provider: String, val country_code: String, val destination_currency_code: String,
    val source_currency_code: String, val wallet_address: String, val source_amount: String,
)

@Serializable data class BalancesReq(val address: String, val chain_type: String)
@Serializable data class BalanceReq(val address: String, val chain_type: String, val chain_id: String, val token_address: String)
@Serializable data class VerifyReq(val chain_type: String, val chain_id: String, val token_address: String, val recipient_address: String)
@Serializable data class HypercoreReq(val source_address: String, val recipient_address: String)

@Serializable
data class CashAppReq(
    val external_user_id: String,
    val destination_chain_type: String = "ethereum",
    val destination_chain_id: String = "8453",
    val destination_token_address: String = "0x833589fCD6eDb6E08f4c7C32D4f71b54bdA02913",
    val recipient_address: String,
    val source_amount: String,
    val external_id: String? = null,
)

@Serializable data class HoldingsReq(val integration_provider: String, val access_token: String)
@Serializable data class OAuthAuthenticateReq(val state: String)
@Serializable data class TokenRefreshReq(val access_token: String)

@Serializable
data class TransferDefaultTokenReq(
    val integration_provider: String, val source_currency: String, val destination_token_address: String,
    val destination_chain_id: String, val destination_chain_type: String,
    val country_code: String? = null, val subdivision_code: String? = null,
)

@Serializable
data class CreateTransferReq(
    val integration_provider: String, val access_token: String, val currency: String, val amount: String,
    val network: String, val destination_address: String, val fee_included: Boolean = true,
)

@Serializable data class ConfirmTransferReq(val access_token: String, val mfa_code: String? = null)

/** The stand-in chain's transfer: amount in the token's base units; from_address, when given, is debited. */
@Serializable
data class ChainTransferReq(
    val to_address: String, val chain_type: String, val chain_id: String, val token_address: String,
    val amount: String, val from_address: String? = null,
)
