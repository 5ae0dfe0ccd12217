/*
 * Declares the statistics events the app can report, one method per event kind; in RestfulUpload
 * each one except BufferEnd sends one upload record.
 */
package com.nornezo.statistics.restful;

import com.nornezo.statistics.PlayInfo;

public interface RestfulInterface {
	/**
	 * 开屏统计
	 */
	public void load();
	/**
	 * 注册统计
	 */
	public void regist();
	/**
	 * 开始播放统计
	 */
	public void playstart(PlayInfo info, String from);
	/**
	 * 播放结束统计
	 */
	public void play(int playTime ,  int videoTime);
	/**
	 * PV统计
	 */
	public void pageview(String type , String ppPpvPath , String pageTitle);
	/**
	 * 占位统计
	 */
	public void click(int i,String PageName,String Position,String hotID,String HotName);
	
	/**
	 * Records one buffering stall; RestfulUpload only increments a counter that play later sends.
	 */
	public void BufferEnd();
	
	/**
	 * 二级统计
	 */
	public void column_click(String pagename, String title_id,String title_name);
	
	/**
	 * 详细统计
	 */
	public void detail_click(String pagename,String Itemname,String itemid,String position);
	
	/**
	 * VIP统计
	 */
	public void vip_click(String position);
	
	/**
	 * 推荐元 & 排行元
	 */
	public void hot_click(String pagename, String item_id, String item_name, String item_url);
}
