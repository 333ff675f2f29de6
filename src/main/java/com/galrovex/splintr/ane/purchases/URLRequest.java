/*
 * Sends purchase data to a verification server in the background and reports the verified results
 * back to PurchasesManager on the UI thread. setData must run before execute, because it sets the
 * listener, the query pairs and mIsComplete, which the other methods read. doInBackground encodes
 * the pairs into a GET query and stores the comma-separated reply in mVerifiedResults.
 * onPostExecute then passes that list and the success flag to the listener.
 */
package com.galrovex.splintr.ane.purchases;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class URLRequest extends AsyncTask<Void, Void, Boolean>
{
	private Context mContext;
	private List<? extends NameValuePair> data;
	private Boolean mIsComplete;
	private List<String> mVerifiedResults;
	private static String TAG = "URLRequest";
	private PurchasesManager mListener;
	
	public URLRequest(Context context)
	{
		mContext = context;
	}
	
	
	protected static String httpBuildQuery(List<? extends NameValuePair> nameValuePairs, String charSet)
	{
		String encodedUrlParams = URLEncodedUtils.format(nameValuePairs, charSet);
		// Form encoding leaves '*' as it is, so it is percent-encoded here; for example a=x*y
		// becomes a=x%2Ay.
		encodedUrlParams = encodedUrlParams.replace("*", "%2A" );
		return encodedUrlParams;
	}
	
	// called on bg thread
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		BufferedReader reader = null;
		HttpURLConnection httpcon = null;
		// The query is appended to verificationUrl with no separator, so that URL must already end
		// in its own '?' or parameter delimiter.
		String query = httpBuildQuery( data, "UTF-8" );
		try 
		{
			// set up connection
			URL url = new URL(PurchasesManager.instance().verificationUrl + query);
			httpcon = (HttpURLConnection) url.openConnection();
			httpcon.setRequestMethod( "GET" );
			httpcon.connect();
            
            // we wait here until we have data
			reader = new BufferedReader( new InputStreamReader( ((HttpURLConnection)httpcon).getInputStream() ) );

			String InputLine;
			while ( (InputLine = reader.readLine()) != null ) 
			{
				Log.d(TAG, "InputLine: "+InputLine);
				// Each line read overwrites the list, so only the last line's values survive; a
				// last line of "a,b,c" gives [a, b, c].
				mVerifiedResults = Arrays.asList(InputLine.split(","));
				Log.d(TAG, "URLREQUESTVT: "+InputLine);
			}
		}
		catch (FileNotFoundException ex) 
		{
			// HttpURLConnection throws this from getInputStream for error statuses such as 404.
			Log.d(TAG, "URLRequest: connection was dropped or refused " + ex);
			return false;
		}
		catch(Exception e) 
		{
			Log.d(TAG, "URLRequest: encountered an error during connection " + e);
			return false;
		} 
		finally 
		{
			if ( reader != null)
			{
				try {
					reader.close();
				} catch (IOException ex) {
					Log.d(TAG, "URLRequest: encountered an error closing the reader " + ex);
					return false;
				}
			}
			
			if ( httpcon != null )
			{
				httpcon.disconnect();
			}
		}
		
		return true;
	}
	
	// back on ui thread
	@Override
	protected void onPostExecute(Boolean success)
	{
		// Lets the listener be told only once per setData call.
		if (!mIsComplete)
		{
			mIsComplete = true;
			// If no line was read, the listener gets false and null even when the request
			// succeeded; if lines were read before a failure, it gets false with the partial list.
			if (mVerifiedResults != null)
			{
				mListener.recieveVerifiedPurchases(success, mVerifiedResults);
			}
			else
			{
				mListener.recieveVerifiedPurchases(false, null);
			}
		}
		
	}
	
	public void setData(List<? extends NameValuePair> nvp, PurchasesManager listener, Boolean shouldSave)
	{
		this.mIsComplete = false;
		this.mListener = listener;
		
		this.data = nvp;
	}
}
