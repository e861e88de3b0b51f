/*
 * Wraps Amazon's PurchasingService for a Unity host: a listener is registered with the SDK, then
 * requests for user data, product data and purchases are sent. Their results come back later
 * through AmazonIABListener, not as return values. SKUs collect in a set that getProductData sends
 * as one batch. The nested interfaces are the callbacks that AmazonIABListener forwards to.
 */
package com.solbelor.amazoniab;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

public class AmazonIABHelper {

    /**
     * A HashSet, so adding the same SKU twice still sends it only once.
     */
    public Set<String> productSkus = new HashSet<String>();

    private AmazonIABListener _listener;

    public AmazonIABHelper(Context context, AmazonIABListener listener) {
        _listener = listener;
        PurchasingService.registerListener(context, listener);
    }

    public void init() {
        // Registers again against the Unity player's current activity before getUserData is sent,
        // so the response can reach _listener.
        PurchasingService.registerListener(UnityPlayer.currentActivity, _listener);
        getUserData();
    }

    public void getUserData() {
        PurchasingService.getUserData();
    }

    public void addProductId(String id) {
        productSkus.add(id);
    }

    public void getProductData() {
        PurchasingService.getProductData(productSkus);
    }

    public void purchase(String productId) {
        PurchasingService.purchase(productId);
    }

    public interface onUserDataResponseListener {
        void onUserDataResponseSuccess();

        void onUserDataResponseFailed();
    }

    public interface onProductDataResponseListener {
        void onProductDataResponseSuccess(final Product product);

        void onProductDataResponseFailed();
    }

    public interface onPurchaseResponseListener {
        void onPurchaseResponseSuccess(final Receipt receipt);

        void onPurchaseResponseFailed(AmazonIABResult result);
    }

    public interface onPurchaseUpdateResponseListener {
        void onPurchaseUpdateSuccess(final Receipt receipt);

        void onPurchaseUpdateFailed();
    }
}
