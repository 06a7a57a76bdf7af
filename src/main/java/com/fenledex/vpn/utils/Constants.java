/*
 * Shared constants: the string keys under which the app stores flow, configuration, shortcut,
 * first-launch and sign-in values, plus the daily flow allowance, the Mobvista ad unit ids and the
 * selected environment. Fields declared in an interface are implicitly public, static and final.
 */
package com.fenledex.vpn.utils;

public interface  Constants {
    /**
     * 总流量 String
     */
    public final static String TOTALFLOW = "TOTALFLOW";
    /**
     * 当前使用的流量 String
     */
    final static String CURRENTFLOW = "CURRENTFLOW";
    /**
     * ss配置信息 String
     */
    final static String SSCONFIGINFO = "SSCONFIGINFO";
    /**
     * 快捷方式是否已弹窗是否创建 boolean
     */
    final static String SHORTCUTCREATE = "SHORTCUTCREATE";
    /**
     * 获取在线ip服务器  配置信息 String
     */
    final static String ORIGINALIPBEAN = "ORIGINALIPBEAN";
    /**
     * 用户首次启动app时间(签到使用)   String
     */
    final static String FIRST_IN_TIME = "FIRST_IN_TIME";
    /**
     * 记录是否是首次启动  boolean
     */
    final static String FIRSTIN = "FIRSTIN";
    /**
     * 签到时间 String
     */
    final static String SIGNINDATE = "SIGNINDATE";

    /**
     * 500 MiB in bytes: 500 * 1024 * 1024 = 524,288,000, computed in int arithmetic (still below
     * Integer.MAX_VALUE) and then widened to long.
     */
    final static long DAY_FLOW = 500 * 1024 * 1024;


    /**
     * All five ids are preloaded by ADUtils.preLoadMobVista; the three dialog ids are also loaded
     * on demand by DialogUtils.
     */
    final static String AD_Unit_ID_ad_vip_page = "10871";
    final static String AD_Unit_ID_ad_dialog_quit = "10910";  // 弹出广告
    final static String AD_Unit_ID_ad_dialog_disconnect = "10911";  // 弹出广告
    final static String AD_Unit_ID_ad_dialog_connect_fail = "10912";  // 弹出广告
    final static String AD_Unit_ID_ad_connect_succ_fail = "10913";

    /**
     * 生产环境：ENVIRONMENT_PRODUCTION (正式上线使用)
     * 沙箱环境：ENVIRONMENT_SANDBOX    (测试时使用)
     */
    final static String ENVIRONMENT_PRODUCTION = "production";
    final static String ENVIRONMENT_SANDBOX = "sandbox";
    /**
     * 当前使用的环境
     */
    final static String ENVIRONMENT = ENVIRONMENT_PRODUCTION;
}
