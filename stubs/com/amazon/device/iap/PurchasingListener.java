// Stand-in for the Amazon appstore SDK's PurchasingListener: the store's four answers.
package com.amazon.device.iap;

import com.amazon.device.iap.model.*;

public interface PurchasingListener {
	void onProductDataResponse(ProductDataResponse response);

	void onPurchaseResponse(PurchaseResponse response);

	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);

	void onUserDataResponse(UserDataResponse response);
}
