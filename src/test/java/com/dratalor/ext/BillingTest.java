/*
 * Checks how billing results reach the native layer: each test drives the stub billing client or
 * PurchaseListener, then compares the ordered calls recorded by ShadowNDK_Glue.
 */
package com.dratalor.ext;

import static com.dratalor.Start.command;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dratalor.RunningGame;

import host.ShadowNDK_Glue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends RunningGame {
    /**
     * The stub's owned set is static; without this, items leak into later tests.
     */
    @After
    public void clearOwned() { BillingClient.clearOwned(); }

    @Test
    public void purchaseIsFinishedOnlyForAnOwnedItem() {
        // While gold is unowned, the stub answers BILLING_UNAVAILABLE and OnPurchaseError is
        // expected; once gold is owned, it answers ITEM_ALREADY_OWNED and OnPurchaseFinished(gold)
        // is expected.
        command(22, "gold", 0, 0);
        BillingClient.setOwned("gold");
        command(22, "gold", 0, 0);
        assertEquals(List.of("OnPurchaseError()", "OnPurchaseFinished(gold)"), ShadowNDK_Glue.calls());
    }

    @Test
    public void restoreFinishesEachOwnedItem() {
        command(23, null, 0, 0);
        assertEquals(List.of(), ShadowNDK_Glue.calls());
        BillingClient.setOwned("gold");
        BillingClient.setOwned("tank");
        command(23, null, 0, 0);
        // gold comes before tank because the stub keeps owned SKUs in insertion order.
        assertEquals(List.of("OnPurchaseFinished(gold)", "OnPurchaseFinished(tank)"), ShadowNDK_Glue.calls());
    }

    @Test
    public void updatedPurchasesAreFinishedWhenOk() {
        final List<Purchase> bought = List.of(new Purchase("gold"), new Purchase("tank"));
        // USER_CANCELED must record nothing; only the OK call finishes both purchases.
        new PurchaseListener().onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, bought);
        new PurchaseListener().onPurchasesUpdated(BillingClient.BillingResponse.OK, bought);
        assertEquals(List.of("OnPurchaseFinished(gold)", "OnPurchaseFinished(tank)"), ShadowNDK_Glue.calls());
    }
}
