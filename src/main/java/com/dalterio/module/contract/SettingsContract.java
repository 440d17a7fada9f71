package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;
import com.dalterio.module.model.Credentials;
import com.dalterio.module.model.SettingItem;
import com.dalterio.module.model.ShareItem;

public interface SettingsContract {

    /**
     * The view side shows credentials, share and setting items, the sign-in state, hints and failures.
     */
    interface SettingsView extends BaseView<SettingsCallback>{

        void showCredentials(Credentials credentials);

        void showSignedIn(boolean signedIn);

        void showShareItem(ShareItem item);

        void showSettingItem(SettingItem item);

        void showHint(String hint);

        void showFailure(String tag, String msg);
    }

    /**
     * Each call starts one account request with no payload; the result goes to the view.
     */
    interface SettingsCallback extends BasePresenter {

        void loadBaseInfo();

        void loadVipInfo();

        void checkSignIn();

        void signIn();

        void loadBindInfo();

    }

}
