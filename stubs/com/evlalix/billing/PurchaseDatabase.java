// Stand-in for PurchaseDatabase of the store's in-app billing client, which is not part of this
// project. Nothing is ever bought, so it stores nothing.
package com.evlalix.billing;

import android.content.Context;

public class PurchaseDatabase {

	public PurchaseDatabase(Context context) {
	}

	public void close() {
	}
}
