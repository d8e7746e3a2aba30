/*
 * Runs the app's launch sequence in a background job task started from onCreate. The task fetches
 * the dynamic configuration, following redirects, and applies it. It then fetches ads, sports,
 * schools, menu and auth in parallel and hands them to SetContentsJob, awaiting a minimum splash
 * time and a sponsor-logo job last. A success result notifies the application manager and calls
 * notifyLaunchCompleted(true). Any other result finishes the activity, and a task error shows an
 * offline dialog whose OK button also finishes it.
 */
package com.garlavo.collegesports.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.application.manager.impl.AuthenticationManager;
import com.garlavo.collegesports.assist.job.launch.GetAdsJob;
import com.garlavo.collegesports.assist.job.launch.GetAuthJob;
import com.garlavo.collegesports.assist.job.launch.GetConfigJob;
import com.garlavo.collegesports.assist.job.launch.GetMenuJob;
import com.garlavo.collegesports.assist.job.launch.GetSchoolsJob;
import com.garlavo.collegesports.assist.job.launch.GetSportsJob;
import com.garlavo.collegesports.assist.job.launch.RemainingTimeJob;
import com.garlavo.collegesports.assist.job.launch.SetConfigurationJob;
import com.garlavo.collegesports.assist.job.launch.SetContentsJob;
import com.garlavo.collegesports.assist.job.launch.ShowSponsorAdsJob;
import com.garlavo.common.assist.job.Job;
import com.garlavo.common.assist.job.JobExecutor;
import com.garlavo.common.assist.job.JobInterruptedException;
import com.garlavo.common.assist.task.TaskContext;
import com.garlavo.common.assist.task.TaskError;
import com.garlavo.common.assist.task.impl.JobTask;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.framework.application.data.DynamicConfiguration;
import com.garlavo.framework.application.manager.ApplicationManager;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.activity.BaseLaunchActivity;
import com.garlavo.framework.ui.assist.AlertDialogHelper;

public class CSBaseSplashActivity extends BaseLaunchActivity {

