package com.garlavo.collegesports.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.FontSizeManager;

/**
 * Base of the pages that show their details in a web view: the layout's web view (id web_view)
 * shows its text at the size the user keeps in FontSizeManager.
 */
public class CSBaseWebViewDetailsFragment extends CSBaseFragment
{

    private WebView mWebView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.getSettings().setTextZoom(FontSizeManager.getDefault().getFontSize());
    }

    public WebView getWebView()
    {
        return mWebView;
    }
}
