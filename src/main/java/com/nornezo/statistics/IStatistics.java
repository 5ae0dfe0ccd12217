/*
 * Declares what a statistics backend must provide: paired begin and end hooks for registration,
 * loading, preparing, buffering, seeking, traffic and page views, plus single calls for playback
 * state, clicks, searches, views and purchases, a string key/value store and log upload. The
 * interface holds no state and enforces no call order; content details reach it as plain strings,
 * maps or a PlayInfo (which extends PageInfo).
 */
package com.nornezo.statistics;

import java.util.Map;

public interface IStatistics {
	//注册
	public void registBegin();
	public void registEnd(String value);
	//加载、播放
	/**
	 * 加载
	 */
	public void loadBegin();
	public void loadEnd(String tag);
	/**
	 * 播放
	 */
	public void playBegin(PlayInfo info,String tag);
	public void onPause();
	public void onResume();
	/**
	 * The final modifier on duration binds nothing for implementations or callers, since parameter
	 * modifiers are not part of a method's signature.
	 */
	public void playEnd(int endPosition,final int duration);
	public void seekBegin();
	public void seekEnd();
	public void prepareBegin();
	public void prepareEnd();
	public void bufferBegin();
	public void bufferEnd();
	public void onStateChanged();
	/**
	 * This overload and the next feed the same page elements, either as a raw string map or packed
	 * in a PageInfo object.
	 */
	public void addPageElem(Map<String, String> elems);
	public void addPageElem(PageInfo pageInfo);
	public void trafficInfosBegin();
	public void trafficInfosEnd();
	
	public void collect(String videoId,String videoName);
	public void detailView(String videoId,String videoName);
	public void recommendListView(String listName, String listId, String[] recListItems, String[] recListTraceid);
	public void recommendItemClick(String listName, String listId, String[] recListItems, String[] recListTraceid, String listTraceId);
	public void commonItemClick(String itemId);
	public void view(String videoId);
	public void consume(String videoName, String traceid, String markprice, String realprice, String bt, String et);
	public void search(String query, String[] searchResult);
	public void searchClick(String query, String itemId, String itemName,
			String[] searchResult);
	public void homeItemClick(int pos,String pageNumber,String pageName,String itemName,String ppvPath);
	
	public void columnClick(String columnName,String itemId,String itemName);
	public void detailClick(String columnName,String itemId,String listItems,String listId);
	
	/**
	 * 统计日志上传
	 * @param type
	 * @param tvid
	 * @param logText
	 */
	public void uploadLog(String type,String tvid,String logText);
	/**
	 * Pairs with getValue, so an implementation can keep shared fields under a key and read them
	 * back later.
	 */
	public void setValue(String key,String value);
	public String getValue(String key);
	public void pageViewStart(String page_name);
	public void pageViewEnd(String page_name, String Catname, String page_type);
	public void pageViewWithTime(String pageName, String pageCat,String cat, long viewTime);
	public void hot_Click(String hot_name, String cat_name, String cat_id, String position);
	public void spec_Click(String cat, String column_name, String itemid);
}
