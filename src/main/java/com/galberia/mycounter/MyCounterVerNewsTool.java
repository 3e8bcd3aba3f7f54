/*
 * Supplies version-news text to VerNewsTool. The constructor passes publib's news icon and three
 * accessors: the build version code, and a reader and writer for the VERSION_NEWS value stored
 * through DataAccess. onGetVersionNews maps a version code to its string resource. Only versions
 * 35–41, 44–46, 63 and 67 have news; any other code gets an empty string.
 */
package com.galberia.mycounter;

import android.content.Context;

import tw.com.albert.publib.VerNewsTool;

class MyCounterVerNewsTool extends VerNewsTool {
    /* **** 增加大版號順序 須 連動修改 **** */
    private static final int news_v35 = R.string.my_counter_news_v35;
    private static final int news_v36 = R.string.my_counter_news_v36;
    private static final int news_v37 = R.string.my_counter_news_v37;
    private static final int news_v38 = R.string.my_counter_news_v38;
    private static final int news_v39 = R.string.my_counter_news_v39;
    private static final int news_v40 = R.string.my_counter_news_v40;
    private static final int news_v41 = R.string.my_counter_news_v41;
    private static final int news_v44 = R.string.my_counter_news_v44;
    private static final int news_v45 = R.string.my_counter_news_v45;
    private static final int news_v46 = R.string.my_counter_news_v46;
    /**
     * Version numbers are not contiguous; each constant is read only by the branch of
     * onGetVersionNews that tests the same number.
     */
    private static final int news_v63 = R.string.my_counter_news_v63;
    private static final int news_v67 = R.string.my_counter_news_v67;


    MyCounterVerNewsTool(Context context) {
        // The first supplier returns the app's version code. The other two read and write the stored
        // VERSION_NEWS value through DataAccess.
        super(context, R.drawable.publib_ic_news, () -> {
            // A compile-time constant of the installed build.
            return BuildConfig.VERSION_CODE;
        }, () -> {
            return DataAccess.getConfig_VERSION_NEWS(context);
        }, (verNews) -> {
            DataAccess.setConfig_VERSION_NEWS(context, verNews);
        });
    }


    /**
     * Tests the code against each listed version in turn. For example, 45 returns the text of
     * my_counter_news_v45, while 42 matches no branch and returns the empty default. The context
     * used here is the field inherited from VerNewsTool, since this class declares none.
     */
    @Override
    protected String onGetVersionNews(int versionCode) {
        // Kept as the result when no branch matches.
        String versionNews = "";
        if(versionCode == 35) {
            versionNews = context.getString(news_v35);
        } else if(versionCode == 36) {
            versionNews = context.getString(news_v36);
        } else if(versionCode == 37) {
            versionNews = context.getString(news_v37);
        } else if(versionCode == 38) {
            versionNews = context.getString(news_v38);
        } else if(versionCode == 39) {
            versionNews = context.getString(news_v39);
        } else if(versionCode == 40) {
            versionNews = context.getString(news_v40);
        } else if(versionCode == 41) {
            versionNews = context.getString(news_v41);
        } else if(versionCode == 44) {
            versionNews = context.getString(news_v44);
        } else if(versionCode == 45) {
            versionNews = context.getString(news_v45);
        } else if(versionCode == 46) {
            versionNews = context.getString(news_v46);
        } else if(versionCode == 63) {
            versionNews = context.getString(news_v63);
        } else if(versionCode == 67) {
            versionNews = context.getString(news_v67);
        }
        return versionNews;
    }
}
