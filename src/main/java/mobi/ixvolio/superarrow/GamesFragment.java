package mobi.ixvolio.superarrow;

/**
 * The games tab: the page at the config's game URL.
 */
public class GamesFragment extends EventFragment {

    @Override
    protected String getUrl() {
        return serverConfig.getGameUrl();
    }
}
