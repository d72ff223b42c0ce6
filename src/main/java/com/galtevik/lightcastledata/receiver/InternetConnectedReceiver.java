/*
 * On each broadcast, if the device has a connected network, queues an upload job for every stored
 * offline survey not yet marked processed, then marks it processed. Rows come from the
 * OfflineSurveyDao, and the flag is written back right after queueing so a later broadcast does
 * not queue the same row again.
 */
package com.galtevik.lightcastledata.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.path.android.jobqueue.JobManager;
import com.galtevik.lightcastledata.eventbus.job.PostOfflineSurveyJob;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.ligthcastledata.dao.DaoSession;
import com.galtevik.ligthcastledata.dao.OfflineSurvey;
import com.galtevik.ligthcastledata.dao.OfflineSurveyDao;

import java.util.List;

public class InternetConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(isOnline(context)) {
             DaoSession session = Util.getDaoSession(context);
            OfflineSurveyDao dao = session.getOfflineSurveyDao();

            // A new JobManager is built on every broadcast rather than kept between calls.
            JobManager jobManager = new JobManager(context);

            List<OfflineSurvey> list = dao.loadAll();
            for(OfflineSurvey survey : list){
                // Rows already marked are skipped, so repeated connectivity broadcasts queue each
                // survey once.
                if(!survey.getProcessed()) {
                    jobManager.addJobInBackground(new PostOfflineSurveyJob(survey.getId(), survey.getParams()));
                    // Marked as soon as the job is queued, before the upload itself runs.
                    survey.setProcessed(true);
                    dao.update(survey);
                }
            }
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null and counts as offline; a network that is present but still
        // connecting also returns false.
        return netInfo != null && netInfo.isConnected();
    }
}
