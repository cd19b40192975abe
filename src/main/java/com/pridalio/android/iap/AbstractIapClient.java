/*
 * AbstractIapClient implements the server-facing part of IapClient over a MobillClient. That
 * covers listing products, reserving purchases, verifying and querying them, and changing a
 * purchase's status. Every server call converts MobillException through toIapException, and parse
 * failures become newJsonParsingError, so callers only ever see IapException. The last
 * successfully fetched product list is kept for queryCachedProduct. Subclasses reach
 * verifyPurchase, the one protected server call.
 */
package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.VerificationParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IAP server side of a store client, over MobillClient. Server failures become IapExceptions
 * that carry the server's code and message, with the MobillException as cause.
 */
public abstract class AbstractIapClient implements IapClient {

    private final Context context;
    private final MobillClient mobillClient;
    /**
     * The field is null until the first successful queryProducts.
     */
    private List<IapProduct> cachedProducts;

    protected AbstractIapClient(Context context, MobillClient mobillClient) {
        this.context = context;
        this.mobillClient = mobillClient;
        // The server URL is taken from ToastSdk once, here, before any request can be made.
        this.mobillClient.setServerUrl(ToastSdk.getServerUrl(context));
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppKey() {
        return mobillClient.getAppKey();
    }

    @Override
    public ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    @Override
    public String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    public String getCountryCode() {
        // The country is read from the default locale on each call, e.g. "US" for en_US. It is
        // empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    /** Asks the server each time and keeps the list for queryCachedProduct. */
    @Override
    public List<IapProduct> queryProducts() throws IapException {
        List<IapProduct> products = new ArrayList<>();
        try {
            JSONArray array = mobillClient.requestProducts();
            for (int i = 0; i < array.length(); i++) {
                products.add(new IapProduct(array.getJSONObject(i)));
            }
        } catch (MobillException e) {
            throw toIapException(e);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
        // The cache is assigned only after every element parses, so a failed query keeps the old
        // list. An empty server list is cached too, which makes every queryCachedProduct call ask
        // the server again.
        cachedProducts = products;
        return products;
    }

    /** Looks in the last product list, and asks the server again when the id is not in it. */
    @Override
    public IapProduct queryCachedProduct(String productId) throws IapException {
        // This makes at most one server call. A miss, including a cache that was never loaded,
        // refreshes the list through queryProducts and searches it once more, and errors from that
        // refresh propagate.
        IapProduct product = findProduct(cachedProducts, productId);
        if (product == null) {
            product = findProduct(queryProducts(), productId);
        }
        // A product still absent after the refresh ends in a not-registered error naming the id.
        if (product == null) {
            throw IapExceptions.newProductNotRegistered(productId);
        }
        return product;
    }

    private static IapProduct findProduct(List<IapProduct> products, String productId) {
        if (products != null) {
            for (IapProduct product : products) {
                // The first match wins when ids repeat, and a null productId never matches because
                // equals(null) is false.
                if (product.getProductId().equals(productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    @Override
    public IapReservation reservePurchase(IapProductDetails productDetails, String userId,
                                          String developerPayload,
                                          Map<String, String> presentedPrice) throws IapException {
        try {
            // The price is sent in currency units, e.g. 1,990,000 micros divided by 1,000,000
            // gives 1.99. putOpt omits developerPayload and extras when they are null, and the
            // presented-price map is copied into a JSON object.
            JSONObject body = new JSONObject()
                    .put("productId", productDetails.getProductId())
                    .put("productSeq", productDetails.getProductSequence())
                    .put("productType", productDetails.getProductType())
                    .put("userId", userId)
                    .put("price", productDetails.getPriceAmountMicros() / 1000000d)
                    .put("priceCurrencyCode", productDetails.getPriceCurrencyCode())
                    .putOpt("developerPayload", developerPayload)
                    .putOpt("extras", presentedPrice != null ? new JSONObject(presentedPrice) : null);
            return new IapReservation(mobillClient.requestReservation(body));
        } catch (MobillException e) {
            throw toIapException(e);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * This is protected so that subclasses can call it with their store's verification parameters.
     * Only MobillException is converted here.
     */
    protected IapPurchase verifyPurchase(VerificationParams params) throws IapException {
        try {
            return new IapPurchase(mobillClient.requestVerification(params));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public void changePurchaseStatus(String accessToken, String status) throws IapException {
        try {
            // The server's reply is not read: success is simply the absence of an exception.
            mobillClient.requestStatusChange(accessToken, status);
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<IapPurchase> queryConsumablePurchases(String userId) throws IapException {
        try {
            return toPurchases(mobillClient.requestConsumablePurchases(userId));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<IapPurchase> queryActivatedPurchases(String userId) throws IapException {
        try {
            return toPurchases(mobillClient.requestActivatedPurchases(userId));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    private static List<IapPurchase> toPurchases(JSONArray array) throws IapException {
        List<IapPurchase> purchases = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for an element that is not an object. The first such
            // element fails the whole list, e.g. "Purchase 2 is not an object.", and no purchases
            // are returned. An empty array gives an empty list.
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                throw IapExceptions.newJsonParsingError(new JSONException("Purchase " + i + " is not an object."));
            }
            purchases.add(new IapPurchase(json));
        }
        return purchases;
    }

    private static IapException toIapException(MobillException e) {
        return new IapException(new IapResult(e.getResult().getCode(), e.getResult().getMessage(), e));
    }
}
