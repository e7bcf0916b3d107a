package com.torrorio.rmtj.activity.pselect;

import android.widget.ImageView;

import com.torrorio.rmtj.activity.pselect.preview.MultiImgSelectActivity;

/**
 * 把图片缩小后显示到 ImageView
 */
public class ImageLoader {

	public void displayImage(String path, ImageView imageView) {
		try {
			imageView.setImageBitmap(MultiImgSelectActivity.revitionImageSize(path));
		} catch (Exception e) {
			imageView.setImageBitmap(null);
		}
	}
}
