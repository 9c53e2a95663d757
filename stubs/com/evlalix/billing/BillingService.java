// Stand-in for BillingService of the store's in-app billing client, which is not part of this
// project. It answers unpaid: billing is never supported, no purchase or restore is ever made and
// no callback is ever delivered.
package com.evlalix.billing;

import android.content.Context;

public class BillingService {

	/** A purchase request; only a parameter type here. */
	public static class RequestPurchase {
	}

	/** A restore request; only a parameter type here. */
	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		return false;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return false;
	}

	public boolean restoreTransactions() {
		return false;
	}

	public void unbind() {
	}
}
