/*
 * Abstract base for views that play an ad inside a RelativeLayout. Subclasses supply the start,
 * stop, pause, resume and destroy actions and report the total and remaining time. The base only
 * keeps a done flag, the public showTime flag and a Property describing size, duration, countdown
 * and click options.
 */
package com.nornezo.comp.ad;

import android.content.Context;
import android.widget.RelativeLayout;

 public abstract class AdView extends RelativeLayout {

	 /**
	  * 广告开始播放
	  */
	 public abstract void startAd();
	 /**
	  * 广告结束播放
	  */
	 public abstract void stopAd();
	 /**
	  * 销毁广告
	  */
	 public abstract void destroyAd();
	 /**
	  * 暂停播放
	  */
	 public abstract void pauseAd();
	 /**
	  * 恢复播放
	  */
	 public abstract void resumeAd();
	 /**
	  * 广告视频总时长
	  */
	 public abstract int getToatalTime();
	 /**
	  * 广告视频剩余时长
	  */
	 public abstract int getLeftTime();
	 /**
	  * 是否显示剩余几秒
	  */
	 public boolean showTime = false;
	 /**
	  * Once setDone is called the flag stays true; no method here clears it.
	  */
	 private boolean isDone;
	 public void setDone(){
		 isDone = true;
	 }
	 
	 public boolean isDone(){
		 return isDone;
	 }
	 
	/**
	 * Null until setProperty is called; the setter is protected, so code outside the package and
	 * subclasses can only read it.
	 */
	private Property mProperty;
	public static class Property {
		private int width;
		private int height;
		private int duration;
		private boolean showCountDown;
		private boolean clickable;
		public Property width(int width){
			this.width = width;
			return this;
		}
		public Property height(int height){
			this.height = height;
			return this;
		}
		public Property duration(int duration){
			this.duration = duration;
			return this;
		}
		public Property showCountDown(boolean showCountDown){
			this.showCountDown = showCountDown;
			return this;
		}
		public Property clickable(boolean clickable){
			this.clickable = clickable;
			return this;
		}
		public int width() {
			return width;
		}
		public int height() {
			return height;
		}
		/**
		 * 广告总时长
		 */
		public int duration() {
			return duration;
		}
		public boolean showCountDown() {
			return showCountDown;
		}
		public boolean clickable() {
			return clickable;
		}
	}
	
	public Property getProperty(){
		return mProperty;
	}
	
	protected void setProperty(Property property){
		mProperty = property;
	}

	public AdView(Context context) {
		super(context);
	}
	
}
