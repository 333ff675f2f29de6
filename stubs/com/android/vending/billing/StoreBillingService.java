// Stand-in for the store's in-app billing service (the app that answers the billing bind). It
// answers unpaid: nobody pays, so a buy screen ends cancelled and nothing is owned. It holds the
// catalogue the host gives it, answers product details from it, signs purchase data with its own
// RSA key (getPublicKey() shows the public half, as the Play Console does) and consumes only what
// is owned. setPaid(true) is for tests alone.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub {

    public static final String BUY_SCREEN_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final KeyPair keyPair;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
    /** Owned purchases by sku: purchase data, its signature, its token. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private boolean paid = false;
    private String[] pendingBuy;

    public StoreBillingService(Context context) throws Exception {
        this.context = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    /** The app's licence key as the Play Console shows it: the base64 X.509 public key. */
    public String getPublicKey() {
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Adds a product, given as the store's SkuDetails JSON (productId, type, price, ...). */
    public synchronized void addProduct(String skuDetailsJson) throws JSONException {
        JSONObject details = new JSONObject(skuDetailsJson);
        catalogue.put(details.getString("productId"), details);
    }

    /** For tests alone: a buyer who pays. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = catalogue.get(sku);
            if (product != null && type.equals(product.optString("type"))) details.add(product.toString());
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) return response(4);
        if (owned.containsKey(sku)) return response(7);
        pendingBuy = new String[] {packageName, sku, developerPayload};
        Intent buyScreen = new Intent(BUY_SCREEN_ACTION).putExtra("sku", sku);
        Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /**
     * The buyer's answer on the last buy screen: fills the result intent and returns the result
     * code the buy screen finishes with.
     */
    public synchronized int answerBuyScreen(Intent result) throws Exception {
        String[] buy = pendingBuy;
        pendingBuy = null;
        if (buy == null || !paid) {
            result.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", buy[0])
                .put("productId", buy[1])
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", buy[2])
                .put("purchaseToken", UUID.randomUUID().toString());
        String data = purchase.toString();
        String[] signed = {data, sign(data), purchase.getString("purchaseToken")};
        owned.put(buy[1], signed);
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", signed[0]);
        result.putExtra("INAPP_DATA_SIGNATURE", signed[1]);
        return Activity.RESULT_OK;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }

    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
