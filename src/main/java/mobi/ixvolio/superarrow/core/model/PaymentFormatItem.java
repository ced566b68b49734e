package mobi.ixvolio.superarrow.core.model;

import org.json.JSONObject;

/**
 * One amount of a payment method: what it costs and the gold it gives.
 */
public class PaymentFormatItem {
    private int price;
    private String gold;

    public PaymentFormatItem() {
    }

    public PaymentFormatItem(int price, String gold) {
        this.price = price;
        this.gold = gold;
    }

    public int getPrice() {
        return price;
    }

    public String getGold() {
        return gold;
    }

    public void deserialize(JSONObject formatObj) {
        if (formatObj != null) {
            price = formatObj.optInt("price", price);
            gold = formatObj.optString("gold", gold);
        }
    }
}
