/*
 * Maps OfflineSurvey objects to the OFFLINE_SURVEY table and back for greenDAO. Writing goes
 * through bindValues, which fills a prepared statement using 1-based parameter indices. Reading
 * goes through readEntity, which uses 0-based cursor offsets. Both follow the column order id,
 * params, processed. After an insert, the row id SQLite assigns is copied into the entity, so the
 * same object can later be updated or deleted by key.
 */
package com.galtevik.ligthcastledata.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "OFFLINE_SURVEY".
 */
public class OfflineSurveyDao extends AbstractDao<OfflineSurvey, Long> {

    public static final String TABLENAME = "OFFLINE_SURVEY";

    /**
     * Properties of entity OfflineSurvey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0–2 must match the column order in createTable and the cursor offsets below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Params = new Property(1, String.class, "params", false, "PARAMS");
        public final static Property Processed = new Property(2, Boolean.class, "processed", false, "PROCESSED");
    }

    public OfflineSurveyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_SURVEY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PARAMS\" TEXT," + // 1: params
                "\"PROCESSED\" INTEGER);"); // 2: processed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_SURVEY\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, OfflineSurvey entity) {
        // The statement is reused across entities; clearing it first means a null field is written
        // as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter 1 is column 0, so each bind index is the property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(2, params);
        }
 
        // A Boolean is stored as 1 or 0; null leaves the column NULL.
        Boolean processed = entity.getProcessed();
        if (processed != null) {
            stmt.bindLong(3, processed ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column sits at offset + 0; a NULL there yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OfflineSurvey readEntity(Cursor cursor, int offset) {
        // processed reads any nonzero value as true and 0 as false, so a stored 1 comes back as
        // TRUE; offset lets this entity's columns start partway along a wider row.
        OfflineSurvey entity = new OfflineSurvey( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // params
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // processed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OfflineSurvey entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParams(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Same mapping as the constructor form, but it refills an existing object in place.
        entity.setProcessed(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OfflineSurvey entity, long rowId) {
        // rowId is the key SQLite assigned; storing it makes getKey return it from now on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OfflineSurvey entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets update calls rewrite an existing row, for example to flip processed from false
        // to true.
        return true;
    }
    
}
