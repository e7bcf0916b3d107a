package com.torrorio.rmtj.activity.pselect;

/**
 * 一张设备上的图片
 */
public class Image {
	public String path;

	public Image(String path) {
		this.path = path;
	}
}
