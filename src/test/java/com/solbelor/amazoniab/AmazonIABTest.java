/*
 * Drives the Amazon purchasing helper and listener against the catalogue kept by
 * PurchasingService, and checks what each of four Mockito-mocked caller listeners receives. Each
 * test builds its helper on a newly launched game. Answers from the store arrive only after
 * Device.idle, except where a test feeds responses straight to the listener.
 */
package com.solbelor.amazoniab;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.*;
import com.amazon.device.iap.model.PurchaseResponse.RequestStatus;
import com.solbelor.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AmazonIABTest {
	AmazonIABListener listener = new AmazonIABListener();
	AmazonIABHelper.onUserDataResponseListener users = mock(AmazonIABHelper.onUserDataResponseListener.class);
	AmazonIABHelper.onProductDataResponseListener products = mock(AmazonIABHelper.onProductDataResponseListener.class);
	AmazonIABHelper.onPurchaseResponseListener purchases = mock(AmazonIABHelper.onPurchaseResponseListener.class);
	AmazonIABHelper.onPurchaseUpdateResponseListener updates = mock(AmazonIABHelper.onPurchaseUpdateResponseListener.class);
	AmazonIABHelper helper;

	@Before
	public void setUp() {
		listener.setUserDataResponseListener(users);
		listener.setProductDataResponseListener(products);
		listener.setPurchaseResponseListener(purchases);
		listener.setPurchaseUpdateResponseListener(updates);
		// gems is the only SKU catalogued here, so purchases of gold meet an unknown SKU.
		PurchasingService.addToCatalogue(new Product("gems", "CONSUMABLE", "Gems", "$0.99", "A bag of gems"));
		helper = new AmazonIABHelper(Device.launchGame().get(), listener);
	}

	@Test
	public void theStoresAnswersToTheHelperReachTheCallersListeners() {
		helper.init();
		helper.addProductId("gems");
		helper.addProductId("gold");
		helper.getProductData();
		helper.purchase("gems");
		helper.purchase("gold");
		// Every check below comes after this idle, once the queued answers have run.
		Device.idle();
		verify(users).onUserDataResponseSuccess();
		// The user id and marketplace are kept from the successful user-data answer.
		assertEquals("sandbox-user", listener.currentUserId());
		assertEquals("US", listener.currentMarketPlace());
		verify(products).onProductDataResponseSuccess(argThat(p -> p.getSku().equals("gems")));
		// The two failures match the two purchases: gems, catalogued but unpaid, and gold, never
		// catalogued.
		verify(purchases).onPurchaseResponseFailed(argThat(r -> r.getError().equals("pay failed")));
		verify(purchases).onPurchaseResponseFailed(argThat(r -> r.getError().equals("invalid_sku")));
	}

	@Test
	public void paidPurchasesReachTheCallerAndComeBackAsUpdatesPageByPage() {
		// Paid is set only around the three purchases, so the later update query runs with it
		// cleared.
		PurchasingService.setPaid(true);
		for (int i = 0; i < 3; i++) helper.purchase("gems");
		PurchasingService.setPaid(false);
		PurchasingService.getPurchaseUpdates(true);
		Device.idle();
		verify(purchases, times(3)).onPurchaseResponseSuccess(argThat(r -> r.getSku().equals("gems")));
		assertEquals("sandbox-user", listener.currentUserId());
		// atLeast allows the updates to come in more calls than there were purchases.
		verify(updates, atLeast(3)).onPurchaseUpdateSuccess(any());
	}

	@Test
	public void failedAnswersReachTheListenersAndKeepTheUser() {
		// These responses go straight to the listener, bypassing the helper and the main-thread
		// queue.
		listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.FAILED, null));
		listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.FAILED, null, Collections.emptySet()));
		// A listener with no purchase listener set must take a failed purchase without throwing.
		new AmazonIABListener().onPurchaseResponse(new PurchaseResponse(RequestStatus.FAILED, null, null));
		verify(users).onUserDataResponseFailed();
		verify(products).onProductDataResponseFailed();
		// The failed user-data answer leaves the user id unset.
		assertNull(listener.currentUserId());
	}

	@Test
	public void resultTellsSuccessAndErrorTexts() {
		assertTrue(new AmazonIABResult(RequestStatus.SUCCESSFUL).success());
		assertFalse(new AmazonIABResult(RequestStatus.NOT_SUPPORTED).success());
		assertEquals("not_supported", new AmazonIABResult(RequestStatus.NOT_SUPPORTED).getError());
		// For SUCCESSFUL, getError gives the fixed text asserted here; other statuses give their
		// lower-case name, as not_supported shows for NOT_SUPPORTED.
		assertEquals("unknow reason", new AmazonIABResult(RequestStatus.SUCCESSFUL).getError());
	}

	@Test
	public void inAppActivityAsksForUserAndProductDataEachTimeItResumes() {
		// setup resumes once and resume() again, hence two of each log line.
		Robolectric.buildActivity(InAppActivity.class).setup().pause().resume();
		Device.idle();
		assertEquals(2, Collections.frequency(Device.logs("amazon"), "onUserDataResponse:  SUCCESSFUL"));
		assertEquals(2, Collections.frequency(Device.logs("amazon"), "onProductDataResponse:  SUCCESSFUL   :    [gems_100]"));
	}
}
