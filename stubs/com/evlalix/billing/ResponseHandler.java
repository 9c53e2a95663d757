// Stand-in for ResponseHandler of the store's in-app billing client, which is not part of this
// project. No store response ever arrives, so there is nothing to pass to an observer.
package com.evlalix.billing;

public class ResponseHandler {

	public static void register(PurchaseObserver observer) {
	}

	public static void unregister(PurchaseObserver observer) {
	}
}
