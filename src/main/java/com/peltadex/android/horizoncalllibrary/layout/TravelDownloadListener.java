/*
 * Adds no behaviour of its own: the constructor passes the fragment's host activity, taken at
 * construction, up to WebDownloadListener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

/**
 * A file the travel page links to is handed to the app that views its address, as the web
 * screen's downloads are.
 */
class TravelDownloadListener extends WebDownloadListener
{
    TravelDownloadListener(TravelFragment fragment)
    {
        super(fragment.getActivity());
    }
}
