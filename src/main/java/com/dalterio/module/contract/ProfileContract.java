/*
 * Pairs a profile view, typed by BaseView to its ProfileCallback, that shows an avatar URL with a
 * name, errors, hints and prompts with a callback that takes sex, area and birthday updates as
 * plain strings.
 */
package com.dalterio.module.contract;

import com.dalterio.framework.mvp.presenter.BasePresenter;
import com.dalterio.framework.mvp.view.BaseView;

public interface ProfileContract {


    interface ProfileView extends BaseView<ProfileCallback>{

        void showError(String msg);

        void showAvatar(String avatarUrl,String name);

        void showHint(String msg);

        void showPrompt(String title, String msg);

    }

    interface ProfileCallback extends BasePresenter{

      /**
       * The birthday arrives as separate year, month and day strings after the nickname.
       */
      void updateBirthday(String nickname,String year,String month,String day);

        void updateSex(String sex);

        void updateArea(String province,String area);

    }

}
