/*
 * Standalone activity that registers a new AmazonIABListener in onCreate. On every resume it
 * requests user data and product data for the single SKU held in a string resource. No callbacks
 * are set on that listener, so the responses only reach the log.
 */
package com.solbelor.amazoniab;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.amazon.device.iap.PurchasingService;
import com.facebook.android.R;

import java.util.HashSet;
import java.util.Set;

public class InAppActivity extends Activity {

    public static InAppActivity INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static reference to the most recently created instance, replaced each time onCreate
        // runs.
        INSTANCE = this;
        PurchasingService.registerListener(this.getApplicationContext(), new AmazonIABListener(savedInstanceState));
        Log.e("amazon iap", "onCreate: sandbox mode is:" + PurchasingService.IS_SANDBOX_MODE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PurchasingService.getUserData();
        Log.e("amazon", "get productdata on resume 1");
        final Set<String> productSkus = new HashSet<String>();
        productSkus.add(getResources().getString(R.string.sku));
        PurchasingService.getProductData(productSkus);
        Log.e("amazon", "get productdata on resume 2");
    }

    public void intitiatePurchase() {
    }
}
