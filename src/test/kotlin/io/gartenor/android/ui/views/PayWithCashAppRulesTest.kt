/*
 * Unit tests of the Cash App flow's pure rules: the screen chosen for each session status, the
 * minimum-amount check, and the expiry countdown.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.CashAppSessionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PayWithCashAppRulesTest {
    @Test fun statusPicksScreen() {
        assertEquals(CashAppFlowState.WAITING_FOR_PAYMENT, cashAppFlowStateFor(CashAppSessionStatus.PENDING))
        assertEquals(CashAppFlowState.PAYMENT_RECEIVED, cashAppFlowStateFor(CashAppSessionStatus.PROCESSING))
        assertEquals(CashAppFlowState.DEPOSIT_COMPLETE, cashAppFlowStateFor(CashAppSessionStatus.COMPLETED))
        // An expired session maps to the soft-expired screen, not to failure.
        assertEquals(CashAppFlowState.SOFT_EXPIRED, cashAppFlowStateFor(CashAppSessionStatus.EXPIRED))
        assertEquals(CashAppFlowState.FAILED, cashAppFlowStateFor(CashAppSessionStatus.FAILED))
    }

    @Test fun amountMustReachMinimum() {
        // The minimum is inclusive: 5 against 5 passes, 4.99 fails, and an empty entry fails.
        assertTrue(isCashAppAmountValid("5", 5.0))
        assertFalse(isCashAppAmountValid("4.99", 5.0))
        assertFalse(isCashAppAmountValid("", 5.0))
    }

    @Test fun expiryCountsDownToZero() {
        val now = 1_735_732_800_000L // 2025-01-01T12:00:00Z
        // 12:04:59 less 12:00:00 is 299 seconds, shown as minutes and zero-padded seconds.
        assertEquals(299L, cashAppSecondsLeft("2025-01-01T12:04:59.000Z", now))
        assertEquals("4:59", formatCashAppCountdown(299))
        // An expiry already past gives 0 rather than a negative count, and no expiry gives null.
        assertEquals(0L, cashAppSecondsLeft("2025-01-01T11:59:00Z", now))
        assertNull(cashAppSecondsLeft(null, now))
    }
}
