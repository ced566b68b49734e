/*
 * Adds a product_id to the price and gold that PaymentFormatItem reads. A missing key keeps the id
 * that was there before.
 */
package mobi.ixvolio.superarrow.core.model;

/**
 * An in-app product of the payment config.
 */
public class IAPItem extends PaymentFormatItem {
    private String productId;

    @Override
    public void deserialize(org.json.JSONObject iapObj) {
        super.deserialize(iapObj);
        if (iapObj != null) {
            productId = iapObj.optString("product_id", productId);
        }
    }
}
