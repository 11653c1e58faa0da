/*
 * Holds one auto-swap record decoded from JSON with kotlinx.serialization, including its source
 * and destination chain, token, amount, provider and transaction details. Each snake_case key maps
 * to a camelCase property through @SerialName. When a key is missing, the property takes its
 * default, so callers must handle null on nearly every field.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id and status have no default, so decoding fails if either key is absent. explorerUrl falls
 * back to an empty string instead of null. providerMetadata keeps whatever JSON shape arrives. The
 * amounts stay strings, so decoding does no numeric conversion. Both token metadata fields use the
 * SourceTokenMetadata type.
 */
@Serializable
data class AutoSwapResponse(
    val id: String,
    @SerialName("project_id") val projectId: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("wallet_id") val walletId: String? = null,
    @SerialName("deposit_wallet_id") val depositWalletId: String? = null,
    @SerialName("owner_type") val ownerType: String? = null,
    @SerialName("owner_id") val ownerId: String? = null,
    @SerialName("transaction_hash") val transactionHash: String? = null,
    @SerialName("recipient_address") val recipientAddress: String? = null,
    val provider: String? = null,
    @SerialName("provider_id") val providerId: String? = null,
    @SerialName("source_chain_type") val sourceChainType: String? = null,
    @SerialName("source_chain_id") val sourceChainId: String? = null,
    @SerialName("source_token_address") val sourceTokenAddress: String? = null,
    @SerialName("destination_chain_type") val destinationChainType: String? = null,
    @SerialName("destination_chain_id") val destinationChainId: String? = null,
    @SerialName("destination_token_address") val destinationTokenAddress: String? = null,
    @SerialName("source_amount_base_unit") val sourceAmountBaseUnit: String? = null,
    @SerialName("source_amount_usd") val sourceAmountUsd: String? = null,
    @SerialName("destination_amount_base_unit") val destinationAmountBaseUnit: String? = null,
    @SerialName("provider_metadata") val providerMetadata: JsonElement? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("explorer_url") val explorerUrl: String = "",
    @SerialName("destination_explorer_url") val destinationExplorerUrl: String? = null,
    @SerialName("destination_transaction_hashes") val destinationTransactionHashes: List<String>? = null,
    val status: ExecutionStatus,
    @SerialName("source_token_metadata") val sourceTokenMetadata: SourceTokenMetadata? = null,
    @SerialName("destination_token_metadata") val destinationTokenMetadata: SourceTokenMetadata? = null,
    @SerialName("source_currency") val sourceCurrency: String? = null,
    @SerialName("destination_currency") val destinationCurrency: String? = null
)
