package mobi.ixvolio.superarrow;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import mobi.ixvolio.superarrow.core.model.ServerConfig;

/**
 * Base of the screens shown in SuperArrowActivity: the SDK, the activity and its progress dialog,
 * the loaded server config, and the Facebook login state of the screen.
 */
public class BaseGeneralFragment extends Fragment {
    protected SuperArrow mSuperArrow;
    protected SuperArrowActivity mActivity;
    protected ServerConfig serverConfig;
    protected ProgressDialog mProgressDialog;
    protected CallbackManager callbackManager;
    protected AccessToken facebookAccessToken;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (SuperArrowActivity) context;
        mSuperArrow = SuperArrow.getInternalInstance();
        serverConfig = mSuperArrow.getServerConfig();
        mProgressDialog = mActivity.mProgressDialog;
    }

    protected void showLoading() {
        mActivity.showLoading();
    }

    protected void dismissLoading() {
        mActivity.dismissLoading();
    }
}
