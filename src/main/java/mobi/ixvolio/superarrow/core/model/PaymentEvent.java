/*
 * Wraps one message string, which is fixed at construction and read through getMessage.
 */
package mobi.ixvolio.superarrow.core.model;

public class PaymentEvent {
    private final String message;

    public PaymentEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
