/*
 * Builds the authorization service url from the loaded configuration and parses the service's
 * answer into an Authentication bean.
 */
package com.garlavo.collegesports.assist.job.launch;

import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.collegesports.bean.Authentication;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.manager.ConfigurationManager;

/**
 * Asks the authorization service for the sign-in state, never from the cache.
 */
public class GetAuthJob extends FeedJob<Authentication> {

    /**
     * The url is read when the job is created, so the configuration has to be applied before that.
     * The network-only mode means the sign-in state never comes from an earlier cached answer.
     */
    public GetAuthJob() {
        super(ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_SERVICE_AUTHORIZATION),
                HttpDataTask.CacheMode.READ_NETWORK_ONLY);
    }

    @Override
    protected Authentication parse(String feed) throws Exception {
        return CommonParser.parseFromString(feed, new Authentication());
    }
}
