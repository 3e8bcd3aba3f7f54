/*
 * Static helpers that read and write the app's counters, history entries, custom icons, config
 * pairs and types through the greenDAO session held by App.getApp(). Most calls go straight to a
 * generated DAO, while a few use raw SQL cursors on the same database to read single columns or to
 * rewrite an image blob. Deletes that touch related rows run in a fixed order. History entries go
 * before their counters, and counters that point at a deleted icon or type are set to -1 before
 * that icon or type row is removed. Each method opens and closes its own cursor, so no state is
 * kept between calls.
 */
package com.galberia.mycounter.dao;

import android.content.Context;
import android.database.Cursor;

import com.galberia.mycounter.DaoCounterWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tw.com.albert.publib.PubTool;

public class DaoDataAccess {

    /**
     * Inserts one counter with history remembered, then 10000 entries for it, oldest first. The
     * index i runs from 9999 down to 0. Each entry's time is today's value from PubTool shifted by
     * -i*12 through PubTool.addTimeUsePool, and its count is 10000 - i. So the first entry
     * inserted has count 1, and the last one, at today, has count 10000. Each entry is a separate
     * insert.
     */
    public static void insertLargeTestData(Context context){
        DaoCounterWrapper wrapper = DaoCounterWrapper.createNew(context, null);
        wrapper.getCounter().setRememberHistory(true);
        // The counter is inserted first so that getId() below returns the row id that this insert
        // assigned.
        insertDaoCounter(wrapper.getCounter());

        Date today = PubTool.getNoTimeUsePool(new Date());
        for(int i = 9999; i >= 0; i--){
            Date d = PubTool.addTimeUsePool(today, -i * 12, 0, 0);
            DaoHistoryEntry e = new DaoHistoryEntry(null, d, 10000 - i, "", wrapper.getCounter().getId());
            insertDaoHistoryEntry(e);
        }
    }

    public static void runCmdWalCheckPointForAndroid9(){
        Cursor cursor = null;
        try {
            cursor = App.getApp().getDaoSession().getDatabase().rawQuery("pragma wal_checkpoint", null);
            if(cursor.moveToFirst()){
                PubTool.handleDebug("runCmdWalCheckPointForAndroid9: " + cursor.getColumnCount());
            }
        } finally {
            if(cursor != null)cursor.close();
        }
    }

    //region DaoCounter
    public static List<DaoCounter> selectAllDaoCounter() {
        return App.getApp().getDaoSession().getDaoCounterDao().queryBuilder().list();
    }

    public static List<DaoCounter> selectDaoCounterByTypeId(long typeId) {
        return App.getApp().getDaoSession().getDaoCounterDao()
                .queryBuilder()
                .where(DaoCounterDao.Properties.TypeId.eq(typeId))
                .list();
    }

    public static boolean selectDaoCounterHasDataByType(long typeId){
        return App.getApp().getDaoSession().getDaoCounterDao()
                .queryBuilder()
                .where(DaoCounterDao.Properties.TypeId.eq(typeId))
                .buildCount()
                .count() > 0;
    }

    /**
     * The counter's history rows are deleted before the counter itself, and the same object is
     * returned.
     */
    public static DaoCounter deleteDaoCounter(DaoCounter daoCounter) {
        deleteDaoHistoryEntry(daoCounter);
        App.getApp().getDaoSession().getDaoCounterDao().delete(daoCounter);
        return daoCounter;
    }

    public static void deleteDaoCounter(List<DaoCounter> lstDelCounter) {
        // History rows for all the counters go first; the counters are then deleted together in
        // one transaction.
        deleteDaoHistoryEntryByCounters(lstDelCounter);
        App.getApp().getDaoSession().getDaoCounterDao().deleteInTx(lstDelCounter);
    }

    public static DaoCounter insertDaoCounter(DaoCounter daoCounter) {
        App.getApp().getDaoSession().getDaoCounterDao().insert(daoCounter);
        return daoCounter;
    }

    public static DaoCounter updateDaoCounter(DaoCounter daoCounter) {
        App.getApp().getDaoSession().getDaoCounterDao().update(daoCounter);
        return daoCounter;
    }

