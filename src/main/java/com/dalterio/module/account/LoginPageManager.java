/*
 * Maps string page ids to account pages that are created on first use, and swaps their views into
 * one container inside a LoginDialog. createPage builds each page once with the activity and this
 * manager, runs onCreate and caches it in the map. showPage reuses the cached page, while
 * replacePage drops it first so a fresh page is built. currentPage records the id last put on
 * screen.
 */
package com.dalterio.module.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.module.account.page.AccountPage;
import com.dalterio.module.account.page.FindPwdPage;
import com.dalterio.module.account.page.LoginPage;
import com.dalterio.module.account.page.PwdCannotPage;
import com.dalterio.module.account.page.PwdCheckPage;
import com.dalterio.module.account.page.PwdMainPage;
import com.dalterio.module.account.page.PwdSelectPage;
import com.dalterio.module.account.page.RegisterPhonePage;
import com.dalterio.module.account.page.SwitchPage;
import com.dalterio.module.account.page.UserAgreementPage;
import com.dalterio.module.account.page.base.BasePage;

import java.util.HashMap;
import java.util.Map;

public class LoginPageManager {

    /**
     * Page ids. Each one has a case in createPage, and getPageView depends on callers passing one
     * of them.
     */
    public static final String LOGIN_PAGE = "login";
    public static final String SWITCH_PAGE = "switch";
    public static final String PHONE_PAGE = "phone";
    public static final String ACCOUNT_PAGE = "account";
    public static final String PWD_MAIN_PAGE = "pwdMain";
    public static final String PWD_SELECT_PAGE = "pwdSelect";
    public static final String PWD_CHECK_PAGE = "pwdCheck";
    public static final String PWD_SET_PAGE = "pwdSet";
    public static final String PWD_CANNOT_PAGE = "pwdCannot";
    public static final String AGREEMENT_PAGE = "agreement";

    /**
     * Set by showPage and replacePage just before the view is added.
     */
    public String currentPage;

    private Activity activity;
    private LoginDialog dialog;
    private ViewGroup container;
    /**
     * Cache keyed by page id. Entries stay until destroyPage, destroyAllPages or replacePage
     * removes them.
     */
    private HashMap<String, BasePage> pages;

    public LoginPageManager(Activity activity, LoginDialog dialog, ViewGroup view) {
        this.activity = activity;
        this.dialog = dialog;
        this.container = view;
        pages = new HashMap<>();
    }

    public LoginDialog getDialog() {
        return dialog;
    }

    /**
     * An id that was never shown has no entry, so nothing is resumed.
     */
    public void resumePage(String pageId) {
        if (pages.get(pageId) != null) {
            pages.get(pageId).onResume();
        }
    }

    public void resumeAllPages() {
        for (Map.Entry<String, BasePage> entry : pages.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().onResume();
            }
        }
    }

    /**
     * Every cached page is dropped, so the next showPage for any id builds a new page.
     */
    public void destroyAllPages() {
        for (Map.Entry<String, BasePage> entry : pages.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().getContent();
            }
        }
        pages.clear();
    }

    public void destroyPage(String pageId) {
        if (pages.get(pageId) != null) {
            pages.get(pageId).getContent();
            pages.remove(pageId);
        }
    }

    /**
     * Does nothing without a container. Old views are removed first because the container holds
     * one page view at a time. A cached page keeps its state between showings.
     */
    public void showPage(String pageId) {
        if (container != null) {
            container.removeAllViews();
            currentPage = pageId;
            container.addView(getPageView(pageId));
        }
    }

    /**
     * Unlike showPage, this discards the cached page for the id first, so the view comes from a
     * newly created page.
     */
    public void replacePage(String pageId) {
        if (container != null) {
            destroyPage(pageId);
            container.removeAllViews();
            currentPage = pageId;
            container.addView(getPageView(pageId));
        }
    }

    /**
     * Creates the page on first request. An id that createPage does not handle leaves no entry, so
     * callers must pass one of the ids listed above.
     */
    private View getPageView(String pageId) {
        if (pages.get(pageId) == null) {
            createPage(pageId);
        }
        return pages.get(pageId).getView();
    }

    /**
     * Each page runs onCreate before it is cached, so getView is only reached on initialised
     * pages. The pwdSet id builds a FindPwdPage.
     */
    private void createPage(String pageId) {
        switch (pageId) {
            case SWITCH_PAGE:
                SwitchPage switchPage = new SwitchPage(activity, this);
                switchPage.onCreate();
                pages.put(SWITCH_PAGE, switchPage);
                break;
            case LOGIN_PAGE:
                LoginPage loginPage = new LoginPage(activity, this);
                loginPage.onCreate();
                pages.put(LOGIN_PAGE, loginPage);
                break;
            case AGREEMENT_PAGE:
                UserAgreementPage agreementPage = new UserAgreementPage(activity, this);
                agreementPage.onCreate();
                pages.put(AGREEMENT_PAGE, agreementPage);
                break;
            case PHONE_PAGE:
                RegisterPhonePage phonePage = new RegisterPhonePage(activity, this);
                phonePage.onCreate();
                pages.put(PHONE_PAGE, phonePage);
                break;
            case ACCOUNT_PAGE:
                AccountPage accountPage = new AccountPage(activity, this);
                accountPage.onCreate();
                pages.put(ACCOUNT_PAGE, accountPage);
                break;
            case PWD_MAIN_PAGE:
                PwdMainPage pwdMainPage = new PwdMainPage(activity, this);
                pwdMainPage.onCreate();
                pages.put(PWD_MAIN_PAGE, pwdMainPage);
                break;
            case PWD_SELECT_PAGE:
                PwdSelectPage pwdSelectPage = new PwdSelectPage(activity, this);
                pwdSelectPage.onCreate();
                pages.put(PWD_SELECT_PAGE, pwdSelectPage);
                break;
            case PWD_CHECK_PAGE:
                PwdCheckPage pwdCheckPage = new PwdCheckPage(activity, this);
                pwdCheckPage.onCreate();
                pages.put(PWD_CHECK_PAGE, pwdCheckPage);
                break;
            case PWD_SET_PAGE:
                FindPwdPage findPwdPage = new FindPwdPage(activity, this);
                findPwdPage.onCreate();
                pages.put(PWD_SET_PAGE, findPwdPage);
                break;
            case PWD_CANNOT_PAGE:
                PwdCannotPage pwdCannotPage = new PwdCannotPage(activity, this);
                pwdCannotPage.onCreate();
                pages.put(PWD_CANNOT_PAGE, pwdCannotPage);
                break;
        }
    }
}
