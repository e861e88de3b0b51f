/*
 * Receives Amazon PurchasingService responses and turns them into calls on optional
 * AmazonIABHelper callbacks, with one setter for each kind of response. Each handler reads the
 * request status and forwards success or failure, and it does nothing when the matching callback
 * is unset. User ID and marketplace are cached from user-data responses, and each successful
 * purchase overwrites the user ID again. A purchase-update response can start more paged requests,
 * and their results come back to the same handler.
 */
package com.solbelor.amazoniab;

import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;

public class AmazonIABListener implements PurchasingListener {

    /**
     * Null until a successful user-data or purchase response arrives; currentUserId returns it as
     * is.
     */
    private String _currentUserId = null;
    private String _currentMarketPlace = null;
    /**
     * True only when the Bundle constructor ran outside the SDK's sandbox mode; the no-argument
     * constructor leaves it false.
     */
    private boolean _productionMode = false;

    private AmazonIABHelper.onUserDataResponseListener _userDataResponseListener;
    private AmazonIABHelper.onProductDataResponseListener _productDataResponseListener;
    private AmazonIABHelper.onPurchaseResponseListener _purchaseResponseListener;
    private AmazonIABHelper.onPurchaseUpdateResponseListener _purchaseUpdateResponseListener;

    public String currentUserId() {
        return _currentUserId;
    }

    public String currentMarketPlace() {
        return _currentMarketPlace;
    }

    public AmazonIABListener(final Bundle savedInstanceState) {
        _productionMode = !PurchasingService.IS_SANDBOX_MODE;
    }

    public AmazonIABListener() {
    }

    public void setPurchaseUpdateResponseListener(AmazonIABHelper.onPurchaseUpdateResponseListener listener) {
        _purchaseUpdateResponseListener = listener;
    }

    public void setProductDataResponseListener(AmazonIABHelper.onProductDataResponseListener listener) {
        _productDataResponseListener = listener;
    }

    public void setPurchaseResponseListener(AmazonIABHelper.onPurchaseResponseListener listener) {
        _purchaseResponseListener = listener;
    }

    public void setUserDataResponseListener(AmazonIABHelper.onUserDataResponseListener listener) {
        _userDataResponseListener = listener;
    }

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        Log.e("amazon", "onProductDataResponse");
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        Log.e("amazon", "onProductDataResponse:  " + status + "   :    " + productDataResponse.getUnavailableSkus());
        // Statuses other than SUCCESSFUL and FAILED are ignored.
        switch (status) {
            case SUCCESSFUL:
                // Unavailable SKUs are only logged, so a caller learns of them only because no
                // success callback arrives for that SKU.
                for (final String s : productDataResponse.getUnavailableSkus()) {
                    Log.e("amazon", "unavailable sku : " + s);
                }

                final Map<String, Product> products = productDataResponse.getProductData();
                for (String key : products.keySet()) {
                    final Product product = products.get(key);
                    Log.e("amazon", String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                            product.getTitle(), product.getProductType(), product.getSku(), product.getPrice(), product.getDescription()));
                    // Fires once per returned product: a response holding three products calls
                    // onProductDataResponseSuccess three times. A SUCCESSFUL response with an
                    // empty map calls neither success nor failure.
                    if (_productDataResponseListener != null)
                        _productDataResponseListener.onProductDataResponseSuccess(product);
                }
                break;
            case FAILED:
                Log.e("amazon", "productDataRequestStatus: FAILED");
                if (_productDataResponseListener != null)
                    _productDataResponseListener.onProductDataResponseFailed();
                break;
        }
    }


    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.e("amazon", "purchase callback");
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        Log.e("amazon", "onPurchaseResponse string:  " + purchaseResponse.toString());
        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            Log.e("amazon", "status:  " + status);
            final Receipt receipt = purchaseResponse.getReceipt();
            // Takes the user ID from the purchase itself, replacing any value cached by
            // onUserDataResponse.
            _currentUserId = purchaseResponse.getUserData().getUserId();
            Log.e("amazon", "_purchaseResponseListener is null:   " + (_purchaseResponseListener == null) + "current userid:  " + _currentUserId);
            if (_purchaseResponseListener != null)
                _purchaseResponseListener.onPurchaseResponseSuccess(receipt);
        } else {
            // Every status other than SUCCESSFUL lands here, including ALREADY_PURCHASED, which
            // AmazonIABResult.getError reports with its default message.
            final AmazonIABResult result = new AmazonIABResult(status);
            if (_purchaseResponseListener != null)
                _purchaseResponseListener.onPurchaseResponseFailed(result);
        }
        Log.e("amazon", "onPurchaseResponse:  " + status);
    }

    /**
     * Passed to each follow-up getPurchaseUpdates call; false asks the SDK only for changes since
     * the last sync rather than the full purchase history.
     */
    boolean reset = false;

    @Override
    public void onPurchaseUpdatesResponse(
            PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.e("amazon", "onPurchaseUpdatesResponse:  " + purchaseUpdatesResponse.getRequestStatus());
        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:

                // Process receipts
                for (final Receipt receipt : purchaseUpdatesResponse
                        .getReceipts()) {

                    // Each receipt in the page gets its own success callback, so one response can
                    // produce many calls.
                    if (_purchaseUpdateResponseListener != null)
                        _purchaseUpdateResponseListener.onPurchaseUpdateSuccess(receipt);
                }
                // Paging: the next page comes back as another call to this method, and this
                // repeats until hasMore is false. A FAILED page ends the loop after one failure
                // callback, and any other status is ignored.
                if (purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(reset);
                }

                break;

            case FAILED:

                if (_purchaseUpdateResponseListener != null)
                    _purchaseUpdateResponseListener.onPurchaseUpdateFailed();

                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {

        Log.e("amazon", "onUserDataResponse:  " + userDataResponse.getRequestStatus());
        final UserDataResponse.RequestStatus status = userDataResponse
                .getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // Both values stay cached until the next successful response replaces them.
                _currentUserId = userDataResponse.getUserData().getUserId();
                _currentMarketPlace = userDataResponse.getUserData().getMarketplace();
                if (_userDataResponseListener != null)
                    _userDataResponseListener.onUserDataResponseSuccess();
                break;

            case FAILED:
            // NOT_SUPPORTED is reported the same way as FAILED, so the callback cannot tell them
            // apart.
            case NOT_SUPPORTED:

                if (_userDataResponseListener != null)
                    _userDataResponseListener.onUserDataResponseFailed();
                break;
        }
    }
}