    /**
     * Returns null both when no counter has this id and when more than one row matches.
     */
    public static DaoCounter selectDaoCounter(long id) {
        List<DaoCounter> list = App.getApp().getDaoSession().getDaoCounterDao().queryBuilder()
                .where(DaoCounterDao.Properties.Id.eq(id))
                .list();
        if (list.size() == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }
    //endregion

    //region DaoHistoryEntry
    public static List<DaoHistoryEntry> selectDaoHistoryEntry(DaoCounter daoCounter, Date start, Date end) {
        // The time range is half-open: start is included and end is excluded, so adjacent ranges
        // such as one day and the next share no entry. Id breaks ties between entries with the
        // same time, which keeps their order stable.
        return App.getApp().getDaoSession().getDaoHistoryEntryDao().queryBuilder()
                .where(DaoHistoryEntryDao.Properties.DaoCounterId.eq(daoCounter.getId()),
                        DaoHistoryEntryDao.Properties.Time.ge(start),
                        DaoHistoryEntryDao.Properties.Time.lt(end))
                .orderAsc(DaoHistoryEntryDao.Properties.Time, DaoHistoryEntryDao.Properties.Id)
                .list();
    }

    public static void deleteDaoHistoryEntry(DaoCounter daoCounter) {
        deleteDaoHistoryEntryByCounters(Arrays.asList(daoCounter));
    }

    public static void deleteDaoHistoryEntryByCounters(List<DaoCounter> lstDelCounter) {
        // Collects the ids so that every counter's entries are removed by a single DELETE with
        // DAO_COUNTER_ID IN (...).
        List<Long> lstDelDaoCounterId = new ArrayList<>();
        for (DaoCounter dc : lstDelCounter) {
            lstDelDaoCounterId.add(dc.getId());
        }
        App.getApp().getDaoSession().queryBuilder(DaoHistoryEntry.class)
                .where(DaoHistoryEntryDao.Properties.DaoCounterId.in(lstDelDaoCounterId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // The bulk delete leaves already loaded entries in the identity scope. detachAll clears
        // that scope, so later loads read from the database instead of returning the deleted
        // objects.
        App.getApp().getDaoSession().getDaoHistoryEntryDao().detachAll();
    }

    public static void deleteDaoHistoryEntry(List<DaoHistoryEntry> lstDaoHistoryEntry) {
        App.getApp().getDaoSession().getDaoHistoryEntryDao().deleteInTx(lstDaoHistoryEntry);
    }

    public static long selectDaoHistoryEntryCount() {
        // Counts entries across all counters.
        return App.getApp().getDaoSession().queryBuilder(DaoHistoryEntry.class).buildCount().count();
    }

    public static long selectDaoHistoryEntryCount(long daoCounterId) {
        return App.getApp().getDaoSession()
                .queryBuilder(DaoHistoryEntry.class)
                .where(DaoHistoryEntryDao.Properties.DaoCounterId.eq(daoCounterId))
                .buildCount()
                .count();
    }

    public static DaoHistoryEntry updateDaoHistoryEntry(DaoHistoryEntry daoHistoryEntry) {
        App.getApp().getDaoSession().getDaoHistoryEntryDao().update(daoHistoryEntry);
        return daoHistoryEntry;
    }

    public static DaoHistoryEntry insertDaoHistoryEntry(DaoHistoryEntry daoHistoryEntry) {
        App.getApp().getDaoSession().getDaoHistoryEntryDao().insert(daoHistoryEntry);
        return daoHistoryEntry;
    }
    //endregion

    //region DaoCustomIcon
    public static DaoCustomIcon insertDaoCustomIcon(byte[] img) {
        DaoCustomIconDao dao = App.getApp().getDaoSession().getDaoCustomIconDao();
        // The next icon id is the highest stored IconId plus one, or 10000 when the table is
        // empty. For example, with icons 10000 to 10004 stored, the new icon gets 10005.
        int newIconId = 10000;
        List<DaoCustomIcon> list = dao.queryBuilder()
                .orderDesc(DaoCustomIconDao.Properties.IconId).limit(1).list();
        if (list.size() >= 1) {
            newIconId = list.get(0).getIconId() + 1;
        }
        DaoCustomIcon newIcon = new DaoCustomIcon(null, newIconId, img);
        dao.insert(newIcon);
        return newIcon;
    }

    public static DaoCustomIcon updateDaoCustomIcon(int iconId, byte[] img) {
        // When no single icon matches iconId, nothing is written and null is returned.
        DaoCustomIcon updateItem = selectDaoCustomIcon(iconId);
        if (updateItem != null) {
            updateItem.setImg(img);
            App.getApp().getDaoSession().getDaoCustomIconDao().update(updateItem);
        }
        return updateItem;
    }

    public static long selectDaoCustomIconCount() {
        return App.getApp().getDaoSession().getDaoCustomIconDao().queryBuilder().count();
    }

    public static void updateDaoCustomIconImgForZipSize(long id, PubTool.IMyIOInterface<byte[], byte[]> zipTool){
        Cursor cursor = null;
        try{
            DaoCustomIconDao dao = App.getApp().getDaoSession().getDaoCustomIconDao();
            // Reads only the image blob of the row whose primary key is id, which is not the
            // IconId.
            cursor = dao.getDatabase().rawQuery("SELECT " + DaoCustomIconDao.Properties.Img.columnName + " FROM DAO_CUSTOM_ICON WHERE " + DaoCustomIconDao.Properties.Id.columnName + " = " + id, new String[]{});
            byte[] img;
            if(cursor.moveToFirst()){
                // The blob passes through zipTool, and a null result leaves the row unchanged.
                img = zipTool.runAndReturn(cursor.getBlob(0));
                if(img != null){
                    // Writes through raw SQL, so a DaoCustomIcon already loaded in the session
                    // keeps its previous img.
                    dao.getDatabase().execSQL("UPDATE DAO_CUSTOM_ICON SET " + DaoCustomIconDao.Properties.Img.columnName + " = ? WHERE " + DaoCustomIconDao.Properties.Id.columnName + " = " + id, new Object[]{img});
                }
            }
        }catch (Exception e){
            // Any exception is logged here and not rethrown, so the caller receives no error from
            // this method.
            PubTool.handleException("SuperBear", e);
        }finally {
            if(cursor != null)cursor.close();
        }
    }

    public static List<Integer> selectDaoCustomIconIconIdList(){
        Cursor cursor = null;
        try{
            DaoCustomIconDao dao = App.getApp().getDaoSession().getDaoCustomIconDao();
            cursor = dao.getDatabase().rawQuery("SELECT " + DaoCustomIconDao.Properties.IconId.columnName + " FROM DAO_CUSTOM_ICON", new String[]{});
            List<Integer> rs = new ArrayList<>();
            // On an empty result moveToFirst fails and the cursor is already after the last row,
            // so the loop is skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                rs.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            return rs;
        }finally {
            if(cursor != null)cursor.close();
        }
    }

    public static List<Long> selectDaoCustomIconKeyIDList(long lastKeyID){
        Cursor cursor = null;
        try{
            DaoCustomIconDao dao = App.getApp().getDaoSession().getDaoCustomIconDao();
            // Returns the primary keys up to and including lastKeyID, in ascending order.
            cursor = dao.getDatabase().rawQuery("SELECT " + DaoCustomIconDao.Properties.Id.columnName + " FROM DAO_CUSTOM_ICON WHERE " + DaoCustomIconDao.Properties.Id.columnName + " <= " + lastKeyID + " ORDER BY " + DaoCustomIconDao.Properties.Id.columnName + " ASC;", new String[]{});
            List<Long> rs = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                rs.add(cursor.getLong(0));
                cursor.moveToNext();
            }
            return rs;
        }finally {
            if(cursor != null)cursor.close();
        }
    }

    public static DaoCustomIcon selectDaoCustomIcon(int iconId) {
        // Matches on IconId, not on the primary key; returns null for zero matches or for several.
        List<DaoCustomIcon> list = App.getApp().getDaoSession().getDaoCustomIconDao().queryBuilder()
                .where(DaoCustomIconDao.Properties.IconId.eq(iconId))
                .list();
        if (list.size() == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static void deleteDaoCustomIcon(int iconId) {
        // Counters whose Icon equals this iconId are first set to -1 in one transaction, and then
        // the icon row is deleted if it is found.
        DaoCounterDao dao = App.getApp().getDaoSession().getDaoCounterDao();
        List<DaoCounter> list = dao.queryBuilder()
                .where(DaoCounterDao.Properties.Icon.eq(iconId))
                .list();
        for (DaoCounter d : list) {
            d.setIcon(-1);
        }
        dao.updateInTx(list);
        DaoCustomIcon dbIcon = selectDaoCustomIcon(iconId);
        if (dbIcon != null) {
            App.getApp().getDaoSession().getDaoCustomIconDao().delete(dbIcon);
        }
    }
    //endregion

    //region DaoMyConfig
    public static String selectDaoMyConfigValue(String key) {
        // When one key has several rows, the first row returned wins. A missing key gives the same
        // result as a stored empty value.
        List<DaoMyConfig> list = App.getApp().getDaoSession().getDaoMyConfigDao().queryBuilder()
                .where(DaoMyConfigDao.Properties.Key.eq(key))
                .list();
        if (list.size() > 0) {
            return list.get(0).getValue();
        } else {
            return "";
        }
    }

    /**
     * Updates the first row for key, or inserts a new row when there is none. In both cases value
     * goes through PubTool.GetEmptyStrIfNullOrOri before it is stored.
     */
    public static void insertOrUpdateDaoMyConfig(String key, String value) {
        DaoMyConfigDao dao = App.getApp().getDaoSession().getDaoMyConfigDao();
        List<DaoMyConfig> list = dao.queryBuilder()
                .where(DaoMyConfigDao.Properties.Key.eq(key))
                .list();
        if (list.size() > 0) {
            DaoMyConfig config = list.get(0);
            config.setValue(PubTool.GetEmptyStrIfNullOrOri(value));
            dao.update(config);
        } else {
            DaoMyConfig config = new DaoMyConfig(null, key, PubTool.GetEmptyStrIfNullOrOri(value));
            dao.insert(config);
        }
    }
    //endregion

    //region DaoType
    public static DaoType insertDaoType(DaoType daoType){
        App.getApp().getDaoSession().getDaoTypeDao().insert(daoType);
        return daoType;
    }

    public static List<DaoType> selectDaoType(){
        // Ordered by Sort, with Id deciding the order of types that share a sort value.
        return App.getApp().getDaoSession().getDaoTypeDao().queryBuilder()
                .orderAsc(DaoTypeDao.Properties.Sort, DaoTypeDao.Properties.Id)
                .list();
    }

    public static DaoType selectDaoType(Long typeId){
        // unique() returns null when no row matches and throws greenDAO's DaoException when more
        // than one does.
        return App.getApp().getDaoSession().getDaoTypeDao().queryBuilder()
                .where(DaoTypeDao.Properties.Id.eq(typeId))
                .unique();
    }

    /**
     * Returns the highest Sort value among the types, or -1 when there are none.
     */
    public static int selectDaoTypeSortMax(){
        DaoType last = App.getApp().getDaoSession().getDaoTypeDao().queryBuilder()
                .orderDesc(DaoTypeDao.Properties.Sort)
                .limit(1)
                .unique();
        if(last == null)return -1;
        return last.getSort();
    }

    public static void updateDaoType(List<DaoType> lst){
        // All the given types are updated in one transaction.
        App.getApp().getDaoSession().getDaoTypeDao().updateInTx(lst);
    }

    public static DaoType deleteDaoType(DaoType daoType){
        // Counters of this type get TypeId -1 in one transaction before the type row is deleted;
        // their other data is kept.
        DaoCounterDao dao = App.getApp().getDaoSession().getDaoCounterDao();
        List<DaoCounter> list = dao.queryBuilder()
                .where(DaoCounterDao.Properties.TypeId.eq(daoType.getId()))
                .list();
        for (DaoCounter d : list) {
            d.setTypeId(-1L);
        }
        dao.updateInTx(list);

        App.getApp().getDaoSession().getDaoTypeDao().delete(daoType);
        return daoType;
    }
    //endregion
}
