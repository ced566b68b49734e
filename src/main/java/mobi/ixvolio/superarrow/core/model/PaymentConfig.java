/*
 * Groups the three payment option lists returned for a request: SMS, in-app purchase and card.
 * They are fixed at construction and exposed read-only through getters.
 */
package mobi.ixvolio.superarrow.core.model;

import java.util.List;

public class PaymentConfig {


    private List<PSS> smsPayment;
    private List<IAPItem> iapItems;
    private List<PCD> cardItems;

    /**
     * The lists are stored by reference as passed in; no copies are made here.
     */
    public PaymentConfig(List<PSS> smsPayment, List<IAPItem> iapItems, List<PCD> cardItems) {
        this.smsPayment = smsPayment;
        this.iapItems = iapItems;
        this.cardItems = cardItems;
    }

    public List<PSS> getSmsPayment() {
        return smsPayment;
    }

    public List<IAPItem> getIapItems() {
        return iapItems;
    }

    public List<PCD> getCardItems() {
        return cardItems;
    }
}
