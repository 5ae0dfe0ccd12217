package com.nornezo.statistics.bigdata;

/**
 * Declares the seven behaviour events a recorder accepts; all take an item id except login, and
 * some add one extra string field.
 */
public interface BigDataStatisticsInterface {
	//登录
	public void login();

	//推荐位展示
	public void view(String item_id,String trace_id);

	//推荐位点击
	public void click(String item_id);

	//使用时长
	public void use(String item_id, String use_time);

	//消费时长
	public void consume(String item_id, String consume_time);

	//收藏
	public void collect(String item_id);

	//搜索点击
	public void search_click(String item_id, String search_word);



}
