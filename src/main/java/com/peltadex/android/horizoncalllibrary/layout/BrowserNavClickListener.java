/*
 * Routes clicks from the browser's navigation buttons to the shared web view, choosing the action
 * by the clicked view's id.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.ViewIds;

public class BrowserNavClickListener implements View.OnClickListener {

	final BrowserFragment owner;



	public BrowserNavClickListener(final BrowserFragment browserFragment) {
		super();
		this.owner = browserFragment;
	}

	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();

		if(viewId == ViewIds.menu_imagebtn_back){
			if(BrowserFragment.webView.canGoBack()){
				BrowserFragment.webView.goBack();
			}
        }else if(viewId == ViewIds.menu_imagebtn_refresh){
        		// The refresh button also stops loading: it reloads only while the fragment's
        		// loading flag is false.
        		if(!owner.isLoading){
        			BrowserFragment.webView.reload();
        		}else{
        			BrowserFragment.webView.stopLoading();
        		}
        }else if(viewId == ViewIds.menu_imagebtn_menu){

        }else if(viewId == ViewIds.menu_imagebtn_home){
		// Home stores the search engine address as the current URL, loads it, and shows it in the
		// address field.
		BrowserFragment.currentUrl = BrowserFragment.searchEngineUrl;
		BrowserFragment.webView.loadUrl(BrowserFragment.currentUrl);
		owner.urlInput.setText(BrowserFragment.currentUrl);
        }
	}

}
