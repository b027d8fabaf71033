/*
 * Background task that downloads one URL into a folder on external storage and reports percent
 * progress to the browser fragment. doInBackground, onProgressUpdate and onPostExecute only
 * delegate to startDownload, showProgress and showResult, so the transfer runs on the worker
 * thread and the view updates run on the UI thread. Progress goes to the fragment's inline bar
 * and, through its download handler, to the popup. A null result means the download failed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

class FileDownloadTask extends AsyncTask<String, Integer, String> {

	final BrowserFragment owner;

	public FileDownloadTask(final BrowserFragment browser) {
		this.owner = browser;
	}

	protected String startDownload(String... sUrl) {
        // Only the first argument is used. The file name is the text after the last slash, so
        // ".../docs/a%20b.pdf" becomes "a b.pdf" after decoding.
        final String mUrl = sUrl[0];
        String fileName = mUrl.substring(mUrl.lastIndexOf("/")+1);
        try {
        	fileName = URLDecoder.decode(fileName,"UTF-8");
        	// getName keeps only the last path part once decoding has run, so "x%2Fy.txt", which
        	// decodes to "x/y.txt", becomes "y.txt".
        	fileName = new File(fileName).getName();
	    	Log.e("file",fileName);
		} catch (final UnsupportedEncodingException e1) {
			Session.logError(BrowserFragment.logTag, "Error decoding url. ", e1);
		}
        final File folder = Environment.getExternalStorageDirectory();
        final File newFile = new File(folder, fileName);
        // An existing file with this name skips the download, and the name is still returned, so
        // the result reads as finished. The notice is shown on the UI thread, as this runs on the
        // task's worker.
        if(newFile.exists()){
        	owner.getActivity().runOnUiThread(new Runnable() {
        		public void run() {
        			Toast.makeText(owner.getActivity(),
	                   "file exists!", Toast.LENGTH_SHORT).show();
        		}
        	});
        }else{
        	Log.e("file:",Environment.getExternalStorageDirectory().toString());
        	try {
        		Log.e("file",mUrl);
        		final File file = new File(Environment.getExternalStorageDirectory()+BrowserFragment.downloadPath);
        		// mkdir creates only the last folder level, so the parent of the download folder
        		// must already exist.
        		if(!file.exists()){
        			file.mkdir();
        		}

					// The paths are built by plain string joining, and downloadFile also appends
					// the file name directly. downloadPath must therefore both begin and end with
					// a separator.
					downloadFile(Environment.getExternalStorageDirectory()+BrowserFragment.downloadPath,mUrl,fileName);

					Log.e("file", "started downloaad");
				} catch (final IOException e1) {
					Log.e("file", "not start downloaad");
					// A failed download gives null, which showResult reports as no connection.
					return null;
				}
        	}
        return fileName;
        }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Runs on the UI thread through onPostExecute. A non-null name hides the inline bar and
     * percentage, while null leaves them as they were.
     */
    protected void showResult(final String result){

		super.onPostExecute(result);
    	Log.e("result",String.valueOf(result));
    	if(result== null){
    		Toast.makeText(owner.getActivity(), "no connection", Toast.LENGTH_SHORT).show();
    	}else{
    		Toast.makeText(owner.getActivity(), "download finished!", Toast.LENGTH_SHORT).show();
    		owner.downloadProgressBar.setVisibility(View.GONE);
			owner.downloadPercentage.setVisibility(View.GONE);
    	}
    }

    /**
     * Streams the response into targetDirectory plus fileName in 2048-byte chunks and publishes
     * the whole percentage after each chunk. An IOException from here makes startDownload return
     * null.
     */
    public void downloadFile(final String targetDirectory, final String fileURL, final String fileName) throws IOException {
		final int BUFFER_SIZE = 2048;
    	//init connection
		final URL url = new URL(fileURL);
		final URLConnection conn = url.openConnection();
		conn.connect();
		// init stream
		final InputStream fis = conn.getInputStream();
		final long file_length = conn.getContentLength();
		Log.e("legnth:", file_length+"");

		// A content length of zero or less throws, because the percentage divides by it;
		// getContentLength gives -1 when the length is unknown.
		if(file_length<=0)
			throw new IOException("can't get the file_length!");
		if(fis==null)
			throw new RuntimeException("can't get the file_stream!");
		// init temp variables.
		 byte buf[] = new byte[BUFFER_SIZE];
		 int length = 0;
		 int size = 0;
		 final FileOutputStream fos = new FileOutputStream(targetDirectory + fileName);
		while(( length = fis.read(buf))!=-1){
			fos.write(buf, 0, length);
			size+= length;
			// For example, 4096 bytes read of a 10000-byte file gives 0.4096, which is published
			// as 40.
			float percentDld = (float)size/file_length;
			Log.e("progress", ((int)(percentDld*100))+"%");
			publishProgress((int)(percentDld*100));
		}


		// flush && release
		try {
			// Flush and close errors are only logged, so the caller still returns the file name as
			// a finished download.
			fos.flush();
			fos.close();
		} catch (final IOException e) {
			Session.logError(BrowserFragment.logTag, "Error downloading file. ", e);
		}

	}


    /**
     * Shows the inline bar and percentage, then forwards the same value in arg1 to the download
     * handler, which updates the popup and closes it at 100.
     */
    protected void showProgress(final Integer... values)
    {
            super.onProgressUpdate(values);
            owner.downloadProgressBar.setVisibility(View.VISIBLE);
            owner.downloadPercentage.setVisibility(View.VISIBLE);
            owner.downloadProgressBar.setProgress(values[0]);
            owner.downloadPercentage.setText(values[0]+"%");

            final Message msg = owner.downloadHandler.obtainMessage();
            msg.arg1 = values[0];
            owner.downloadHandler.sendMessage(msg);
    }

	@Override
	protected String doInBackground(final String... params) {
		return startDownload(params);
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {
		showProgress(values);
	}

	@Override
	protected void onPostExecute(final String result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}



}
