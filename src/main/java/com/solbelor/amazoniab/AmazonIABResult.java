/*
 * Wraps a purchase request status so that failure callbacks can check for success and get a short
 * error code.
 */
package com.solbelor.amazoniab;

import com.amazon.device.iap.model.PurchaseResponse;

public class AmazonIABResult {

    private PurchaseResponse.RequestStatus _status;

    public AmazonIABResult(PurchaseResponse.RequestStatus status) {
        _status = status;
    }

    public boolean success() {
        return PurchaseResponse.RequestStatus.SUCCESSFUL == _status;
    }

    public String getError() {
        String result = "";
        // Switching on a null status throws NullPointerException; SUCCESSFUL and ALREADY_PURCHASED
        // both fall through to the default text.
        switch (_status) {
            case FAILED:
                result = "pay failed";
                break;
            case INVALID_SKU:
                result = "invalid_sku";
                break;
            case NOT_SUPPORTED:
                result = "not_supported";
                break;
            default:
                result = "unknow reason";
            break;
        }
        return result;
    }
}
