// Stand-in for the Amazon appstore SDK's PurchaseResponse.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, NOT_SUPPORTED }

	private final RequestStatus status;
	private final Receipt receipt;
	private final UserData userData;

	public PurchaseResponse(RequestStatus status, Receipt receipt, UserData userData) {
		this.status = status;
		this.receipt = receipt;
		this.userData = userData;
	}

	public RequestStatus getRequestStatus() { return status; }

	public Receipt getReceipt() { return receipt; }

	public UserData getUserData() { return userData; }

	@Override
	public String toString() { return "PurchaseResponse(" + status + ", " + receipt + ")"; }
}
