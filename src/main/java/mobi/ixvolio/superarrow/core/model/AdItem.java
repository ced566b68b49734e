/*
 * Holds one ad as two URLs, the image's and a second target, each read and written through plain
 * accessors.
 */
package mobi.ixvolio.superarrow.core.model;

public class AdItem {
    private String imageUrl;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
