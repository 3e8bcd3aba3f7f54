/*
 * Round-corner variant of the history screen, opened by drill-down rows.
 */
package com.galberia.mycounter;

public class ActivityHistorySubDetail extends ActivityHistory {
    public ActivityHistorySubDetail(){
        super();
        isRoundCornerBg = true;
    }
}
