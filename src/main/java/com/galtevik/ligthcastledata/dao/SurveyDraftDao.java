/*
 * Maps SurveyDraft objects to the SURVEY_DRAFT table and back for greenDAO, with the columns id,
 * surveyId, mongoId, title and modified in that order. bindValues fills a reused statement using
 * 1-based indices, and readEntity reads 0-based cursor offsets from a given start. surveyId is a
 * primitive held in a NOT NULL column, so it is written and read without a null check, while
 * modified is kept as epoch milliseconds. Each draft the DAO attaches is handed this DAO's
 * session, which its lazy QuestionResponse list needs before first use.
 */
package com.galtevik.ligthcastledata.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SURVEY_DRAFT".
 */
public class SurveyDraftDao extends AbstractDao<SurveyDraft, Long> {

    public static final String TABLENAME = "SURVEY_DRAFT";

    /**
     * Properties of entity SurveyDraft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0–4 must match the column order in createTable and the cursor offsets below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * int.class, not Integer, matching the NOT NULL SURVEY_ID column.
         */
        public final static Property SurveyId = new Property(1, int.class, "surveyId", false, "SURVEY_ID");
        public final static Property MongoId = new Property(2, String.class, "mongoId", false, "MONGO_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Modified = new Property(4, java.util.Date.class, "modified", false, "MODIFIED");
    }

    /**
     * Kept apart from the base class so that attachEntity can pass it to each draft.
     */
    private DaoSession daoSession;

    public SurveyDraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SURVEY_DRAFT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SURVEY_ID\" INTEGER NOT NULL ," + // 1: surveyId
                "\"MONGO_ID\" TEXT," + // 2: mongoId
                "\"TITLE\" TEXT," + // 3: title
                "\"MODIFIED\" INTEGER);"); // 4: modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SURVEY_DRAFT\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SurveyDraft entity) {
        // Clears the last entity's values so that a null title or date is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound: an unset surveyId writes 0, which satisfies NOT NULL.
        stmt.bindLong(2, entity.getSurveyId());
 
        String mongoId = entity.getMongoId();
        if (mongoId != null) {
            stmt.bindString(3, mongoId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        // A Date is stored as milliseconds since the epoch.
        java.util.Date modified = entity.getModified();
        if (modified != null) {
            // For example, a date one second after the epoch is stored as 1000.
            stmt.bindLong(5, modified.getTime());
        }
    }

    /** Gives each loaded or inserted draft the session its to-many list is resolved through. */
    @Override
    protected void attachEntity(SurveyDraft entity) {
        super.attachEntity(entity);
        // Without this call, getQuestionResponseList on the draft throws DaoException for a
        // detached entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SurveyDraft readEntity(Cursor cursor, int offset) {
        // surveyId is read straight with getInt because its column is NOT NULL; a stored MODIFIED
        // of 1000 comes back as a Date one second after the epoch.
        SurveyDraft entity = new SurveyDraft( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // surveyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mongoId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // modified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SurveyDraft entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSurveyId(cursor.getInt(offset + 1));
        entity.setMongoId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Refills an existing object in place, using the same mapping as the constructor form.
        entity.setModified(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SurveyDraft entity, long rowId) {
        // Copies SQLite's new row id into the draft; that id is then the key its QuestionResponse
        // rows point to through SurveyDraftId.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SurveyDraft entity) {
        if(entity != null) {
            // A null entity yields a null key instead of an exception.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets update calls rewrite an existing draft row, such as one with a new modified
        // time.
        return true;
    }
    
}
