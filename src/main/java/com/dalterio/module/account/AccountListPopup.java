/*
 * Shows stored accounts as a dropdown, using a PopupWindow that wraps a ListView placed under an
 * anchor view. A tap or long press on a row reports that account to the AccountSelectListener and
 * closes the popup. A row's delete icon removes the account from AccountHistory and from the list.
 * The list is held by reference by the caller, the popup and its adapter. Removing the last entry
 * calls AccountHelper.onAccountListEmpty and closes the popup; otherwise the listener is told the
 * new first entry.
 */
package com.dalterio.module.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.data.AccountHistory;

import java.util.ArrayList;

/**
 * APP用户的记录下拉列表
 */
public class AccountListPopup {
    private AccountSelectListener listener;
    private PopupWindow popupWindow;
    private ListView listView;
    private Context context;
    private int width;
    private AccountAdapter adapter;
    /**
     * This is the same list object the caller passed in and the adapter holds, so a deletion in
     * the adapter changes what the click handlers index and what the caller sees.
     */
    private ArrayList<AccountInfo> accounts;
    /**
     * When true, every row hides its delete icon; the value is fixed for the popup's lifetime.
     */
    private boolean hideDelete = false;

    public AccountListPopup(Context context, int width, ArrayList<AccountInfo> names, boolean hideDelete, AccountSelectListener listener) {
        this.context = context;
        this.accounts = names;
        this.hideDelete = hideDelete;
        // Fields must be assigned before initView, because it hands accounts to the adapter.
        initView(width, listener);
    }

    private void initView(int width, AccountSelectListener listener) {
        this.width = width;
        this.listener = listener;
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
        listView.setDividerHeight(1);
        // A transparent selector means a pressed row shows no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_account_pop_bg", context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AccountListPopup.this.listener != null) {
                    // The position indexes straight into accounts, which matches the adapter's
                    // rows because both read the same list.
                    AccountListPopup.this.listener.onAccountSelected(accounts.get(position));
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press behaves like a tap; returning true consumes it, so no click
                // follows.
                if (AccountListPopup.this.listener != null) {
                    AccountListPopup.this.listener.onAccountSelected(accounts.get(position));
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });
        // The width comes from the caller and the height wraps the rows; the final true makes the
        // window focusable.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background, together with outside-touchable, lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        adapter = new AccountAdapter(context, accounts);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // This runs on every dismissal path: a row click, an outside touch, show() toggling it
        // closed, or a delete that empties the list.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AccountListPopup.this.listener != null) {
                    AccountListPopup.this.listener.onDismissed();
                }
            }
        });
    }

    /**
     * Shows the list below the anchor; dismisses it when already showing or when there are no accounts.
     */
    public void show(View anchor, int xOff, int yOff) {
        // Acts as a toggle: it opens only when the list is non-empty and not showing, and every
        // other call dismisses. A second call on an open popup therefore closes it.
        if (popupWindow != null) {
            if (accounts != null && accounts.size() != 0 && !popupWindow.isShowing()) {
                // On API 24 and up the position is computed by hand from the anchor's window
                // location. Example: an anchor top at 300, height 48 and yOff 4 give a popup top
                // of 352. Below 24, showAsDropDown ignores xOff and yOff.
                if (Build.VERSION.SDK_INT >= 24) {
                    int[] location = new int[2];
                    anchor.getLocationInWindow(location);
                    // The x position is xOff alone, not offset by the anchor's own x.
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, location[1] + anchor.getHeight() + yOff);
                } else {
                    popupWindow.showAsDropDown(anchor);
                }
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Binds each AccountInfo to a row, caching its views in a ViewHolder stored as the row's tag
     * so recycled rows skip the lookups.
     */
    private class AccountAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AccountInfo> accounts;

        public AccountAdapter(Context context, ArrayList<AccountInfo> names) {
            this.context = context;
            this.accounts = names;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and looks up views only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_user_account_pop_item_layout", context), null);
                holder = new ViewHolder();
                holder.contentLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId("rsdk_user_api_content_rl", context));
                holder.nameView = (TextView) convertView.findViewById(ResourceUtil.getViewId("rsdk_user_api_name_tv", context));
                holder.deleteView = (ImageView) convertView.findViewById(ResourceUtil.getViewId("rsdk_user_api_del_img", context));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(accounts.get(position).getUserName());
            if (hideDelete) {
                holder.deleteView.setVisibility(View.GONE);
            }
            // A fresh listener is set on every bind so it captures this row's current position,
            // not the one the recycled view had before.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current account is removed with removeCurrentAccount, any other by
                    // passing the entry itself. The history is updated before the list entry is
                    // removed, because the entry is read from the list.
                    if (accounts.get(position).isCurrentAccount()) {
                        AccountHistory.removeCurrentAccount(AccountAdapter.this.context);
                        AccountAdapter.this.accounts.remove(position);
                    } else {
                        AccountHistory.removeAccount(context, accounts.get(position));
                        AccountAdapter.this.accounts.remove(position);
                    }
                    // An emptied list notifies AccountHelper and closes the popup, which also
                    // fires onDismissed. Otherwise the rows are refreshed and the first remaining
                    // entry is reported: deleting index 0 of [a, b, c] leaves [b, c] and reports
                    // b.
                    if (AccountAdapter.this.accounts.size() == 0) {
                        AccountHelper.onAccountListEmpty(context);
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } else {
                        AccountAdapter.this.notifyDataSetChanged();
                        if (AccountListPopup.this.listener != null) {
                            AccountListPopup.this.listener.onAccountDeleted(accounts.get(0));
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout contentLayout;
            private TextView nameView;
            private ImageView deleteView;
        }
    }

    /**
     * Implemented by the caller. onAccountDeleted receives the entry now first in the list, not
     * the removed one.
     */
    public interface AccountSelectListener {
        void onDismissed();

        void onAccountSelected(AccountInfo info);

        void onAccountDeleted(AccountInfo info);
    }
}
