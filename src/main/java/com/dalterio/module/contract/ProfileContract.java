package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

/**
 * Profile screen contract for the title, avatar with name, hints and prompts.
 */
public interface ProfileContract {


    interface ProfileView extends BaseView<ProfileCallback>{

        void showTitle(String title);

        void showAvatar(String avatarUrl,String name);

        void showHint(String msg);

        void showPrompt(String title, String msg);

    }

    interface ProfileCallback extends BasePresenter{

      /**
       * The birthday arrives as separate month and day strings alongside nickname and gender.
       */
      void onProfileUpdate(String nickname,String gender,String month,String day);

        void onSuccess(String msg);

        void onFailure(String message,String account);

    }

}
