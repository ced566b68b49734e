/*
 * Gender choices, each tied to the fixed integer code from 0 to 3 that getValue returns.
 */
package mobi.ixvolio.superarrow.core.util;

public enum AccountGender {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2),
    OTHER(3);

    private final int value;

    AccountGender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
