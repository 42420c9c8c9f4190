/*
 * Listener that receives a balance value, registered through PayProxy.registerGoldBalanceListener.
 */
package com.weldefen.billing.payproxy;

public interface GoldBalanceEvent {
    void balance(double balance);
}
