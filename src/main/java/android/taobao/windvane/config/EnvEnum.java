/*
 * ApiUrlManager picks the config server by the lowercase name, e.g. DAILY gives "daily".
 */
package android.taobao.windvane.config;

/**
 * WindVane环境：线上、预发、日常
 */
public enum EnvEnum {
    ONLINE, PRE, DAILY
}
