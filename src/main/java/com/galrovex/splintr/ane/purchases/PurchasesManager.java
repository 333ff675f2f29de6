/*
 * Runs in-app purchases for the app through a single shared manager that wraps IabHelper and acts
 * as the listener for each of its callbacks. init must run first, since every path uses the stored
 * context; it creates the helper and starts setup. purchase records the SKU and request code and
 * opens PurchaseActivity, whose handle is passed to activityStartPurchase to launch the flow with
 * a JSON payload. Finished or leftover purchases are saved in the private file "purchases" as an
 * object keyed by identifier and sent to verifyOrders. recieveVerifiedPurchases deletes the
 * verified keys and notifyClient ends the purchase; each outcome reaches the client as a status
 * event.
 */
package com.galrovex.splintr.ane.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galrovex.splintr.ane.purchases.util.IabHelper;
import com.galrovex.splintr.ane.purchases.util.IabResult;
import com.galrovex.splintr.ane.purchases.util.Inventory;
import com.galrovex.splintr.ane.purchases.util.Purchase;
import com.galrovex.splintr.ane.purchases.util.SkuDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasesManager implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnConsumeMultiFinishedListener {
	
	private static String TAG = "purchases.PurchasesManager";
	
	/**
	 * Created on the first call to instance(); the constructor is protected so other code goes
	 * through that method.
	 */
	protected static PurchasesManager _instance = null;
	
	/**
	 * Null until init runs, and set back to null when setup fails; every path that finds it null
	 * answers with response code 8000.
	 */
	protected IabHelper _helper = null;
	protected PurchasesContext _context = null;
	/**
	 * Held only between activityStartPurchase and endPurchase, which finishes it and clears the
	 * reference.
	 */
	protected PurchaseActivity _activity;
	
	protected String _sku;
	protected int _purchaseRequestCode;
	protected int _setupBillingResponse;
	/**
	 * Result of the current purchase, kept until notifyClient adds ordersRemaining and dispatches
	 * it.
	 */
	protected JSONObject _returnObj;
	protected String _userId;
	/**
	 * Set by purchase so that a second purchase call gets status "running" until the flag is
	 * cleared.
	 */
	protected boolean _purchaseStarted = false;
	protected String verificationUrl;
	/**
	 * Cleared by queryInventory and set again only by a successful onQueryInventoryFinished;
	 * verifyInterruptedPurchases decides on it.
	 */
	protected boolean _hasInventory = false;
	/**
	 * Set while leftover purchases are being handled; endPurchase and recieveVerifiedPurchases
	 * clear it.
	 */
	protected boolean _isHandlingUnverified = false; 
	
	private String _clientVersion;
	
	/**
	 * Created by init, merged from query results, and changed as purchases are added and erased.
	 */
	public Inventory inventory;
	

	protected PurchasesManager() {}
	
	/**
	 * A read failure counts as zero orders, because getStoredOrderCount falls back to an empty
	 * object.
	 */
	private boolean checkForOrdersRemaining() {
		return (getStoredOrderCount() > 0);

	}
	
	/**
	 * Saves an order for each owned "inapp" purchase, then takes one of three paths: consume them
	 * all, verify the orders already stored, or notify the client at once. Purchases go into the
	 * consume list even when their payload cannot be parsed; they are just not stored.
	 */
	private void checkForUnconsumedPurchases(Inventory inventory) {
		_isHandlingUnverified = true;
		List<String> ownedItemIds = inventory.getAllOwnedSkus("inapp");
		List<Purchase> remainingPurchases = new ArrayList<Purchase>();
		Log.d(TAG, "checkForUnconsumedPurchases() running");
		
		
		// Starts empty, so a failed read leaves this object empty and the later write replaces the
		// file with only the orders added in this method.
		JSONObject storedOrders = new JSONObject();  
		try {
			storedOrders = readStoredOrders();
		} catch (IOException err) {
			sendError("IOException", Log.getStackTraceString(err), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try IOException: " + err);
		} catch (JSONException err) {
			sendError("JSONException", Log.getStackTraceString(err), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try JSONException: " + err);
		} catch (Exception err) {
			sendError("Exception", Log.getStackTraceString(err), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try Exception: " + err);
		}
		
		
		for(String sku : ownedItemIds) {
			Purchase p = inventory.getPurchase(sku);
			if(p != null) {
				Log.d(TAG, "checkForUnconsumedPurchases() added owned item " + p.getOrderId());
				remainingPurchases.add(p);
						
				String currentIdentifier = null;
				
				try {
					String developerPayloadString = p.getDeveloperPayload();
					// A missing or malformed payload throws here, leaving currentIdentifier null
					// so the store step below skips this SKU.
					JSONObject payload = new JSONObject( developerPayloadString );
					currentIdentifier = payload.optString("identifier");
					if(currentIdentifier == "" && p.getOrderId() != "") currentIdentifier = p.getOrderId();
					@SuppressWarnings("unused")
					String userId = payload.optString("userId");
				}
				catch(Exception err) {
					try {
						sendError("Exception", Log.getStackTraceString(err), "getDeveloperPayload", "onIabPurchaseFinished");
					} catch(Exception err2) {
						Log.d(TAG, "checkForUnconsumedPurchases: try Exception: " + err2);
					}
				}
				
				try {
					if(currentIdentifier != null) {
						
						SkuDetails details = inventory.getSkuDetails(sku);
						
						JSONObject orderObj = new JSONObject();
						orderObj.put("sku", sku);
						orderObj.put("token", p.getToken());
						// The store may give no details for an owned SKU; the order is kept without a price.
						if(details != null) {
							orderObj.put("currency", details.getCurrencyCode());
							orderObj.put("cost", details.getPrice());
							orderObj.put("revenue", details.getPrice());
						}
						orderObj.put("transactionId", p.getOrderId());
						orderObj.put("identifier", currentIdentifier);
						
						// Keyed by identifier, so saving the same purchase twice replaces its
						// entry rather than adding a second one.
						storedOrders.put(currentIdentifier, orderObj);
						
						// Erases from the field, not the parameter; verifyInterruptedPurchases
						// passes the field, so both name the same object there.
						this.inventory.erasePurchase(sku);
					}
				} catch (Exception err) {
					Log.d(TAG, "checkForUnconsumedPurchases: try Exception: " + err);
				}
			
				
				try {
					// Runs once per owned purchase, so the file is rewritten after each one.
					writeStoredOrders(storedOrders);
				} catch (IOException err) {
					sendError("IOException", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try IOException: " + err);
				} catch (JSONException err) {
					sendError("JSONException", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + err);
				} catch (Exception err) {
					sendError("Exception", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + err);
				}

			}
		}
		
		
		if(remainingPurchases.size() > 0) {
			// consume all the purchases 
			Log.d(TAG, "checkForUnconsumedPurchases() remaining purchases = " + remainingPurchases.size());
			// This manager is the listener, so onConsumeMultiFinished gets the results and goes on
			// to verify the stored orders.
			_helper.consumeAsync(remainingPurchases, this);
		}
		else if(storedOrders != null && storedOrders.length() > 0) {
			Log.d(TAG, "checkForUnconsumedPurchases() remaining orders document items = " + storedOrders.length());
			verifyOrders(_userId, _clientVersion, storedOrders);
		}
		else {
			// no items to consume so just notify the client			
			notifyClient();
		}
	}
	
	public static PurchasesManager instance() {
		if(_instance == null)
			_instance = new PurchasesManager();
		
		return _instance;
	}
	
	/**
	 * Builds a payload with the request code and a fresh random identifier, then launches the flow
	 * for the SKU saved by purchase. The identifier comes back in the purchase payload and becomes
	 * the key of the stored order and the identifier field of the events.
	 */
	public void activityStartPurchase(final PurchaseActivity activity) 
	{
		_activity = activity;
		
		if(_helper == null) {
			purchaseNoInitFailure();
		}
		else {
			JSONObject developerPayload = new JSONObject();
			
			final String identifier = UUID.randomUUID().toString();

			try {
				developerPayload.put("requestCode", _purchaseRequestCode);
				developerPayload.put("identifier", identifier);				
			} catch (JSONException e) {
				
			}
			
			_helper.launchPurchaseFlow(activity, _sku, _purchaseRequestCode, this, developerPayload.toString());			
		}
	}
	
	/**
	 * Consumes one owned SKU; the result reaches onConsumeFinished. A SKU absent from the
	 * inventory gets status "failed" with response 9000; a null helper gets 8000 plus an error
	 * event.
	 */
	public void consumeProduct(String sku) 
	{
		Log.d(TAG, "comsumeProduct SKU: " + sku);
		Log.d(TAG, "comsumeProduct INV: " + inventory.toString());
		
		final JSONObject returnObj = new JSONObject(); 
		
		if(_helper != null) {
			if(inventory.getPurchase(sku) != null) {
				_helper.consumeAsync(inventory.getPurchase(sku), this);
			}
			else {
				try {
					returnObj.put("status", "failed");
					returnObj.put("response", String.valueOf(9000));
					_context.dispatchStatusEventAsync("consume", returnObj.toString());
				} catch (JSONException e) {
					
				}
			}
		}
		else {
			try {
				returnObj.put("status", "failed");
				returnObj.put("response", String.valueOf(8000));
				_context.dispatchStatusEventAsync("consume", returnObj.toString());
			} catch (JSONException e) {
				
			}
			
			sendError("Null Exception", "Attempt to consume: " + sku + " while IabHelper is null", "", "consumeProduct");
			
		}
	}
	
	/**
	 * Removes the given identifiers from the stored file and writes it back; identifiers not in
	 * the file are ignored, and a missing file means nothing is done.
	 */
	protected void deleteStoredPurchases(List<String> identifiers) {
		if(identifiers != null) {
			Activity activity = _context.getActivity();
			File file = activity.getFileStreamPath("purchases");
			
			if(file.exists()) {
				JSONObject storedOrdersObj = null;
				
				try {
					storedOrdersObj = readStoredOrders();
				} catch (IOException err) {
					sendError("IOException", Log.getStackTraceString(err), "FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try IOException: " + err);					
				} catch (Exception err) {
					sendError("Exception", Log.getStackTraceString(err), "FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try Exception: " + err);					
				}
				
				// A failed read leaves this null, so no keys are removed and the write below fails
				// and is reported as an error event.
				if(storedOrdersObj != null) {
					for(String identifier : identifiers) {				
						Log.d(TAG, "Removing verified order: idetifier: " + identifier);
						storedOrdersObj.remove(identifier);
					}
				}
				
				
				try {
					writeStoredOrders(storedOrdersObj);
				} catch (IOException err) {
					sendError("IOException", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try IOException: " + err);
				} catch (JSONException err) {
					sendError("JSONException", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + err);
				} catch (Exception err) {
					sendError("Exception", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + err);
				}
			}

		}

	}
	
	
	/**
	 * Only the branch without an activity clears _sku, the request code and _purchaseStarted; the
	 * activity branch finishes the activity and tells the helper its async operation has ended.
	 */
	public void endPurchase() 
	{
		_isHandlingUnverified = false;
		
		if(_activity != null) {
			_activity.finish();
			_activity = null;
			if(_helper != null) _helper.flagEndAsync();
		}
		else {
			_sku = null;
			_purchaseRequestCode = 0;
			_purchaseStarted = false;
		}
	}
	
	/**
	 * Any read or parse error is sent as an error event and the count becomes 0, since the empty
	 * object is kept.
	 */
	public int getStoredOrderCount() {
		int numOrders = 0;
		
		JSONObject storedOrders = new JSONObject();  
		try {
			storedOrders = readStoredOrders();
		} catch (IOException err) {
			sendError("IOException", Log.getStackTraceString(err), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try IOException: " + err);
		} catch (JSONException err) {
			sendError("JSONException", Log.getStackTraceString(err), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try JSONException: " + err);
		} catch (Exception err) {
			sendError("Exception", Log.getStackTraceString(err), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try Exception: " + err);
		}
		
		numOrders = storedOrders.length();

		return numOrders;
	}
	
	/**
	 * Returns whether the helper took the activity result; with no helper it reports the failure
	 * and returns false.
	 */
	public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		
		if(_helper != null) {
			result = _helper.handleActivityResult(requestCode, resultCode, data);
		}
		else {
			purchaseNoInitFailure();
		}
		
		return result;
	}
	
	/**
	 * The first call builds the helper and inventory and starts setup, whose outcome
	 * onIabSetupFinished dispatches as "setup". Later calls skip setup, ignore the key and send
	 * "setup" with response "0" at once. The client version and verification URL are updated on
	 * every call.
	 */
	public void init(PurchasesContext context, String key, String clientVersion, String verificationUrl) {
		_context = context;
		
		if(_helper == null) {		
			// create a new helper instance, this handles google play in app purchases on android
			_helper = new IabHelper(_context.getActivity().getBaseContext(), key, _context.getActivity());
			_helper.setClientVersion(clientVersion);
			
			// create a new store inventory instance
			inventory = new Inventory();
			
			// calls onIabSetupFinished with result
			_helper.startSetup(this);
			
		}
		else  
		{
			JSONObject returnObj = new JSONObject();
			try {
				returnObj.put("response", String.valueOf(0));
				_context.dispatchStatusEventAsync("setup", returnObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		_clientVersion = clientVersion;
		this.verificationUrl = verificationUrl;
		Log.d(TAG, "Verification URL is " + this.verificationUrl);
		Log.d(TAG, "version 2.0.1_r3");
		
		
	}
	
	/**
	 * Needs _returnObj set first; if it is null the put throws and the failure is sent as an error
	 * event instead. endPurchase runs before the dispatch, so the purchase fields are already
	 * reset when the client gets the event.
	 */
	public void notifyClient() 
	{
		try {
			_returnObj.put("ordersRemaining", checkForOrdersRemaining());	
			endPurchase();
			Log.d(TAG, "notifyClient: purchase ended");
			_context.dispatchStatusEventAsync("purchase", _returnObj.toString());
			Log.d(TAG, "notifyClient: context dispatched");
			
		} catch (Exception err) {
			sendError("Exception", Log.getStackTraceString(err), "", "notifyClient");			
		}
	}
	
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d(TAG, "onConsumeFinished: " + result.getResponse());
		
		int currentRequestCode = 0;
		String currentIdentifier = "";
		
		try {
			JSONObject developerPayload = new JSONObject(purchase.getDeveloperPayload());
			currentRequestCode = developerPayload.getInt("requestCode");
			currentIdentifier = developerPayload.optString("identifier");
			if(currentIdentifier == "" && purchase.getOrderId() != "") currentIdentifier = purchase.getOrderId();
		} catch (JSONException e) {
			Log.e(TAG, "onConsumeFinished error_1: " + e);
			sendError("JSONException", Log.getStackTraceString(e), "getDeveloperPayload", "onIabPurchaseFinished");			 
		}
		
		JSONObject returnObj = new JSONObject();
		
		try {
			// Failure is the default, so an exception after this line still reports failure.
			returnObj.put("status", "failure");
			
			if(!result.isSuccess()) {
				// consume failed
				Log.d(TAG, "onConsumeFinished Fail");
				returnObj.put("status", "failure");
				returnObj.put("response", String.valueOf(result.getResponse()));
								
			} 
			else {
				// Dropping the purchase here means a later consumeProduct for the same SKU gets
				// response 9000.
				inventory.erasePurchase(purchase.getSku());
				
				returnObj.put("status", "success");
				
			}

			returnObj.put("transactionId", purchase.getOrderId());
			returnObj.put("sku", purchase.getSku());
			returnObj.put("token", purchase.getToken());
			returnObj.put("requestCode", currentRequestCode);
			returnObj.put("identifier", currentIdentifier);
			returnObj.put("ordersRemaining", checkForOrdersRemaining());
		}
		catch (JSONException e) {
			Log.e(TAG, "onConsumeFinished error_2: " + e);			
			sendError("JSONException", Log.getStackTraceString(e), "erasePurchase", "onConsumeFinished");
		}
		
		_context.dispatchStatusEventAsync("consume", returnObj.toString());
		
	}
	
	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
		for(IabResult r : results) {
			Log.d(TAG, "onConsumeMultiFinished: " + r.getResponse());
		}
		
		JSONObject storedOrders = new JSONObject();  
		try {
			storedOrders = readStoredOrders();
		} catch (IOException err) {
			sendError("IOException", Log.getStackTraceString(err), "FileInputStream", "onIabPurchaseFinished");
			Log.d(TAG, "FileInputStream: try IOException: " + err);			
		} catch (Exception err) {
			sendError("Exception", Log.getStackTraceString(err), "FileInputStream", "onIabPurchaseFinished");
			Log.d(TAG, "FileInputStream: try Exception: " + err);					
		}
		if(storedOrders.length() > 0) verifyOrders(_userId, _clientVersion, storedOrders);
	}
	
	
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d(TAG, "onIabPurchaseFinished: " + result.getResponse());
		
		int currentRequestCode = 0;
		String currentIdentifier = "";
		
		if(purchase != null) {			
			inventory.addPurchase(purchase); 
			
			try {
				String developerPayloadString = purchase.getDeveloperPayload();
				JSONObject developerPayload = new JSONObject( developerPayloadString );
				currentRequestCode = developerPayload.getInt("requestCode");	
				currentIdentifier = developerPayload.optString("identifier");
				if(currentIdentifier == "" && purchase.getOrderId() != "") currentIdentifier = purchase.getOrderId();
			}
			catch (Exception err) {		
				sendError("Exception", Log.getStackTraceString(err), "getDeveloperPayload", "onIabPurchaseFinished");
			}
		}
		
		JSONObject returnObj = new JSONObject();
		
		Boolean shouldNotify = true;
		
		try {
			returnObj.put("requestCode", currentRequestCode);
			returnObj.put("identifier", currentIdentifier);
			
			returnObj.put("response", String.valueOf(result.getResponse()));
			returnObj.put("message", String.valueOf(result.getMessage()));
			
			if(result.isCanceled()) {
				returnObj.put("sku", _sku);
				returnObj.put("status", "canceled");
			}				
			else if(purchase == null) {
				shouldNotify = true;
				returnObj.put("sku", _sku);
				
				switch(result.getResponse()) {
					// Known failure codes map to statuses: -1003 to "unverified", -1005 to
					// "canceled", 7 as described below, and any other code to "failure".
					case -1003:
						returnObj.put("status", "unverified");
						break;
					case -1005:
						returnObj.put("status", "canceled");
						break;
					// item already owned
					case 7:
						// "owned" needs the SKU's details to be loaded with type "inapp"; for a
						// SKU with no details this gives "failure".
						SkuDetails details = inventory.getSkuDetails(_sku);
						if( details != null && details.getType().equals("inapp") ) {
							returnObj.put("status", "owned");
						}
						else {
							returnObj.put("status", "failure");
						}
						break;
					default:
						returnObj.put("status", "failure");
						break;						
				}
			}
			else {
				// The client is told later, when notifyClient runs on the verification result,
				// using the _returnObj saved below.
				shouldNotify = false;
				returnObj.put("status", "success");
				
				String orderId = purchase.getOrderId();
				String sku = purchase.getSku();
				String token = purchase.getToken();
				
				returnObj.put("identifier", currentIdentifier);
				returnObj.put("transactionId", orderId);
				returnObj.put("sku", sku);
				returnObj.put("token", token);

				JSONObject storedOrders = new JSONObject();  
				try {
					storedOrders = readStoredOrders();
				} catch (IOException err) {
					sendError("IOException", Log.getStackTraceString(err), "FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try IOException: " + err);
				} catch (Exception err) {
					sendError("Exception", Log.getStackTraceString(err), "FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try Exception: " + err);					
				}
				
				SkuDetails details = inventory.getSkuDetails(sku);
				
				JSONObject orderObj = new JSONObject();
				orderObj.put("sku", sku);
				orderObj.put("token", token);
				// Details are missing when the SKU was not loaded; the order is kept without a price.
				if(details != null) {
					orderObj.put("currency", details.getCurrencyCode());
					orderObj.put("cost", details.getPrice());
					orderObj.put("revenue", details.getPrice());
				}
				orderObj.put("transactionId", orderId);
				orderObj.put("identifier", currentIdentifier);
				
				storedOrders.put(currentIdentifier, orderObj);	
				
				
				try {
					writeStoredOrders(storedOrders);
				} catch (IOException err) {
					sendError("IOException", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try IOException: " + err);
				} catch (JSONException err) {
					sendError("JSONException", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + err);
				} catch (Exception err) {
					sendError("Exception", Log.getStackTraceString(err), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + err);
				}
				
				storedOrders.put(currentIdentifier, orderObj);				
				// The whole stored set goes to verification, so orders left from earlier runs are
				// sent again with this one.
				verifyOrders(_userId, _clientVersion, storedOrders);
			}

		} 
		catch (Exception err) {
			Log.d(TAG, "onIabPurchaseFinished: error: " + err);
			sendError("Exception", Log.getStackTraceString(err), "", "onIabPurchaseFinished");					
			try {
				returnObj.put("status", "failure");
				returnObj.put("sku", _sku);
				returnObj.put("requestCode", _purchaseRequestCode);
				returnObj.put("identifier", currentIdentifier);
				shouldNotify = true;
			} catch (JSONException e1) {
				Log.d(TAG, "onIabPurchaseFinished: error: " + e1);
				shouldNotify = true;
			}		
		}
		
		_returnObj = returnObj;
		
		if(shouldNotify == true) {
			notifyClient();
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		// After a failed setup the helper is disposed and cleared, so later calls go through the
		// "not initialised" paths; the "setup" event is sent either way.
		if(!result.isSuccess()) {
			_helper.dispose();
			_helper = null;
			Log.d(TAG, "onIabSetupFinished Failed: " + result.getMessage());
		}
							
		JSONObject returnObj = new JSONObject();
		try {
			returnObj.put("response", String.valueOf(result.getResponse()));
			returnObj.put("message", result.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		_context.dispatchStatusEventAsync("setup", returnObj.toString());
	}
	
	@Override
	public void onQueryInventoryFinished(final IabResult result, Inventory inventory_result) {
		if(result.isSuccess()) {
			inventory.merge(inventory_result);		
			_context.dispatchStatusEventAsync("inventory", String.valueOf(result.getResponse()));
			_hasInventory = true; 
		}
	}
	
	/**
	 * Allows one purchase at a time. It records the SKU, request code and user, which
	 * activityStartPurchase and onIabPurchaseFinished read later, then starts PurchaseActivity.
	 */
	public void purchase(final String sku, final int requestCode, final String userId) 
	{
		if(_helper != null) {
			if(_purchaseStarted == false) {
				_sku = sku;
				_purchaseRequestCode = requestCode;
				_userId = userId;
				_purchaseStarted = true;
						
				Intent intentPurchase = new Intent(_context.getActivity(), PurchaseActivity.class);
				_context.getActivity().startActivity(intentPurchase);	
				
			} else {
				JSONObject returnObj = new JSONObject();
				try {
					returnObj.put("status", "running");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "there is already a purchase running");
				_context.dispatchStatusEventAsync("purchase", returnObj.toString());
			}
		}
		else {
			purchaseNoInitFailure();
		}
	
	}
	
	/**
	 * Sends "error" with response 8000 and resets the purchase state.
	 */
	protected void purchaseNoInitFailure()
	{
		JSONObject returnObj = new JSONObject();
		
		try {
			returnObj.put("status", "error");
			returnObj.put("response", String.valueOf(8000));
			_context.dispatchStatusEventAsync("purchase", returnObj.toString());
		} catch (JSONException e) {
			
		}
		
		endPurchase();
	}
	
	/**
	 * Clears _hasInventory until onQueryInventoryFinished confirms a new inventory; the user id is
	 * also kept for later verification.
	 */
	public void queryInventory(final List<String> skuList, final String userId) 
	{

		if(_helper != null) {
			_userId = userId;
			_hasInventory = false;
			_helper.queryInventoryAsync(true, skuList, this, userId);
		}
		else
		{
			_context.dispatchStatusEventAsync("inventory", String.valueOf(8000));
			sendError("Null Exception", "IabHelper is null", "", "queryInventory");
		}	
		
	}
	
	/**
	 * Returns an empty object when the file does not exist. Otherwise the whole file is read as
	 * UTF-8 and parsed; I/O or JSON errors are thrown for the caller to handle.
	 */
	public JSONObject readStoredOrders() throws IOException, JSONException {
		JSONObject storedOrders = new JSONObject();
		
		Activity activity = _context.getActivity();
		File file = activity.getFileStreamPath("purchases");
		
		if(file.exists()) {
			FileInputStream fis = null;
			
			fis = activity.openFileInput("purchases");
			FileChannel fc = fis.getChannel();
			
			byte[] b = new byte[(int) fc.size()];
			fis.read(b);
			
			String bString = new String(b, "UTF-8");
			
			fis.close();
			
			storedOrders = new JSONObject( bString );
		}
		
		return storedOrders;
	}

	/**
	 * On success the verified keys are deleted and the ids are joined with commas, so ["a","b"]
	 * gives "a,b"; the client is notified only when the helper has no async operation running. On
	 * failure or null ids, the stored orders stay, a failure "verify" event is sent and the
	 * purchase ends without a "purchase" event.
	 */
	public void recieveVerifiedPurchases(Boolean success, List<String> identifiers) {
		_isHandlingUnverified = false;
		
		if(success && identifiers != null) {			
			deleteStoredPurchases(identifiers);
			
			JSONObject returnObj = new JSONObject();
			try {
				returnObj.put("status", "success");
				returnObj.put("verifiedIds", TextUtils.join(",", identifiers));	
				returnObj.put("ordersRemaining", getStoredOrderCount());
			} catch (JSONException e1) {

			}
			_context.dispatchStatusEventAsync("verify", returnObj.toString());
			
			if(!_helper.checkAsyncInProgress()) {
				notifyClient();
			}
			
		}
		else {
			JSONObject returnObj = new JSONObject();
			try {
				returnObj.put("status", "failure");
				returnObj.put("verifiedIds", "");
				returnObj.put("ordersRemaining", getStoredOrderCount());
			} catch (JSONException e1) {

			}
			_context.dispatchStatusEventAsync("verify", returnObj.toString());
			
			endPurchase();
		}
		
		
	}	
	/**
	 * If dispatching the error fails, a second error event describes that failure; if that fails
	 * too, it is only logged.
	 */
	public void sendError(String err, String stackTrace, String subSource, String location) {							
		try {
			JSONObject errorObj = new JSONObject();
			errorObj.put("err", err);
			errorObj.put("stackTrace", stackTrace);
			errorObj.put("subSource", subSource);							 
			errorObj.put("location", location);
			_context.dispatchStatusEventAsync("error", errorObj.toString());					
		} catch(Exception err2) {							
			try {
				JSONObject errorObj = new JSONObject();
				errorObj.put("err", "Exception");
				errorObj.put("stackTrace", Log.getStackTraceString(err2));
				errorObj.put("subSource", "");							 
				errorObj.put("location", "sendError");
				_context.dispatchStatusEventAsync("error", errorObj.toString());										
			} catch(Exception err3) {
				Log.d(TAG, "sendError: error: " + err3);							
			}
		}				
	}
	
	/**
	 * Lets outside code set the object that notifyClient will add to and send.
	 */
	public void setReturnObj(JSONObject obj) {
		_returnObj = obj;		
	}

	/**
	 * With an inventory loaded, leftover purchases are handled at once. Otherwise the query only
	 * refreshes the inventory and does not go on to checkForUnconsumedPurchases, so another call
	 * after the "inventory" event is needed. With no user id stored, nothing happens.
	 */
	public void verifyInterruptedPurchases(List<String> skuList) {
		Log.d(TAG, "verifyInterruptedPurchases: with skus: " + skuList);
		if(_hasInventory) {
			checkForUnconsumedPurchases(inventory);
		}
		else if(_userId != null) {
			queryInventory(skuList, _userId);
		}
				
	}
	
	/**
	 * An empty set is only logged; the request is still built and run. It sends four form fields:
	 * user id, platform "android", the orders as JSON text, and the client version. This manager
	 * is passed to the request.
	 */
	protected void verifyOrders(String userId, String clientVersion, JSONObject orders) {
		if(orders.length() == 0) {
			Log.d(TAG, "ERROR - verifyOrders: trying to verify an empty orders list");
		}
		
		URLRequest req = new URLRequest(_context.getActivity().getBaseContext());
		
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("userId", userId));
		data.add(new BasicNameValuePair("platform", "android"));
		data.add(new BasicNameValuePair("orders", orders.toString()));
		data.add(new BasicNameValuePair("clientVersion", clientVersion));
		
		req.setData(data, this, false);
		req.execute();		
	}
	
	/**
	 * Replaces the whole file with the object's JSON text; the stream is closed in the finally
	 * block even when the write fails.
	 */
	public void writeStoredOrders(JSONObject obj) throws IOException, JSONException {
		Activity activity = _context.getActivity();
		
		FileOutputStream fos = activity.openFileOutput("purchases", Context.MODE_PRIVATE);
		try {
			fos.write(obj.toString().toString().getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}

}
