/*
 * Maps QuestionResponse objects to and from the QUESTION_RESPONSE table for greenDAO. Column
 * positions are fixed by the Properties ordinals. bindValues writes fields to statement slots at
 * ordinal+1, readEntity and readKey read cursor columns at offset+ordinal, and
 * updateKeyAfterInsert stores the generated id back into the entity. createTable and dropTable
 * manage the schema, and the draft lookup query returns the response rows of one SurveyDraft id.
 */
package com.galtevik.ligthcastledata.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "QUESTION_RESPONSE".
 */
public class QuestionResponseDao extends AbstractDao<QuestionResponse, Long> {

    public static final String TABLENAME = "QUESTION_RESPONSE";

    /**
     * Properties of entity QuestionResponse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable and the indexes used when
         * binding and reading; "_id" is the primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResponseJson = new Property(1, String.class, "ResponseJson", false, "RESPONSE_JSON");
        public final static Property SurveyDraftId = new Property(2, long.class, "SurveyDraftId", false, "SURVEY_DRAFT_ID");
    }

    private Query<QuestionResponse> surveyDraft_QuestionResponseListQuery;

    public QuestionResponseDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionResponseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "QUESTION_RESPONSE" (...), so running it against an existing table does nothing instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"QUESTION_RESPONSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RESPONSE_JSON\" TEXT," + // 1: ResponseJson
                "\"SURVEY_DRAFT_ID\" INTEGER NOT NULL );"); // 2: SurveyDraftId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUESTION_RESPONSE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionResponse entity) {
        // The statement is reused, so clearing comes first: a null id or ResponseJson is left
        // unbound and goes in as SQL NULL, not the previous entity's value. A NULL _id lets
        // AUTOINCREMENT choose the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ResponseJson = entity.getResponseJson();
        if (ResponseJson != null) {
            stmt.bindString(2, ResponseJson);
        }
        // Bound unconditionally because the field is a primitive and the column is NOT NULL.
        stmt.bindLong(3, entity.getSurveyDraftId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the key
        // comes from column 3 and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuestionResponse readEntity(Cursor cursor, int offset) {
        QuestionResponse entity = new QuestionResponse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ResponseJson
            cursor.getLong(offset + 2) // SurveyDraftId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionResponse entity, int offset) {
        // Fills an existing instance in place, using the same column offsets as the readEntity
        // overload that constructs a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResponseJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSurveyDraftId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QuestionResponse entity, long rowId) {
        // rowId is the value SQLite assigned to _id, so after insert the entity carries its new
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuestionResponse entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "QuestionResponseList" to-many relationship of SurveyDraft. */
    public List<QuestionResponse> _querySurveyDraft_QuestionResponseList(long SurveyDraftId) {
        // The query is built once and cached; locking on the DAO keeps two threads from building
        // it at the same time.
        synchronized (this) {
            if (surveyDraft_QuestionResponseListQuery == null) {
                QueryBuilder<QuestionResponse> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real draft id is set on each call
                // below.
                queryBuilder.where(Properties.SurveyDraftId.eq(null));
                surveyDraft_QuestionResponseListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 does
        // not disturb other threads. For draft id 7 the list holds every row whose SURVEY_DRAFT_ID
        // is 7, and it is empty if there are none.
        Query<QuestionResponse> query = surveyDraft_QuestionResponseListQuery.forCurrentThread();
        query.setParameter(0, SurveyDraftId);
        return query.list();
    }

}
