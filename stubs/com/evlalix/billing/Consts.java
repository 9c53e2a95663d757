// Stand-in for Consts of the store's in-app billing client, which is not part of this project.
package com.evlalix.billing;

public class Consts {

	public enum PurchaseState {
		PURCHASED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
