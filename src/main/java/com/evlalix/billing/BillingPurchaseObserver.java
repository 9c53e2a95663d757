/*
 * Reacts to billing-service callbacks for the app's shared client instance. When billing is
 * supported, it asks the service to restore past transactions unless a private preference flag
 * shows that was already done, and a successful restore response sets that flag. Each item
 * reported as purchased is handed to the shared billing object.
 */
package com.evlalix.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.evlalix.Misc;

public class BillingPurchaseObserver extends PurchaseObserver {
	public static final String DB_INITIALIZED = "db_initialized";

	public BillingPurchaseObserver(Handler handler) {
		super(Misc.mudclient3D, handler);
	}

	@Override
	public void onBillingSupported(boolean supported) {
		if (supported) {
			System.out.println("supported");

			restoreDatabase();

		}
	}

	private void restoreDatabase() {
		System.out.println("restoredatabase");

		// The flag defaults to false, so a first run or cleared preferences lead to a restore
		// request.
		boolean initialized = Misc.mudclient3D.getPreferences(Context.MODE_PRIVATE)
				.getBoolean(DB_INITIALIZED, false);

		if (!initialized) {
			System.out.println("restoretransactions");

			Misc.billing.mBillingService.restoreTransactions();
		}
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload) {
		// Only the PURCHASED state adds the item; any other state is ignored here, so this method
		// never removes an item.
		if (purchaseState == Consts.PurchaseState.PURCHASED) {
			Misc.billing.purchasedAdd(itemId);
		}

	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
		} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
		} else {
		}
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {

		System.out.println("transactionsresponse");
		// On failure the flag stays false, so the next supported-billing callback requests a
		// restore again.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			// Update the shared preferences so that we don't perform
			// a RestoreTransactions again.
			SharedPreferences prefs = Misc.mudclient3D.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(DB_INITIALIZED, true);
			System.out.println("restoretransactionok");

			edit.commit();
		} else {
			System.out.println("restoretransactionerror");
		}
	}
}
