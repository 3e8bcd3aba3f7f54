package com.galberia.mycounter;

/**
 * Fields start as -1, true and -1 until a caller sets them.
 */
public class IconOtherInfo {
    public int iconId = -1;
    public boolean isVisibleRegion = true; // 區間記錄 使用到的 icon 也有顯示
    public int sortNum = -1; // 排序的順序值
}
