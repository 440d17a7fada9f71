/*
 * Builds the "more" page of the floating menu: one tile per entry in FloatItemRegistry.items, laid
 * out in a grid whose column count and tile width depend on screen orientation. createView
 * inflates the layout and caches the header and content views, which initView then fills, so
 * createView must run first. Each tile gets an IconLoader in itemSelectors. A tap switches every
 * loader to its alternate icon, loads the tapped tile's icon, and asks the hosting page, cast to
 * PageRouter, to navigate to a web, id or setting page.
 */
package com.dalterio.module.menu.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.DimenUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.floatmenu.IconLoader;
import com.dalterio.module.floatmenu.PageRouter;
import com.dalterio.module.floatmenu.data.FloatItemRegistry;
import com.dalterio.module.model.FloatItemConfig;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

import java.util.ArrayList;

/**
 * 更多菜单
 */

public class MoreMenuPanel extends ActivityResultListener {

    private TextView titleView;
    private RelativeLayout backLayout;
    private LinearLayout contentLayout;


    /**
     * Tiles in registry order. In initView the index i*columns+j maps a tile to its grid cell.
     */
    private ArrayList<View> itemViews;
    /**
     * One loader per tile, added by createItemView in the same order as the tiles. setAllSelected
     * walks the whole list.
     */
    private ArrayList<IconLoader> itemSelectors;