    /**
     * Created and started in onCreate, destroyed and cleared in onDestroy.
     */
    private SplashTask mSplashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the task starts, so it always precedes GetAuthJob.
        AuthenticationManager.getDefault().cancelLogin();
        mSplashTask = new SplashTask(getTaskContext());
        mSplashTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashTask.destroy();
        mSplashTask = null;
    }

    /**
     * Yields RESULT_SUCCESS, RESULT_FAILED, or null when a fetch step fails; onPostExecute treats
     * every value other than RESULT_SUCCESS the same way, by finishing the activity.
     */
    private class SplashTask extends JobTask<Integer> {

        private static final int RESULT_SUCCESS     = 0;
        private static final int RESULT_FAILED      = 1;

        public SplashTask(final TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(final boolean noCache) {
            return true;
        }

        @Override
        protected Integer doInBackground(final JobExecutor executor) throws JobInterruptedException {
            Context context = CSBaseSplashActivity.this;

            // submit starts a job without waiting for it, while execute, as used below, returns
            // only once the job has a result; the minimum time therefore runs alongside all the
            // loading and is awaited near the end.
            RemainingTimeJob remainingTimeJob = executor.submit(new RemainingTimeJob("minimum_splash_time"));

            String configFeed = ConfigurationManager.NLConfigurations.getDynamicConfigurationFeed();
            // Device id and app version code go with every redirect lookup.
            DynamicConfiguration.RedirectParams redirectParams = new DynamicConfiguration.RedirectParams(DeviceUtil.getDeviceId(context), String.valueOf(DeviceUtil.getAppVersionCode(context)));
            GetConfigJob getConfigJob;
            DynamicConfiguration config;
            // follow configuration redirects until no further redirect url is given
            do {
                getConfigJob = executor.execute(new GetConfigJob(configFeed, HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
                // A failed fetch at any hop aborts with null; like RESULT_FAILED, it ends in
                // finish().
                if (getConfigJob.getJobResult() != Job.RESULT_SUCCESS) {
                    return null;
                }

                config = getConfigJob.result;
                // Each feed read is added to the history before the lookup; e.g. feed A
                // redirecting to B, and B giving no redirect, means two fetches, with config
                // holding B's result.
                configFeed = DynamicConfiguration.Helper.getRedirectUrl(config, redirectParams.addHistory(configFeed));
            } while (configFeed != null);

            // Runs synchronously before any feed job is created, and every URL below is read from
            // NLConfigurations after it.
            SetConfigurationJob setConfigurationJob = executor.execute(new SetConfigurationJob(CSBaseSplashActivity.this, config));
            if (setConfigurationJob.getJobResult() != Job.RESULT_SUCCESS) {
                return RESULT_FAILED;
            }

            // Started now but awaited only after contents and the minimum time, so its result
            // never decides success.
            ShowSponsorAdsJob showSponsorAdsJob = executor.submit(new ShowSponsorAdsJob(CSBaseSplashActivity.this, ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_SERVICE_SPONSER_LOGO)));

            GetAdsJob getAdsJob = executor.submit(new GetAdsJob(ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_ADS), HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            // Any result other than Job.RESULT_SUCCESS from these jobs stops the launch at its await.
            // Jobs after the first failure are not awaited.
            GetSportsJob getSportsJob = executor.submit(new GetSportsJob(ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_SPROTS), HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            GetSchoolsJob getSchoolsJob = executor.submit(new GetSchoolsJob(ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_FEED_SCHOOLS), HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            GetMenuJob getMenuJob = executor.submit(new GetMenuJob(ConfigurationManager.NLConfigurations.getUrl("nl.feed.menu"), HttpDataTask.CacheMode.READ_CACHE_IF_NEEDED));
            GetAuthJob getAuthJob = executor.submit(new GetAuthJob());

            // await ads
            if (executor.await(getAdsJob).getJobResult() != Job.RESULT_SUCCESS) {
                return null;
            }

            // await sports
            if (executor.await(getSportsJob).getJobResult() != Job.RESULT_SUCCESS) {
                return null;
            }

            //  await schools
            if (executor.await(getSchoolsJob).getJobResult() != Job.RESULT_SUCCESS) {
                return null;
            }

            //  await menu
            if (executor.await(getMenuJob).getJobResult() != Job.RESULT_SUCCESS) {
                return null;
            }

            //  await auth, its result is not checked
            executor.await(getAuthJob);

            // Filled only after every fetch has been awaited; authentication is copied even if
            // GetAuthJob failed, since its result is not checked.
            SetContentsJob setContentsJob = new SetContentsJob();
            setContentsJob.ads = getAdsJob.result;
            setContentsJob.sports = getSportsJob.result;
            setContentsJob.schools = getSchoolsJob.result;
            setContentsJob.menu = getMenuJob.result;
            setContentsJob.authentication = getAuthJob.result;
            executor.execute(setContentsJob);
            if (setContentsJob.getJobResult() != Job.RESULT_SUCCESS) {
                return null;
            }

            // Waiting here, after contents are set, keeps a fast load on screen until the minimum
            // splash time has passed, while a slow load adds no extra delay.
            executor.await(remainingTimeJob);

            // Only completion is awaited; the sponsor job's result is ignored.
            executor.await(showSponsorAdsJob);

            return RESULT_SUCCESS;
        }

        @Override
        protected void onError(final TaskError error, final boolean noCache) {
            // The dialog offers only a negative OK button, and tapping it finishes the activity,
            // so there is no retry from here.
            AlertDialogHelper.show(new AlertDialogHelper(CSBaseSplashActivity.this) {
                @Override
                public String getTitle(Resources resources) {
                    return resources.getString(R.string.APP_DIALOG_TITLE_ERROR);
                }

                @Override
                public String getMessage(Resources resources) {
                    return resources.getString(R.string.APP_OFF_LINE_ERROR);
                }

                @Override
                public String getNegativeButton(Resources resources) {
                    return resources.getString(R.string.APP_DIALOG_BUTTON_OK);
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog) {
                    CSBaseSplashActivity.this.finish();
                }
            });
        }

        @Override
        protected void onPostExecute(final Integer result, final boolean noCache) {
            // Comparing with equals handles a null result, which unboxing with == would turn into
            // a NullPointerException.
            if (Integer.valueOf(RESULT_SUCCESS).equals(result)) {

                // notify application initialized, it need do some initialization
                ApplicationManager.getDefault().notifyApplicationInitialized();

                CSBaseSplashActivity.this.notifyLaunchCompleted(true);
            } else {
                CSBaseSplashActivity.this.finish();
            }
        }
    }
}
