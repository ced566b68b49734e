/*
 * Carries the credentials and optional social details of an account, and turns them into the JSON
 * object that a request sends. The two constructors differ only in whether name and avatarUrl are
 * given.
 */
package mobi.ixvolio.superarrow.core.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import mobi.ixvolio.superarrow.core.util.AccountProvider;

/**
 * What a sign-up or a social connect sends: the account's credentials and, for a social account,
 * its email, name and picture.
 */
public class UserSigninInfo {
    private String username;
    private String password;
    private AccountProvider provider;
    private String email;
    private String name;
    private String avatarUrl;

    /**
     * The last argument becomes the email, while name and avatarUrl stay null.
     */
    public UserSigninInfo(String username, String password, AccountProvider provider, String account) {
        this(username, password, provider, account, null, null);
    }

    public UserSigninInfo(String username, String password, AccountProvider provider, String email,
                          String name, String avatarUrl) {
        this.username = username;
        this.password = password;
        this.provider = provider;
        this.email = email;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public AccountProvider getProvider() {
        return provider;
    }

    /**
     * The context parameter is not read. Null fields leave their key out, because JSONObject.put
     * with a null value removes the key. So the four-argument constructor yields JSON with no name
     * or avatar_url key.
     */
    public JSONObject toJSONObject(Context context) {
        JSONObject node = new JSONObject();
        try {
            node.put("username", username);
            node.put("password", password);
            // provider must be non-null, because getValue is called on it.
            node.put("provider", provider.getValue());
            node.put("email", email);
            node.put("name", name);
            node.put("avatar_url", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return node;
    }
}
