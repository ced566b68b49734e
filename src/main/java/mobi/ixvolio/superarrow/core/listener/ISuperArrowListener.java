package mobi.ixvolio.superarrow.core.listener;

/**
 * Account callbacks plus the result of loading the server config in showLogin.
 */
public interface ISuperArrowListener extends OnSuperArrowEventListener {
    void onLoadConfigSuccess();

    void onLoadConfigError(String error);
}
