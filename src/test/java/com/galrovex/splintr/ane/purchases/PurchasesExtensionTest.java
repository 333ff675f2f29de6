/*
 * Drives the purchases extension end to end through AirHost, whose store holds two products, with
 * a local VerificationServer whose URL setup receives. Each test calls functions by name and reads
 * the status events the context queued, as "code level" lines. Those events cover setup, product
 * info, purchase, consume and interrupted-purchase paths. PurchasesManager._instance is cleared
 * before each test so no manager state carries over from the last one.
 */
package com.galrovex.splintr.ane.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.galrovex.splintr.server.VerificationServer;
import com.sun.net.httpserver.HttpServer;

import host.AirHost;

import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesExtensionTest {
    private static final String PURCHASES = PurchasesExtension.class.getName();
    /**
     * coins is derived from this string by replace: productId coins, 4490000 micros and EUR.
     */
    private static final String GEMS = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,"
            + "\"price_currency_code\":\"USD\",\"title\":\"Gems\",\"description\":\"A bag\"}";
    private AirHost host;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        PurchasesManager._instance = null;
        host = new AirHost();
        host.store.addProduct(GEMS);
        host.store.addProduct(GEMS.replace("gems", "coins").replace("1990000", "4490000").replace("USD", "EUR"));
        // Port 0 lets the system pick a free port; setupOnly reads the real one from getAddress.
        server = VerificationServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void setupOnly(String key) throws Exception {
        // The arguments are the public key, a version string and a verification URL ending in
        // /verify?.
        host.call(PURCHASES, "setup", "[\"" + key + "\", \"1.0\", \"http://127.0.0.1:" + server.getAddress().getPort() + "/verify?\"]");
    }

    private void setup(String key) throws Exception {
        setupOnly(key);
        // Loads details for both products, with player as the user argument.
        host.call(PURCHASES, "loadProductInfo", "[[\"gems\", \"coins\"], \"player\"]");
    }

    /** The status events since the last look, as "code level" lines. */
    private List<String> events() throws Exception {
        List<String> lines = new ArrayList<String>();
        for (FREContext.StatusEvent event : host.context(PURCHASES).takeStatusEvents()) lines.add(event.toString());
        return lines;
    }

    private JSONObject event(String code) throws Exception {
        // Returns the first event with that code, parsing the text after the code and its space as
        // JSON; other events read in the same call are discarded.
        for (String line : events()) if (line.startsWith(code + " ")) return new JSONObject(line.substring(code.length() + 1));
        throw new AssertionError("no " + code + " event");
    }

    @Test
    public void setupLoadAndProductInfo() throws Exception {
        setup(host.store.getPublicKey());
        // Setup answers 0, then the inventory query answers 0.
        assertEquals("[setup {\"response\":\"0\",\"message\":\"Setup successful.\"}, inventory 0]", events().toString());
        host.call(PURCHASES, "setup", "[\"key\", \"1.0\", \"http://127.0.0.1/\"]");
        // A second setup is expected to give only a bare code-0 setup event.
        assertEquals("[setup {\"response\":\"0\"}]", events().toString());
        // An empty sku list is expected to return false.
        assertEquals("false", String.valueOf(host.call(PURCHASES, "loadProductInfo", "[[]]")));
        JSONArray info = new JSONArray(String.valueOf(host.call(PURCHASES, "getProductInfo", "[[\"coins\", \"nope\", \"gems\"]]")));
        // Prices come back in units: 4490000 micros gives 4.49.
        assertEquals(4.49, info.getJSONObject(0).getDouble("price"), 0);
        assertEquals("EUR", info.getJSONObject(0).getString("currencyCode"));
        // An unknown sku takes a null slot, so positions line up with the requested list.
        assertTrue(info.isNull(1));
        assertEquals("{\"sku\":\"gems\",\"type\":\"inapp\",\"price\":1.99,\"priceString\":\"$1.99\",\"currencyCode\":\"USD\","
                + "\"title\":\"Gems\",\"description\":\"A bag\",\"unconsumed\":false}", info.getJSONObject(2).toString());
        host.call(PURCHASES, "consumeProduct", "[\"gems\"]");
        // Nothing is owned yet, so the consume is expected to fail with 9000.
        assertEquals("[consume {\"status\":\"failed\",\"response\":\"9000\"}]", events().toString());
        host.call(PURCHASES, "logPurchase", "[\"bought gems\"]");
        assertEquals("bought gems", ShadowLog.getLogsForTag("NativePurchaser LOG:").get(0).msg);
    }

    @Test
    public void failedSetupAnswers8000() throws Exception {
        // With the bind refused, setup is expected to answer 3, and the inventory, consume and
        // purchase calls to answer 8000.
        shadowOf(host.activity.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        setup(host.store.getPublicKey());
        host.call(PURCHASES, "consumeProduct", "[\"gems\"]");
        host.call(PURCHASES, "purchaseProduct", "[\"gems\", 7, \"player\"]");
        List<String> events = events();
        assertTrue(events.get(0), events.get(0).startsWith("setup {\"response\":\"3\""));
        assertEquals("inventory 8000", events.get(1));
        assertTrue(events.contains("consume {\"status\":\"failed\",\"response\":\"8000\"}"));
        assertTrue(events.contains("purchase {\"status\":\"error\",\"response\":\"8000\"}"));
    }

    @Test
    public void unpaidPurchaseIsCanceledAndASecondOneWhileRunningIsRefused() throws Exception {
        setup(host.store.getPublicKey());
        events();
        // Called without letting Android run, so the first purchase is still on its way.
        host.context(PURCHASES).callFunction("purchaseProduct", FREObject.newObject("gems"), FREObject.newObject(7), FREObject.newObject("player"));
        // The second purchase is made while the first is still pending.
        host.call(PURCHASES, "purchaseProduct", "[\"coins\", 8, \"player\"]");
        List<String> events = events();
        // Expected order: a running status first, then a canceled purchase, since the store was
        // left unpaid.
        assertEquals("purchase {\"status\":\"running\"}", events.get(0));
        assertEquals("canceled", new JSONObject(events.get(1).substring("purchase ".length())).getString("status"));
        // Once the first flow is done, the same coins purchase reaches the buy screen and is
        // canceled with its sku named.
        host.call(PURCHASES, "purchaseProduct", "[\"coins\", 8, \"player\"]");
        JSONObject purchase = event("purchase");
        assertEquals("canceled", purchase.getString("status"));
        assertEquals("coins", purchase.getString("sku"));
    }

    @Test
    public void paidPurchaseIsVerifiedThenOwnedThenConsumed() throws Exception {
        host.store.setPaid(true);
        setup(host.store.getPublicKey());
        events();
        host.call(PURCHASES, "purchaseProduct", "[\"gems\", 7, \"player\"]");
        List<String> events = events();
        // Exactly two events are expected: a verify event, then a purchase event.
        assertEquals(2, events.size());
        JSONObject verify = new JSONObject(events.get(0).substring("verify ".length()));
        JSONObject purchase = new JSONObject(events.get(1).substring("purchase ".length()));
        assertEquals("success", verify.getString("status"));
        // The verification reports this purchase's identifier as verified, with no orders left.
        assertEquals(purchase.getString("identifier"), verify.getString("verifiedIds"));
        assertEquals(0, verify.getInt("ordersRemaining"));
        assertEquals("success", purchase.getString("status"));
        assertEquals("gems", purchase.getString("sku"));
        assertTrue(purchase.getString("transactionId").startsWith("GPA."));
        assertEquals(false, purchase.getBoolean("ordersRemaining"));
        assertEquals(7, purchase.getInt("requestCode"));
        // The stored purchases file is expected to hold an empty JSON object once the order was
        // verified.
        assertEquals("{}", new String(Files.readAllBytes(host.activity.getFileStreamPath("purchases").toPath())));

        host.call(PURCHASES, "purchaseProduct", "[\"gems\", 7, \"player\"]");
        // A second buy of the unconsumed sku is reported as owned.
        assertEquals("owned", event("purchase").getString("status"));

        host.call(PURCHASES, "consumeProduct", "[\"gems\"]");
        JSONObject consume = event("consume");
        assertEquals("success", consume.getString("status"));
        // The consume is expected to use the token of the earlier purchase.
        assertEquals(purchase.getString("token"), consume.getString("token"));
    }

    @Test
    public void purchaseOfASkuWhoseDetailsWereNotLoadedSucceeds() throws Exception {
        host.store.setPaid(true);
        setupOnly(host.store.getPublicKey());
        // There is no loadProductInfo call here, so no details exist for gems when it is bought.
        host.call(PURCHASES, "purchaseProduct", "[\"gems\", 7, \"player\"]");
        assertEquals("success", event("purchase").getString("status"));
    }

    @Test
    public void purchaseWithAFailingSignatureIsUnverified() throws Exception {
        host.store.setPaid(true);
        KeyPairGenerator otherKeys = KeyPairGenerator.getInstance("RSA");
        otherKeys.initialize(1024);
        // A fresh 1024-bit key that did not sign the store's data, so verifyPurchase fails and the
        // helper's -1003 passes through.
        setup(Base64.encodeToString(otherKeys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        events();
        host.call(PURCHASES, "purchaseProduct", "[\"gems\", 7, \"player\"]");
        JSONObject purchase = event("purchase");
        assertEquals("unverified", purchase.getString("status"));
        assertEquals("-1003", purchase.getString("response"));
    }

    @Test
    public void interruptedPurchaseIsStoredConsumedAndVerified() throws Exception {
        // Bought at the store while the app was gone: it never saw the result.
        host.store.setPaid(true);
        // The payload carries requestCode 3 and identifier order-1, which later appears as the
        // verified id.
        host.store.getBuyIntent(3, host.activity.getPackageName(), "gems", "inapp", "{\"requestCode\":3,\"identifier\":\"order-1\"}");
        host.store.answerBuyScreen(new Intent());
        // With the store unpaid again, later buy screens are expected to cancel.
        host.store.setPaid(false);

        setupOnly(host.store.getPublicKey());
        host.call(PURCHASES, "verifyInterruptedPurchases", "[[\"gems\"]]");
        // Called before any inventory exists; a single event is expected.
        assertEquals(1, events().size());
        // A purchase then runs and its events are discarded.
        host.call(PURCHASES, "purchaseProduct", "[\"coins\", 8, \"player\"]");
        events();
        // Without inventory the first call only queries it.
        host.call(PURCHASES, "verifyInterruptedPurchases", "[[\"gems\"]]");
        // The first verify call after that is expected only to query inventory.
        assertEquals("[inventory 0]", events().toString());
        host.call(PURCHASES, "verifyInterruptedPurchases", "[[\"gems\"]]");
        JSONObject verify = event("verify");
        assertEquals("success", verify.getString("status"));
        assertEquals("order-1", verify.getString("verifiedIds"));
        assertEquals(0, verify.getInt("ordersRemaining"));
        // The interrupted purchase is expected to be consumed, leaving the store's owned list
        // empty.
        assertEquals(0, host.store.getPurchases(3, host.activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }
}
