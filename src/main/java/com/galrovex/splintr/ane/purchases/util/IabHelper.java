/*
 * Wraps the bound billing service. startSetup binds and checks version 3 support, and after that
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync all call the bound mService.
 * mAsyncInProgress is the shared guard: flagStartAsync sets it at the start of each of the three
 * operations and throws on overlap, and flagEndAsync clears it on every finishing path. The
 * purchase flow ends only when the host activity passes its onActivityResult arguments to
 * handleActivityResult. Purchase JSON becomes a Purchase object only after verifyPurchase accepts
 * its signature.
 */
package com.galrovex.splintr.ane.purchases.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3). Every purchase's signature is checked
 * against the base64 RSA public key given to the constructor. Queries and consumes run off the UI
 * thread and answer their listeners on it; one async operation runs at a time.
 */
public class IabHelper
{
	private static final String TAG = "purchases.IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes belong to the helper itself and never overlap the store's non-negative
	 * response codes.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * These are keys of the Bundles that the billing service returns and accepts.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private Context mContext;
	private final String mSignatureBase64;
	private String mClientVersion;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose, so setup
	 * must have connected before any operation is called.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; mAsyncOperation names the running
	 * operation for the overlap error message.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";
	/**
	 * Both are set only when a buy screen opens, so handleActivityResult can tell its own result
	 * from others; the listener is cleared once it has been answered.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** The activity is the one AIR runs in; purchase flows get their own in launchPurchaseFlow. */
	public IabHelper(Context ctx, String base64PublicKey, Activity activity)
	{
		// The application context outlives any single activity, so binding and getPackageName stay
		// valid after the caller's activity goes.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void setClientVersion(String clientVersion)
	{
		mClientVersion = clientVersion;
	}

	/** Binds to the billing service and checks that it supports version 3 for in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The connection keeps mService current: it is set on connect and cleared on disconnect.
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try
				{
					// Any non-zero answer reports setup failure to the listener, including a
					// remote failure that is mapped to -1001.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package restricts the bind to the store app's service; newer Android
		// versions refuse an implicit service intent without it.
		serviceIntent.setPackage("com.android.vending");
		// bindService returns false when no service matches; the listener then hears code 3
		// synchronously, and onServiceConnected never runs.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			// Cleared so that dispose does not unbind a connection that never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		// Unbinds only when a connection was made; clearing the pending purchase listener makes
		// later handleActivityResult calls return false.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public boolean checkAsyncInProgress()
	{
		return mAsyncInProgress;
	}

	public void flagEndAsync()
	{
		// Called at the end of each operation, on both success and failure paths.
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	private void flagStartAsync(String operation)
	{
		// Throws instead of queuing: a second purchase, query or consume while one runs gets
		// IllegalStateException, and the flag stays as the first operation set it.
		if (mAsyncInProgress)
		{
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	/**
	 * Opens the store's buy screen for the sku; its result reaches handleActivityResult through the
	 * activity's onActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// The flag is set before the remote call, so every failure path below must reach
		// flagEndAsync.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try
		{
			// extraData is passed to the store as the developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// These are remembered only on success; the async flag stays set until
				// handleActivityResult receives the matching result.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// Returns without calling the listener; the outcome arrives later through
				// handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		}
		catch (IntentSender.SendIntentException e)
		{
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (RemoteException e)
		{
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Any failure before the buy screen opens ends the operation and answers at once with a
		// null purchase.
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	/** Returns false when the result belongs to another request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A mismatched code, or no purchase pending, leaves the flag and listener untouched so the
		// caller can route the result elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		flagEndAsync();
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is taken and cleared before answering, so a duplicate delivery of the same
		// result returns false.
		mPurchaseListener = null;

		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		// A missing RESPONSE_CODE extra reads as 0 through getResponseCode.
		int responseCode = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		IabResult result;
		Purchase purchase = null;
		// Only RESULT_OK with store code 0 can yield a Purchase. For example, RESULT_OK with code
		// 7 passes 7 through, RESULT_CANCELED becomes -1005 whatever the store code, and any other
		// result code becomes -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK)
		{
			if (purchaseData == null || dataSignature == null)
			{
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
			}
			else if (!verifyPurchase(purchaseData, dataSignature))
			{
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			}
			else
			{
				try
				{
					// The JSON is parsed only after the signature matched the raw string exactly
					// as received.
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			result = new IabResult(responseCode, "Problem purchashing item.");
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		}
		else
		{
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Queries owned purchases and, when asked, the details of those and of moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener, String userId)
	{
		// An IllegalStateException from an overlapping call reaches the caller synchronously,
		// before any task starts.
		flagStartAsync("refresh inventory");
		new AsyncTask<Void, Void, IabResult>()
		{
			// The task owns its Inventory; the listener gets it even on failure, holding whatever
			// was added before the error.
			private final Inventory inv = new Inventory();

			@Override
			protected IabResult doInBackground(Void... params)
			{
				try
				{
					int response = queryPurchases(inv);
					// Details are queried only when asked for and only after purchases came back
					// as 0; a -1003 from a failed signature skips them.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) response = querySkuDetails(inv, moreSkus);
					return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory.");
				}
				catch (RemoteException e)
				{
					return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
			}

			@Override
			protected void onPostExecute(IabResult result)
			{
				// onPostExecute runs on the UI thread; the flag is cleared before the listener
				// runs, so the listener may start the next operation.
				flagEndAsync();
				listener.onQueryInventoryFinished(result, inv);
			}
		}.execute();
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		consumeAsyncInternal(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
	{
		consumeAsyncInternal(purchases, null, listener);
	}

	private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener, final OnConsumeMultiFinishedListener multiListener)
	{
		// As with the query, an overlapping call throws here, before the task exists.
		flagStartAsync("consume");
		new AsyncTask<Void, Void, List<IabResult>>()
		{
			@Override
			protected List<IabResult> doInBackground(Void... params)
			{
				List<IabResult> results = new ArrayList<IabResult>();
				// Each purchase is consumed in turn and its result lands at the same index, so
				// results line up with purchases; a remote failure on one does not stop the rest.
				for (Purchase purchase : purchases)
				{
					try
					{
						int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
						results.add(new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
					}
					catch (RemoteException e)
					{
						results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku()));
					}
				}
				return results;
			}

			@Override
			protected void onPostExecute(List<IabResult> results)
			{
				flagEndAsync();
				// The single form passes a one-element list, so index 0 holds its purchase and
				// result; exactly one of the two listeners is non-null.
				if (singleListener != null) singleListener.onConsumeFinished(purchases.get(0), results.get(0));
				if (multiListener != null) multiListener.onConsumeMultiFinished(purchases, results);
			}
		}.execute();
	}

	/** Purchases whose signature fails are left out, and the answer is then -1003. */
	private int queryPurchases(Inventory inv) throws RemoteException, JSONException
	{
		// Remembers a failed signature across all pages, while purchases that pass are still
		// added.
		boolean verificationFailed = false;
		String continueToken = null;
		// Pages through owned items: each call sends back the previous page's continuation token,
		// until the token is null or empty.
		do
		{
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			// A non-zero code on any page ends the query with that code; purchases from earlier
			// pages stay in inv.
			if (response != BILLING_RESPONSE_RESULT_OK) return response;

			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are read in parallel, so entry i of one is checked
			// against entry i of the other.
			for (int i = 0; i < purchaseDataList.size(); ++i)
			{
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
				{
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i)));
				}
				else
				{
					Log.w(TAG, "Purchase signature verification failed: " + purchaseDataList.get(i));
					verificationFailed = true;
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		}
		while (!TextUtils.isEmpty(continueToken));

		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Asks for owned skus plus moreSkus, without duplicates; for example, owned [gems] with
		// moreSkus [gems, coins] queries [gems, coins].
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus(ITEM_TYPE_INAPP));
		if (moreSkus != null)
		{
			for (String sku : moreSkus)
			{
				if (!skuList.contains(sku)) skuList.add(sku);
			}
		}
		// Having nothing to ask for counts as success and leaves inv without details.
		if (skuList.isEmpty()) return BILLING_RESPONSE_RESULT_OK;

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		// A missing details list means failure: the store's code if it is non-zero, otherwise
		// -1002.
		if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST))
		{
			int response = getResponseCode(skuDetails);
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		// Each entry is keyed by its own productId, so a repeated sku overwrites the earlier
		// entry.
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST))
		{
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** A missing code means OK, as the store leaves it out at times. */
	private static int getResponseCode(Bundle bundle)
	{
		// Integer and Long both pass the Number check; a null bundle or a non-numeric value also
		// reads as 0.
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	/** SHA1withRSA over the purchase data, with the key given to setup. */
	private boolean verifyPurchase(String signedData, String signature)
	{
		try
		{
			// The key is decoded and parsed on every call, so a bad key makes each check return
			// false instead of throwing.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec));
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// Any failure, whether bad Base64, a bad key or a malformed signature, counts as not
			// verified.
			Log.e(TAG, "Signature check failed: " + e);
			return false;
		}
	}
}
