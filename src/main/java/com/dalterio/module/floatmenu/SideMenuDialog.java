/*
 * Builds and runs a floating side-menu dialog: a left column of four entries (account, two
 * configured items, more) and a right content area that shows one panel at a time. onCreateView
 * inflates the layout once, sizes the content area from screen width and orientation, fills the
 * side column and opens the user panel. Clicking a side entry switches every selectable icon to
 * its alternate state, calls loadIcon on the clicked entry's loader and calls showPanel. showPanel
 * creates each tab's panel once, caches it by tab key and swaps its view into the content area.
 * Views, panels and sizes live in static fields shared by all instances until reset() clears them.
 */
package com.dalterio.module.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.DimenUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.floatmenu.data.FloatItemRegistry;
import com.dalterio.module.model.FloatItemConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <b>target</b>: 侧边栏菜单Dialog，包含主要框架
 */
public class SideMenuDialog extends BaseDialog<SideMenuDialog> {
	private Activity activity;
	/**
	 * Panels cached by tab key. showPanel fills this map lazily and only reset() drops it, so each
	 * tab keeps its panel and page stack across reopenings of the dialog.
	 */
	private static HashMap<String, BasePage> panelsByKey;
	/**
	 * Panel whose view is in contentLayout; back presses and activity results are routed to it.
	 */
	private static BasePage currentPanel;
	/**
	 * Cached inflated layout; while it is non-null, onCreateView returns it unchanged instead of
	 * rebuilding the menu.
	 */
	private static View rootView;
	private static ArrayList<View> sideItems; //侧边栏 item
	/**
	 * One IconLoader per side entry that has a selected state. The account entry has none, so
	 * selecting it only turns every listed entry to its alternate icon.
	 */
	private static ArrayList<IconLoader> selectableIcons; //设置item是否选中状态
	private static ImageView accountIcon; //账号icon

	private static int screenWidth;
 	/**
 	 * Pixel width given to contentLayout, a share of screenWidth chosen by orientation in
 	 * onCreateView.
 	 */
 	private static int contentWidth;

	private static LinearLayout containerLayout; //整个布局
	private static LinearLayout sideLayout;  //头像和功能列表布局
	private static RelativeLayout contentLayout;  //功能列表右边的内容布局
	private static ImageButton shrinkButton; //收缩按钮

	public static final String TYPE_KEY = "type";
	public static final String USER_TYPE = "user"; //用户中心
	public static final String NORMAL_TYPE = "normal"; //实名认证和设置
	public static final String WEB_TYPE = "web"; //网页类型：gf_display，kf_display，lt_display，msg_display 及扩展项

	public static final String MORE_TYPE = "more";
	public static final String ITEM_NAME_KEY = "float_item_name";
	public static final String SHOW_NAME_KEY = "float_show_name";
	public static final String TARGET_URL_KEY = "float_target_url";

	public static final String USER_TAB = "user";
	public static final String ONE_TAB = "one";
	public static final String TWO_TAB = "two";
	public static final String MORE_TAB = "more";

	private static final boolean ENABLED = true;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public SideMenuDialog(Context context) {
		super(context, false);
		this.activity = (Activity)context;
	}

	/**
	 * Returns every static field to its unbuilt state so the next onCreateView rebuilds the whole
	 * menu; it is also called at the start of each build.
	 */
	public static void reset(){
		// 清空之前所有页面的栈
		if(panelsByKey != null){
			for (Map.Entry<String, BasePage> entry : panelsByKey.entrySet()){
				entry.getValue().getPageStack().clear();
			}
		}

		panelsByKey = null;
		currentPanel = null;
		rootView = null;
		sideItems = null;
		selectableIcons = null;
		accountIcon = null;
		screenWidth = 0;
		contentWidth = 0;

		containerLayout = null;
		sideLayout = null;
		contentLayout = null;
		shrinkButton = null;
	}