    public MoreMenuPanel(BasePage page) {
        super(page);
    }


    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_more_layout", activity), null);
        titleView = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_more_content_ll", activity));
        return view;
    }

    @Override
    protected void initView() {
        titleView.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_more", activity)));
        backLayout.setVisibility(View.GONE);

        itemViews = new ArrayList<>();
        // itemSelectors must exist before the loop, because createItemView adds to it. Both lists
        // are rebuilt on each initView call, which drops earlier tiles and loaders.
        itemSelectors = new ArrayList<>();
        for (FloatItemConfig item : FloatItemRegistry.items) {
            View itemView = createItemView(item);
            itemViews.add(itemView);
        }

        //开始显示内容
        contentLayout.removeAllViews();
        if (itemViews == null || itemViews.isEmpty()) {
            return;
        }

        // Landscape shows 4 columns with 15dp row gaps, and portrait switches to 2 columns with
        // 10dp gaps.
        int columns = 4;
        int margin = 15;
        // Any orientation other than portrait, including an undefined one, keeps the landscape
        // values here and in the width branch below.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 2;
            margin = 10;
        }

        // Tile width is a share of the screen width split across the columns: 77% over 2 in
        // portrait, 43% over 4 otherwise. For a 1080px portrait width, (int)(1080*0.77)=831 and
        // 831/2=415px per tile. For a 1920px landscape width, (int)(1920*0.43)=825 and
        // 825/4=206px.
        int width = ScreenUtil.getScreenWidth((Context) activity);
        int each;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            each = (int) (width * 0.77) / 2;
        } else {
            each = (int) (width * 0.43) / 4;
        }

        // Splits the tiles into full rows and a remainder. For example, 7 tiles in 4 columns give
        // left=3 and rows=(7-3)/4=1, so one full row of four and then a last row of three. 8 tiles
        // give left=0 and two full rows.
        int left = itemViews.size() % columns;
        int rows = (itemViews.size() - left) / columns;

        for (int i = 0; i < rows; i++) {
            //每一行内容
            //top view
            View top = new View(activity);
            // Each row is preceded by a transparent spacer that is margin dp tall, converted to
            // pixels, which makes the vertical gap between rows.
            top.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(activity, margin));
            contentLayout.addView(top, topParam);

            // A full row stretches to the content width and holds exactly columns tiles, each one
            // "each" pixels wide and centered.
            LinearLayout itemLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.addView(itemLayout, itemParam);

            for (int j = 0; j < columns; j++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(each, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;

                // Row-major index. For example, row 1 and column 2 with 4 columns takes tile
                // 1*4+2=6.
                View itemView = itemViews.get(i * columns + j);
                itemLayout.addView(itemView, param);
            }
        }


        //漏出的view
        //top view
        View top = new View(activity);
        // The remainder row and its spacer are always added, even when left is 0, in which case
        // the row stays empty.
        top.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(activity, margin));
        contentLayout.addView(top, topParam);

        LinearLayout itemLayout = new LinearLayout(activity);
        // This row wraps its content instead of matching the parent, so its width is left times
        // each. LinearLayout's default horizontal orientation lines the tiles up.
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(itemLayout, itemParam);

        for (int j = 0; j < left; j++) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(each, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;

            // Remainder tiles start right after the full rows. With rows=1 and columns=4, j=0..2
            // picks tiles 4, 5 and 6.
            View itemView = itemViews.get(rows * columns + j);
            itemLayout.addView(itemView, param);
        }
    }


    /**
     * When selected is true, every loader gets loadIcon; when false, every loader gets
     * loadAltIcon. The click handlers pass false to reset all tiles before marking one.
     */
    private void setAllSelected(boolean selected) {
        for (int i = 0; i < itemSelectors.size(); i++) {
            IconLoader loader = itemSelectors.get(i);
            if (selected) {
                loader.loadIcon();
            } else {
                loader.loadAltIcon();
            }
        }
    }

    /**
     * Inflates one tile and, based on item.itemName, chooses its bundled icon, its IconLoader
     * names, its title fallback and its navigation target. Any other name takes the default
     * branch, which loads the icons from the item's URLs.
     */
    private View createItemView(final FloatItemConfig item) {
        View itemView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_in_item_layout", activity), null);
        ImageView iconView = (ImageView) itemView.findViewById(ResourceUtil.getViewId("rsdk_fw_sii_icon_img", activity));
        // This local label shadows the header field titleView. Only the tile's own name text is
        // set through it.
        TextView titleView = (TextView) itemView.findViewById(ResourceUtil.getViewId("rsdk_fw_sii_name_tv", activity));

        switch (item.itemName) {
            case "lt_display": {
                //论坛
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_forum_icon", activity));

                final IconLoader loader = new IconLoader(activity, iconView, "rsdk_fw_forum_icon_selected", "rsdk_fw_forum_icon");
                itemSelectors.add(loader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters here. Resetting all loaders first and then calling
                        // loadIcon on this one leaves only the tapped tile in the loadIcon state.
                        // The other branches follow the same pattern.
                        setAllSelected(false);
                        loader.loadIcon();
                        openItem("web", item);
                    }
                });

                // A null or empty showName falls back to the bundled string. setText with an int
                // treats the value as a resource id.
                if (TextUtils.isEmpty(item.showName)) {
                    titleView.setText(ResourceUtil.getStringId("rsdk_fw_form", activity));
                } else {
                    titleView.setText(item.showName);
                }
                break;
            }
            case "gf_display": {
                //礼包
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_gif_icon", activity));
                final IconLoader loader = new IconLoader(activity, iconView, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
                itemSelectors.add(loader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAllSelected(false);
                        loader.loadIcon();
                        openItem("web", item);
                    }
                });

                if (TextUtils.isEmpty(item.showName)) {
                    titleView.setText(ResourceUtil.getStringId("rsdk_fw_git", activity));
                } else {
                    titleView.setText(item.showName);
                }
                break;
            }
            case "msg_display": {
                //消息
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_news_icon", activity));
                final IconLoader loader = new IconLoader(activity, iconView, "rsdk_fw_news_icon_selected", "rsdk_fw_news_icon");
                itemSelectors.add(loader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAllSelected(false);
                        loader.loadIcon();
                        openItem("web", item);
                    }
                });

                if (TextUtils.isEmpty(item.showName)) {
                    titleView.setText(ResourceUtil.getStringId("rsdk_fw_message", activity));
                } else {
                    titleView.setText(item.showName);
                }
                break;
            }
            case "id_display": {
                //实名认证
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_icon", activity));

                final IconLoader loader = new IconLoader(activity, iconView, "rsdk_fw_verify_icon_selected", "rsdk_fw_verify_icon");
                itemSelectors.add(loader);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAllSelected(false);
                        loader.loadIcon();
                        // The id tile opens the "id" page with no item, while the web tiles pass
                        // their config along.
                        openItem("id", null);
                    }
                });

                if (TextUtils.isEmpty(item.showName)) {
                    titleView.setText(ResourceUtil.getStringId("rsdk_fw_real_name", activity));
                } else {
                    titleView.setText(item.showName);
                }
                break;
            }
            case "kf_display": {
                //客服
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_service_icon", activity));
                final IconLoader loader = new IconLoader(activity, iconView, "rsdk_fw_service_icon_selected", "rsdk_fw_service_icon");
                itemSelectors.add(loader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAllSelected(false);
                        loader.loadIcon();
                        openItem("web", item);
                    }
                });

                if (TextUtils.isEmpty(item.showName)) {
                    titleView.setText(ResourceUtil.getStringId("rsdk_fw_services", activity));
                } else {
                    titleView.setText(item.showName);
                }
                break;
            }
            case "setting_display": {
                //设置
                iconView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_setting_icon", activity));
                final IconLoader loader = new IconLoader(activity, iconView, "rsdk_fw_setting_icon_selected", "rsdk_fw_setting_icon");
                itemSelectors.add(loader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAllSelected(false);
                        loader.loadIcon();
                        // The settings tile also navigates without an item.
                        openItem("setting", null);
                    }
                });

                if (TextUtils.isEmpty(item.showName)) {
                    titleView.setText(ResourceUtil.getStringId("rsdk_fw_setting", activity));
                } else {
                    titleView.setText(item.showName);
                }
                break;
            }

            default: {
                //扩展的
                if (TextUtils.isEmpty(item.showName)) {
                    titleView.setText(ResourceUtil.getStringId("rsdk_fw_extends", activity));
                } else {
                    titleView.setText(item.showName);
                }

                // Extension tiles have no bundled icon. The image is fetched from iconUrl, and if
                // loading fails the default drawable is shown instead.
                ImageLoader.getInstance(activity).load(item.iconUrl, iconView, new ImageCallback() {
                    @Override
                    public void onSuccess(ImageView target, Bitmap bitmap, String key) {
                        target.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(ImageView target, String key, String msg) {
                        target.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", activity));
                    }
                });

                // Here the loader gets the item's URLs instead of resource names, with the
                // selected one first and the normal one second, as in the other branches.
                final IconLoader loader = new IconLoader(activity, iconView, item.selectedIconUrl, item.iconUrl);
                itemSelectors.add(loader);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAllSelected(false);
                        loader.loadIcon();
                        openItem("web", item);
                    }
                });
                break;
            }
        }

        return itemView;
    }

    private void openItem(String pageKey, FloatItemConfig item){
        // page must be a PageRouter, otherwise the cast throws on click.
        PageRouter router = (PageRouter) this.page;
        // pageKey picks the target page. item carries the tile's config to it and is null for the
        // id and setting tiles.
        router.navigate(pageKey, item);
    }
}
