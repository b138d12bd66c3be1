/*
 * Holds the app's shared constants plus a static start-up routine. init picks one of three server
 * environments by tag, writes that environment's hosts into HttpManager's static fields, and then
 * fills the shared symptom list. Network code that reads HttpManager's hosts depends on init
 * having run first, because this class sets them only inside init.
 */
package com.galriza.app.utils;

import com.galriza.app.data.common.model.SympotmBean;
import com.galriza.app.network.HttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量
 */
public class Const {


    /**
     * Environment tags for init: 1 test, 2 online, 3 pre-release. init switches on the literals 1
     * to 3, not on these names, so changing a value here does not change which hosts init picks.
     */
    public static final int TEST = 1;

    public static final int ONLINE = 2;

    public static final int PRE_ONLINE = 3;

    /**
     * Unlike the other constants, these four are not final, so any code can reassign them at run
     * time.
     */
    public static int PHONE = 0;

    public static int QQ = 3;

    public static int WEIBO = 2;

    public static int FURUI = 4;

    public static final String inwatchWeb = "http://wx.vendor.example/emall/index.php";

    public static final int USER_LOGIN_STATUS_TIME_OUT = 15;

    /**
     * Event log categories (EventLog.health_action_cat_id). 4 running and 5 walking come from the
     * watch, 3 is sleep and 11 sitting quietly.
     */
    public static final int CAT_FOOD = 1;

    public static final int CAT_WAISTLINE = 8;

    public static final int CAT_WEIGHT = 9;

    public static final int CAT_BIKE = 12;

    public static final int CAT_SKIP = 13;

    public static final int CAT_BOWLING = 14;

    public static final int CAT_BADMINTON = 15;

    public static final int CAT_GOLF = 16;

    public static final int CAT_BASKET = 17;

    public static final int CAT_YOGA = 18;

    public static final int CAT_CLIMB = 19;

    /**
     * UserInfo.userSex values, the same as the server's gender: 1 male, 2 female.
     */
    public static final int MALE = 1;

    public static final int FEMAIL = 2;

    /**
     * Request code of the set-up steps (sex, height, weight, age), and their results: FINISH
     * closes every step back to the first, NOT_FINISH goes back one step.
     */
    public static final int START = 1000;

    public static final int FINISH = 1001;

    public static final int NOT_FINISH = 1002;

    /**
     * [环境配置] { "1", "测试环境" }, { "2", "正式环境" }, { "3", "预发布环境" }
     * ******************************************************************
     */
    public static void init(int tag) {
        // An unknown tag goes to default and leaves every HttpManager field as it was. The symptom
        // list below is still filled.
        switch (tag) {
            case 1:
                HttpManager.host = "http://test.shop.example";
                HttpManager.eYishengApi = "http://test.sso.example";
                HttpManager.imgHost = "http://test.cms.example";
                HttpManager.updateversion = "http://test.shop.example/api/GetAPPVersion";
                HttpManager.kShouhuanApi = "http://test.watch.example";
                break;
            case 2:
                HttpManager.host = "http://vip.vendor.example";
                HttpManager.eYishengApi = "http://api.vendor.example";
                HttpManager.imgHost = "http://img.vendor.example";
                HttpManager.updateversion = "http://vip.vendor.example/api/GetAPPVersion";
                HttpManager.kShouhuanApi = "http://watch.vendor.example";
                break;
            case 3:
                HttpManager.host = "http://vip.vendor-staging.example";
                HttpManager.eYishengApi = "http://api.vendor-staging.example";
                HttpManager.imgHost = "http://img.vendor-staging.example";
                HttpManager.updateversion = "http://zh.vendor-staging.example/api/GetAPPVersion";
                HttpManager.kShouhuanApi = "http://watch.vendor-staging.example";
                break;
            default:
                break;
        }
        // Runs for every tag, and only after the hosts have been written.
        initSympotmList();
    }


    /**
     * Shared mutable list that starts empty. Readers see no entries until init or initSympotmList
     * has run.
     */
    public static List<SympotmBean> sympotmList = new ArrayList<SympotmBean>();

    /**
     * 初始化症状列表
     */
    public static void initSympotmList() {
        // Only the entry with id 1 gets true as its third argument. Entries are added in the order
        // 1, 2, 3, 4, 5, 7, 8, 6, so the id 6 entry comes last even though its id is not the
        // highest.
        SympotmBean sympotm1 = new SympotmBean("1", "头部", true);
        SympotmBean sympotm2 = new SympotmBean("2", "颈部", false);
        SympotmBean sympotm3 = new SympotmBean("3", "四肢", false);
        SympotmBean sympotm4 = new SympotmBean("4", "胸部", false);
        SympotmBean sympotm5 = new SympotmBean("5", "腹部", false);
        SympotmBean sympotm7 = new SympotmBean("7", "肩背部", false);
        SympotmBean sympotm8 = new SympotmBean("8", "生殖排泄", false);
        SympotmBean sympotm6 = new SympotmBean("6", "其他", false);
        // The list is never cleared first, so each call appends eight more entries. For example,
        // calling init twice leaves sixteen entries.
        sympotmList.add(sympotm1);
        sympotmList.add(sympotm2);
        sympotmList.add(sympotm3);
        sympotmList.add(sympotm4);
        sympotmList.add(sympotm5);
        sympotmList.add(sympotm7);
        sympotmList.add(sympotm8);
        sympotmList.add(sympotm6);

    }
}
