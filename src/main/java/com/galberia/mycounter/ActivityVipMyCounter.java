/*
 * Connects the shared VIP screen to this app's stored settings. Getters read from DataAccess, and
 * setters pass the value to the base class first and then persist it. Specific features are always
 * reported as enabled, with a description taken from resources.
 */
package com.galberia.mycounter;

import tw.com.albert.publib.ActivityVip;

public class ActivityVipMyCounter extends ActivityVip {

    @Override
    public long getNoAdDeadlineTime() {
        return DataAccess.getNoAdDeadline(this);
    }

    @Override
    public void setNoAdDeadlineTime(long val) {
        super.setNoAdDeadlineTime(val);
        DataAccess.setNoAdDeadline(this, val);
    }

    @Override
    public boolean getAutoSyncWithGDrive(){
        return DataAccess.getAutoSyncWithGDriveVIP(this);
    }

    @Override
    public void setAutoSyncWithGDrive(boolean val){
        super.setAutoSyncWithGDrive(val);
        DataAccess.setAutoSyncWithGDriveVIP(this, val);
    }

    @Override
    public long getSpecificFeaturesDeadlineTime() {
        return DataAccess.getConfig_SF_DEADLINE(this);
    }

    @Override
    public void setSpecificFeaturesDeadlineTime(long val) {
        super.setSpecificFeaturesDeadlineTime(val);
        DataAccess.setConfig_SF_DEADLINE(this, val);
    }

    @Override
    public String getSpecificFeaturesDesc() {
        return getString(R.string.my_counter_vip_sf_desc);
    }

    @Override
    public boolean getSpecificFeaturesEnabled(){
        return true;
    }
}
