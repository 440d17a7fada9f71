/*
 * Lets the user pick an avatar from a server-supplied list and save it. initView binds the grid to
 * AvatarAdapter and calls loadAvatars, which fills the shared avatars list with image URLs and
 * refreshes the adapter. A grid tap only records the position in selected and redraws, so getView
 * can highlight that cell. The save button sends avatars.get(selected) through saveAvatar. On a
 * 200 reply, the side-menu avatar is updated if it is showing, and the panel goes back.
 */
package com.dalterio.module.menu.panel.user;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DimenUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择头像：头像列表里点一个，保存后返回上一页
 */
public class AvatarPanel extends ActivityResultListener {

    private RelativeLayout backLayout;
    private TextView titleText;
    private GridView avatarGrid;
    private Button saveButton;

    /**
     * Image URLs in server order. The grid position, selected and the adapter all index into this
     * list, and each successful load replaces its contents.
     */
    private final List<String> avatars = new ArrayList<>();
    /**
     * Grid position of the chosen avatar, or -1 while nothing is picked. The save handler refuses
     * to send while it is negative.
     */
    private int selected = -1;
    private AvatarAdapter adapter;

    public AvatarPanel(BasePage page) {
        super(page);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_avatar_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        avatarGrid = (GridView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_avatar_gv", activity));
        saveButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_avatar_save_btn", activity));
        return view;
    }

    @Override
    protected void initView() {
        titleText.setText(ResourceUtil.getStringId("rsdk_user_uc_avatar_title", activity));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        adapter = new AvatarAdapter();
        avatarGrid.setAdapter(adapter);
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is stored. notifyDataSetChanged makes the visible cells redraw,
                // so the old highlight clears and the new one appears.
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards avatars.get(selected) against the starting value of -1.
                if (selected < 0) {
                    showToast("请选择头像");
                    return;
                }
                saveAvatar(avatars.get(selected));
            }
        });
        loadAvatars();
    }

    private void loadAvatars() {
        // The loading indicator is hidden in both onSuccess and onFailure, so every outcome of the
        // request dismisses it.
        showLoading();
        AccountApi.getAvatarList(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                hideLoading();
                // A delivered response with any code other than 200 is still treated as a failure.
                // The server message is shown if present, otherwise a fixed text.
                if (response.code != 200) {
                    showToast(TextUtils.isEmpty(response.message) ? "头像列表加载失败" : response.message);
                    return;
                }
                try {
                    // data: {list: [{id, url}, ...]}
                    JSONArray array = new JSONObject(response.data).getJSONArray("list");
                    // The list is cleared only after the body has parsed into a JSON array, so a
                    // body without a valid list leaves the previous avatars in place.
                    avatars.clear();
                    for (int i = 0; i < array.length(); i++) {
                        avatars.add(array.getJSONObject(i).getString("url"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("头像列表加载失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoading();
                showToast(TextUtils.isEmpty(errorMsg) ? "头像列表加载失败" : errorMsg);
            }
        });
    }

    private void saveAvatar(final String avatar) {
        // Disabled while the request is in flight so repeated taps do not send several saves. Both
        // callbacks re-enable it.
        saveButton.setEnabled(false);
        AccountApi.setAvatar(activity, avatar, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                saveButton.setEnabled(true);
                // The server message is shown whether or not the code is 200.
                showToast(response.message);
                if (response.code == 200) {
                    // 返回个人资料页并刷新头像，侧边栏头像也一起换
                    if (page.listener.isShowing()) {
                        page.listener.loadAccountAvatar(avatar);
                    }
                    // Back is taken only on a 200 reply. Otherwise the panel stays open so the
                    // user can pick again.
                    page.handleBack(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                saveButton.setEnabled(true);
                showToast(errorMsg);
            }
        });
    }

    /**
     * Grid adapter over the avatars list. Each cell is a plain ImageView built in code, so the
     * item id is simply the position.
     */
    private class AvatarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return avatars.size();
        }

        @Override
        public Object getItem(int position) {
            return avatars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView handed back here is a cell this adapter created, so the cast holds.
            // New cells are 56x56 dp with 4 dp padding, and the padding area lets the selection
            // background show as a frame around the image.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                int size = DimenUtil.dip2px(activity, 56);
                int pad = DimenUtil.dip2px(activity, 4);
                imageView = new ImageView(activity);
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(pad, pad, pad, pad);
            }
            // 选中的头像加底色
            imageView.setBackgroundColor(position == selected ? Color.parseColor("#FF8A00") : Color.TRANSPARENT);
            // The default drawable is set first so a reused cell does not keep showing the
            // previous position's avatar while the new one loads.
            imageView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_avatar", activity));
            // The tag records which URL this cell currently wants. The load callback compares
            // against it.
            imageView.setTag(avatars.get(position));
            ImageLoader.getInstance(activity).load(avatars.get(position), imageView, new ImageCallback() {
                @Override
                public void onSuccess(ImageView view, Bitmap bitmap, String url) {
                    // 复用的格子只显示自己当前的头像
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(ImageView view, String url, String errorInfo) {
                }
            });
            return imageView;
        }
    }
}