	public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the top page of the current panel's stack gets the result. Results are dropped
		// while the dialog is hidden.
		if (currentPanel != null && this.isShowing() && currentPanel.getPageStack() != null && currentPanel.getPageStack().peek() != null){
			currentPanel.getPageStack().peek().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public View onCreateView() {
		// The layout is built only once per reset. Later calls return the same view, so
		// contentWidth is not recomputed for a new orientation until reset() runs.
		if(rootView == null){
			// Clears any cached panels and their stacks so the new layout starts with no panels
			// from an earlier build.
			reset();

			screenWidth = ScreenUtil.getScreenWidth(activity);
			rootView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_fw_main_layout", mContext), null);
			containerLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_container_rl", activity));
			sideLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_side_ll", activity));
			contentLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_content_rl", activity));
			shrinkButton = (ImageButton) rootView.findViewById(ResourceUtil.getId("rsdk_fw_ml_shrink_ibtn", activity));

			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				//竖屏content占屏幕宽 77%
				contentWidth = (int) (screenWidth * 0.77);
			}else {
				//横屏content占屏幕宽 43%
				contentWidth = (int) (screenWidth * 0.43);
			}
			// Example: a portrait screenWidth of 1080 gives (int)(1080 * 0.77) = 831; a landscape
			// screenWidth of 1920 gives (int)(1920 * 0.43) = 825.
			contentLayout.getLayoutParams().width = contentWidth;

			// The empty listeners make the side and content layouts clickable, so taps on them are
			// taken there and do not reach containerLayout's listener. Only taps outside the menu
			// close the dialog.
			sideLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			shrinkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 收缩
					dismiss();
				}
			});
			// Tapping any part of the container not covered by a clickable child dismisses the
			// dialog.
			containerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// The side column is filled before the first panel is shown; showPanel needs
			// contentLayout, which is looked up above.
			populateSideLayout();
			// Opens the account panel first. The null config is fine because the USER_TAB branch
			// in showPanel never reads it.
			showPanel(USER_TAB, USER_TAB, null);
		}

		return rootView;
	}

	@Override
	public void setUiBeforeShow() {
	}

	/**
	 * 填充左侧侧边栏
	 */
	private void populateSideLayout(){
		// buildSideItems must run first, because the loop below adds the views it creates.
		buildSideItems();
		int divHeightInDp = 15;
		// Spacer height is 25 dp in portrait and 15 dp in landscape.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			divHeightInDp = 25;
		}else {
			divHeightInDp = 15;
		}
		// Each entry gets a transparent spacer above it, including the first. With four entries in
		// portrait, that gives four 25 dp gaps.
		for(int i=0;i< sideItems.size();i++){
			if(i<sideItems.size()){
				View div = new View(activity);
				div.setBackgroundColor(Color.TRANSPARENT);
				LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DimenUtil.dip2px(activity, divHeightInDp));
				sideLayout.addView(div, divParams);
			}
			sideLayout.addView(sideItems.get(i));
		}
	}

	/**
	 * 创建左侧菜单item
	 */
	private void buildSideItems(){
		// Both lists are recreated on each build, so loaders from an earlier build are not kept.
		sideItems = new ArrayList<>();
		selectableIcons = new ArrayList<>();

		//个人信息
		View userView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
		accountIcon = (ImageView)userView.findViewById(ResourceUtil.getId("rsdk_fw_soi_icon_img", activity));
		TextView nameTv = (TextView)userView.findViewById(ResourceUtil.getId("rsdk_fw_soi_name_tv", activity));
		nameTv.setText(ResourceUtil.getString("rsdk_fw_my", activity));
		// The account icon is fixed at a 35 dp square, converted to pixels.
		LinearLayout.LayoutParams vhp = (LinearLayout.LayoutParams) accountIcon.getLayoutParams();
		vhp.width = DimenUtil.dip2px(activity, 35.0F);
		vhp.height = DimenUtil.dip2px(activity, 35.0F);
		accountIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The account flag picks which of the two drawables the account icon starts with;
		// loadAccountAvatar can later replace it.
		if(AccountSettings.showNormalAccountIcon){
			accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_account_icon", activity));
		}else{
			accountIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_account_icon_selected", activity));
		}
		// The account entry has no IconLoader. Clicking it only switches every selectable icon to
		// its alternate state before showing the user panel.
		userView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setItemsSelected(false);
				showPanel(USER_TAB, USER_TAB, null);
			}
		});
		// The order of adds sets the order in the column: account, the registry's first and second
		// items, then more. The registry must hold at least two items, or get(1) throws.
		sideItems.add(userView);

		//配置的第一项
		sideItems.add(createSideItem(ONE_TAB, FloatItemRegistry.items.get(0)));

		//配置的第二项
		sideItems.add(createSideItem(TWO_TAB, FloatItemRegistry.items.get(1)));

		//更多
		View moreView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
		ImageView moreIcon = (ImageView)moreView.findViewById(ResourceUtil.getId("rsdk_fw_soi_icon_img", activity));
		TextView moreTv = (TextView)moreView.findViewById(ResourceUtil.getId("rsdk_fw_soi_name_tv", activity));
		moreTv.setText(ResourceUtil.getString("rsdk_fw_more", activity));
		moreIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_more_icon", activity));
		// The loader gets the selected and plain drawable names. On a click,
		// setItemsSelected(false) first calls loadAltIcon on every loader, then loadIcon runs on
		// this one.
		final IconLoader iconLoader = new IconLoader(activity, moreIcon, "rsdk_fw_more_icon_selected", "rsdk_fw_more_icon");
		selectableIcons.add(iconLoader);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setItemsSelected(false);
				iconLoader.loadIcon();
				showPanel(MORE_TAB, MORE_TAB, null);
			}
		});
		sideItems.add(moreView);
	}

	/**
	 * With false, every loader gets loadAltIcon; with true, every loader gets loadIcon. All
	 * callers here pass false and then call loadIcon on the clicked entry alone.
	 */
	private void setItemsSelected(boolean itemsSelected) {
		for(int i = 0; i < selectableIcons.size(); i++) {
			if(itemsSelected) {
				selectableIcons.get(i).loadIcon();
			} else {
				selectableIcons.get(i).loadAltIcon();
			}
		}
	}

	/**
	 * 创建item
	 * @param itemId 页面 key（one / two）
	 * @param itemConfig 菜单项配置
	 * @return item 视图
	 */
	private View createSideItem(final String itemId, final FloatItemConfig itemConfig){
		// The itemName picks the built-in icon and the panel type. id_display and setting_display
		// open a NORMAL_TYPE panel; all the others open a WEB_TYPE panel. A blank showName falls
		// back to a built-in string for that item.
		View convertView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_side_out_item_layout", activity), null);
		ImageView icon = (ImageView)convertView.findViewById(ResourceUtil.getId("rsdk_fw_soi_icon_img", activity));
		TextView nameTv = (TextView)convertView.findViewById(ResourceUtil.getId("rsdk_fw_soi_name_tv", activity));

		// itemName must not be null, because a string switch on null throws NullPointerException.
		switch (itemConfig.itemName) {
			case "id_display":
				//实名认证
				icon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_icon", activity));
				final IconLoader verifyIdLoader = new IconLoader(activity, icon, "rsdk_fw_verify_icon_selected", "rsdk_fw_verify_icon");
				selectableIcons.add(verifyIdLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemsSelected(false);
						verifyIdLoader.loadIcon();
						// itemId, not the type, picks the panel class in showPanel; the type only
						// goes into that panel's arguments.
						showPanel(itemId, NORMAL_TYPE, itemConfig);
					}
				});
				if (TextUtils.isEmpty(itemConfig.showName)) {
					nameTv.setText(ResourceUtil.getString("rsdk_fw_real_name", activity));
				} else {
					nameTv.setText(itemConfig.showName);
				}
				break;

			case "gf_display":
				icon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_gif_icon", activity));
				final IconLoader gifLoader = new IconLoader(activity, icon, "rsdk_fw_git_icon_selected", "rsdk_fw_gif_icon");
				selectableIcons.add(gifLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemsSelected(false);
						gifLoader.loadIcon();
						showPanel(itemId, WEB_TYPE, itemConfig);
					}
				});
				if (TextUtils.isEmpty(itemConfig.showName)) {
					nameTv.setText(ResourceUtil.getString("rsdk_fw_git", activity));
				} else {
					nameTv.setText(itemConfig.showName);
				}
				break;

			case "kf_display":
				//客服中心
				icon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_service_icon", activity));
				final IconLoader serviceLoader = new IconLoader(activity, icon, "rsdk_fw_service_icon_selected", "rsdk_fw_service_icon");
				selectableIcons.add(serviceLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemsSelected(false);
						serviceLoader.loadIcon();
						showPanel(itemId, WEB_TYPE, itemConfig);
					}
				});
				if (TextUtils.isEmpty(itemConfig.showName)) {
					nameTv.setText(ResourceUtil.getString("rsdk_fw_services", activity));
				} else {
					nameTv.setText(itemConfig.showName);
				}
				break;

			case "lt_display":
				//论坛
				icon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_forum_icon", activity));
				final IconLoader forumLoader = new IconLoader(activity, icon, "rsdk_fw_forum_icon_selected", "rsdk_fw_forum_icon");
				selectableIcons.add(forumLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemsSelected(false);
						forumLoader.loadIcon();
						showPanel(itemId, WEB_TYPE, itemConfig);
					}
				});
				if (TextUtils.isEmpty(itemConfig.showName)) {
					nameTv.setText(ResourceUtil.getString("rsdk_fw_form", activity));
				} else {
					nameTv.setText(itemConfig.showName);
				}
				break;

			case "setting_display":
				//设置
				icon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_setting_icon", activity));
				final IconLoader settingLoader = new IconLoader(activity, icon, "rsdk_fw_setting_icon_selected", "rsdk_fw_setting_icon");
				selectableIcons.add(settingLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemsSelected(false);
						settingLoader.loadIcon();
						showPanel(itemId, NORMAL_TYPE, itemConfig);
					}
				});
				if (TextUtils.isEmpty(itemConfig.showName)) {
					nameTv.setText(ResourceUtil.getString("rsdk_fw_setting", activity));
				} else {
					nameTv.setText(itemConfig.showName);
				}
				break;

			case "msg_display":
				//消息
				icon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_news_icon", activity));
				final IconLoader newsLoader = new IconLoader(activity, icon, "rsdk_fw_news_icon_selected", "rsdk_fw_news_icon");
				selectableIcons.add(newsLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemsSelected(false);
						newsLoader.loadIcon();
						showPanel(itemId, WEB_TYPE, itemConfig);
					}
				});
				if (TextUtils.isEmpty(itemConfig.showName)) {
					nameTv.setText(ResourceUtil.getString("rsdk_fw_message", activity));
				} else {
					nameTv.setText(itemConfig.showName);
				}
				break;

			default:
				if (TextUtils.isEmpty(itemConfig.showName)) {
					nameTv.setText(ResourceUtil.getString("rsdk_fw_extends", activity));
				} else {
					nameTv.setText(itemConfig.showName);
				}
				// Unknown names get their icon from iconUrl; if loading fails, the default
				// drawable is shown instead.
				ImageLoader.getInstance(activity).load(itemConfig.iconUrl, icon, new ImageCallback() {

					@Override
					public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {
						imageView.setImageBitmap(bitmap);
					}

					@Override
					public void onFailure(ImageView imageView, String url, String errorInfo) {
						imageView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", activity));
					}

				});
				// Unlike the built-in cases, this loader gets image URLs (selectedIconUrl,
				// iconUrl) rather than drawable names.
				final IconLoader extendsLoader = new IconLoader(activity, icon, itemConfig.selectedIconUrl, itemConfig.iconUrl);
				selectableIcons.add(extendsLoader);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemsSelected(false);
						extendsLoader.loadIcon();
						showPanel(itemId, WEB_TYPE, itemConfig);
					}
				});
				break;
		}

		return convertView;
	}

	/**
	 * accountIcon is only set by buildSideItems; after reset() (menu closed by logout or destroy)
	 * there is no side bar to show the avatar in.
	 */
	public void loadAccountAvatar(String portrait) {
		if (accountIcon == null) {
			return;
		}
		// On failure the avatar falls back to the default avatar drawable, not to the account icon
		// set in buildSideItems.
		ImageLoader.getInstance(activity).load(portrait, accountIcon, new ImageCallback() {

			@Override
			public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onFailure(ImageView imageView, String url, String errorInfo) {
				imageView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_avatar", activity));
			}
		});
	}

	/**
	 * onCreateView must have run first, since contentLayout is used below. For ONE_TAB and
	 * TWO_TAB, itemConfig must be non-null the first time the tab is shown. After that the cached
	 * panel is reused and type and itemConfig are ignored.
	 */
	public void showPanel(String tab, String type, FloatItemConfig itemConfig) {
		if(panelsByKey == null) {
			panelsByKey = new HashMap<>();
		}
		// A panel is created only on the first request for its key. For example, the first click
		// on the ONE_TAB entry creates a FloatDisplayPanel, and later clicks reuse that instance.
		if (panelsByKey.get(tab) == null) {
			BasePage page;
			switch (tab) {
				case USER_TAB:
					page = new UserCenterPanel(activity, this);
					break;

				case ONE_TAB:
					page = new FloatDisplayPanel(activity, this);
					Bundle param1 = new Bundle();
					param1.putString(TYPE_KEY, type);
					param1.putString(ITEM_NAME_KEY, itemConfig.itemName);
					param1.putString(SHOW_NAME_KEY, itemConfig.showName);
					param1.putString(TARGET_URL_KEY, itemConfig.targetUrl);
					// The arguments go into a static field after construction and before
					// createView is called below.
					FloatDisplayPanel.arguments = param1;
					break;

				case TWO_TAB:
					page = new FloatDisplayPanelCompat(activity, this);
					Bundle param2 = new Bundle();
					param2.putString(TYPE_KEY, type);
					param2.putString(ITEM_NAME_KEY, itemConfig.itemName);
					param2.putString(SHOW_NAME_KEY, itemConfig.showName);
					param2.putString(TARGET_URL_KEY, itemConfig.targetUrl);
					FloatDisplayPanelCompat.arguments = param2;
					break;

				case MORE_TAB:
					page = new PageRouter(activity, this);
					break;
				// Any other key gets a user-center panel, cached under that key.
				default:
					page = new UserCenterPanel(activity, this);
					break;
			}
			panelsByKey.put(tab, page);
		}
		currentPanel = panelsByKey.get(tab);
		// Only one panel view sits in the content area at a time. The panel being replaced stays
		// cached with its page stack.
		contentLayout.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// createView is called on every switch, including for panels taken from the cache.
		contentLayout.addView(currentPanel.createView(), lp);
	}

	@Override
	public void onBackPressed() {
		// The current panel handles back first; when it returns false, the dialog is dismissed.
		if(!currentPanel.onBackPressed()) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Dismissing keeps the static views and panels, so reopening shows the same state until
		// reset() is called.
		super.dismiss();
	}
}
