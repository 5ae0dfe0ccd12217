/*
 * Plain holder for one URL cache rule: a compiled pattern plus resource version, name, type and
 * flags that the rule helpers fill and read.
 */
package android.taobao.windvane.cache;

import java.util.regex.Pattern;

/**
 * URl 的cache 规则data
 * 
 * 
 */
public class WVURLCaCheRuleData {
	public Pattern pattern;
	public String  resourceVersion;
	public String  resourceSDName;
	public String  resourceType;
	public int   ruleTpye;
	public boolean isFregment = false;
	public int   isForPage;

}
