/*
 * Shows a WebView that loads whatever getUrl returns, and subclasses override getUrl to show other
 * pages in the same tab.
 */
package mobi.ixvolio.superarrow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The events tab: the page at the config's event URL.
 */
public class EventFragment extends BaseGeneralFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(mActivity);
        // A plain WebViewClient keeps the pages a user opens by a link inside this WebView instead
        // of handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
        return webView;
    }

    /**
     * Reads the config that onAttach captured, so the server config must already be loaded when
     * this tab is created.
     */
    protected String getUrl() {
        return serverConfig.getEventUrl();
    }
}
