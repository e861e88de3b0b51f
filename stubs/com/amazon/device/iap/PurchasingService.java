// Stand-in for the Amazon appstore SDK's PurchasingService: a sandbox store with no server. It
// answers each request through the listener registered last, on the main thread after the call
// returns. It is unpaid (purchases fail, nothing to restore) unless a test's own call sets it paid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.*;

import java.util.*;
import java.util.function.Consumer;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;
	static final int PAGE_SIZE = 2;
	private static final UserData SANDBOX_USER = new UserData("sandbox-user", "US");
	private static final Map<String, Product> catalogue = new LinkedHashMap<String, Product>();
	private static final List<Receipt> receipts = new ArrayList<Receipt>();
	private static PurchasingListener listener;
	private static boolean paid;
	private static int updatesSent;

	/** The store's console: puts a product into the sandbox catalogue. */
	public static void addToCatalogue(Product product) {
		catalogue.put(product.getSku(), product);
	}

	/** For a test's own call only: purchases succeed while paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void getUserData() {
		answer(to -> to.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, SANDBOX_USER)));
	}

	public static void getProductData(Set<String> skus) {
		final Map<String, Product> found = new HashMap<String, Product>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) found.put(sku, catalogue.get(sku));
			else unavailable.add(sku);
		}
		answer(to -> to.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
	}

	public static void purchase(String sku) {
		PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
		Receipt receipt = null;
		if (!catalogue.containsKey(sku)) {
			status = PurchaseResponse.RequestStatus.INVALID_SKU;
		} else if (paid) {
			status = PurchaseResponse.RequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku);
			receipts.add(receipt);
		}
		final PurchaseResponse response = new PurchaseResponse(status, receipt, SANDBOX_USER);
		answer(to -> to.onPurchaseResponse(response));
	}

	/** Pages of PAGE_SIZE receipts; reset starts again from the first, else after the last sent. */
	public static void getPurchaseUpdates(boolean reset) {
		if (reset) updatesSent = 0;
		final int end = Math.min(receipts.size(), updatesSent + PAGE_SIZE);
		final List<Receipt> page = new ArrayList<Receipt>(receipts.subList(updatesSent, end));
		updatesSent = end;
		final boolean hasMore = end < receipts.size();
		answer(to -> to.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, page, hasMore)));
	}

	private static void answer(Consumer<PurchasingListener> response) {
		final PurchasingListener to = listener;
		new Handler(Looper.getMainLooper()).post(() -> response.accept(to));
	}
}
