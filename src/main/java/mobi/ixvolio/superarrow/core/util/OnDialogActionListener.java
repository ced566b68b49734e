package mobi.ixvolio.superarrow.core.util;

/**
 * A dialog button's action. The dialog hands it the text of its input before running it.
 */
public abstract class OnDialogActionListener implements Runnable {
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
