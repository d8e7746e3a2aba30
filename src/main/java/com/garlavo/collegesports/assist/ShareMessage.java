package com.garlavo.collegesports.assist;

import android.app.Activity;
import android.content.Intent;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.CSConstants_Common;
import com.garlavo.framework.application.manager.ConfigurationManager;

/**
 * A text to share: share() lets the user pick an app that sends text in the system's chooser,
 * which also offers the extra choice it is given.
 */
public class ShareMessage
{

    private final String mSubject;

    private final String mText;

    ShareMessage(String subject, String text)
    {
        mSubject = subject;
        mText = text;
    }

    public void share(Activity activity, Intent extraIntent)
    {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        send.putExtra(Intent.EXTRA_TEXT, mText);
        Intent chooser = Intent.createChooser(send, activity.getString(R.string.SHARE_TITLE));
        if (extraIntent != null)
        {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {extraIntent});
        }
        activity.startActivity(chooser);
    }

    /**
     * A news article's message: its title and the link to the article's page on the share
     * service (nl.service.college.share, by {articleId}).
     */
    public static class NewsShareBuilder
    {

        private final Activity mActivity;

        private String mId;

        private String mContent;

        public NewsShareBuilder(Activity activity)
        {
            mActivity = activity;
        }

        public NewsShareBuilder setId(String id)
        {
            mId = id;
            return this;
        }

        public NewsShareBuilder setContent(String content)
        {
            mContent = content;
            return this;
        }

        public ShareMessage build()
        {
            String url = ConfigurationManager.NLConfigurations.getUrl(CSConstants_Common.NLID_SERVICE_SHARE,
                    ConfigurationManager.NLConfigurations.NLParams.put("articleId", mId));
            return new ShareMessage(mContent, mActivity.getString(R.string.SHARE_NEWS_TEXT, mContent, url));
        }
    }
}
