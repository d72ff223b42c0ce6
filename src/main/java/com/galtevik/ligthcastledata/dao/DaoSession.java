/*
 * Bundles the three survey DAOs over one SQLiteDatabase for a single session. The constructor
 * copies each shared DaoConfig and gives the copy an identity scope of the requested type. It then
 * builds the DAO on that copy and registers it under its entity class, so the base session's
 * generic entity methods reach the right DAO. clear() empties those per-session caches, and the
 * getters return the DAOs built here.
 */
package com.galtevik.ligthcastledata.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final OfflineSurveyDao offlineSurveyDao;
    private final SurveyDraftDao surveyDraftDao;
    private final QuestionResponseDao questionResponseDao;

    private final DaoConfig offlineSurveyDaoConfig;
    private final DaoConfig surveyDraftDaoConfig;
    private final DaoConfig questionResponseDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope attached on the next line private to this session,
        // rather than shared through the map's config.
        offlineSurveyDaoConfig = daoConfigMap.get(OfflineSurveyDao.class).clone();
        offlineSurveyDaoConfig.initIdentityScope(type);

        surveyDraftDaoConfig = daoConfigMap.get(SurveyDraftDao.class).clone();
        surveyDraftDaoConfig.initIdentityScope(type);

        questionResponseDaoConfig = daoConfigMap.get(QuestionResponseDao.class).clone();
        questionResponseDaoConfig.initIdentityScope(type);

        // DAOs are created only after their configs have identity scopes, since each DAO takes its
        // config's scope when constructed.
        offlineSurveyDao = new OfflineSurveyDao(offlineSurveyDaoConfig, this);
        surveyDraftDao = new SurveyDraftDao(surveyDraftDaoConfig, this);
        questionResponseDao = new QuestionResponseDao(questionResponseDaoConfig, this);

        registerDao(OfflineSurvey.class, offlineSurveyDao);
        registerDao(SurveyDraft.class, surveyDraftDao);
        registerDao(QuestionResponse.class, questionResponseDao);
    }

    /**
     * Drops cached entity instances for all three DAOs, so later loads read rows again instead of
     * reusing objects loaded earlier.
     */
    public void clear() {
        offlineSurveyDaoConfig.getIdentityScope().clear();
        surveyDraftDaoConfig.getIdentityScope().clear();
        questionResponseDaoConfig.getIdentityScope().clear();
    }

    public OfflineSurveyDao getOfflineSurveyDao() {
        return offlineSurveyDao;
    }

    public SurveyDraftDao getSurveyDraftDao() {
        return surveyDraftDao;
    }

    public QuestionResponseDao getQuestionResponseDao() {
        return questionResponseDao;
    }

}
