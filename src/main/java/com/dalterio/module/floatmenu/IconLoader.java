/*
 * Sets an ImageView's picture from one of two keys, either a main icon or an alternate. Each key
 * is treated as a URL if it contains "http" and loaded through ImageLoader, falling back to a
 * default drawable on failure. Otherwise the key is used as a drawable resource name. Both methods
 * write to the same ImageView, so the later call decides what is shown.
 */
package com.dalterio.module.floatmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.ResourceUtil;

public class IconLoader {
	
	private Context context;
	private ImageView imageView;
	private String iconKey;
	private String altIconKey;
	
	public IconLoader(Context context , ImageView imageView , String iconKey , String altIconKey){
		this.context = context;
		this.imageView = imageView;
		this.iconKey = iconKey;
		this.altIconKey = altIconKey;
	}
	
	public void loadIcon(){
		// The check matches "http" anywhere in the key, so "https" URLs qualify too; the key must
		// not be null.
		if(iconKey.contains("http")){
			ImageLoader.getInstance(context).load(iconKey, imageView, new ImageCallback() {
				@Override
				public void onSuccess(ImageView iv, Bitmap bitmap, String url) {
					iv.setImageBitmap(bitmap);
				}
				@Override
				public void onFailure(ImageView iv, String url, String msg) {
					iv.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", context));
				}
			});
		}else{
			imageView.setImageResource(ResourceUtil.getDrawableId(iconKey, context));
		}
	}
	
	/**
	 * Same rules as loadIcon, applied to altIconKey and drawn into the same view.
	 */
	public void loadAltIcon(){
		if(altIconKey.contains("http")){
			ImageLoader.getInstance(context).load(altIconKey, imageView, new ImageCallback() {
				@Override
				public void onSuccess(ImageView iv, Bitmap bitmap, String url) {
					iv.setImageBitmap(bitmap);
				}
				@Override
				public void onFailure(ImageView iv, String url, String msg) {
					iv.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_icon", context));
				}
			});
		}else{
			imageView.setImageResource(ResourceUtil.getDrawableId(altIconKey, context));
		}
	}
}
