package com.nornezo.statistics;

/**
 * 页面信息: the type addPageElem takes; PlayInfo adds the video fields.
 */
public class PageInfo {
}
