/*
 * Exposes the signed-in user's token, username and numeric id.
 */
package mobi.ixvolio.superarrow.Interface;

public interface IUserInfo {
    String getUserToken();
    String getUsername();
    long getId();
}
