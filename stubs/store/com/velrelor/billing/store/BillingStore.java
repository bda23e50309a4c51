/*
 * Stand-in for the app store's billing service (not part of the app): no store, no charge.
 * It answers every purchase unpaid. Only a test's own call to setAnswerPaid(true) makes it
 * answer paid; nothing in the app calls it.
 */
package com.velrelor.billing.store;

public class BillingStore {
	private static boolean answerPaid = false;

	/**
	 * For tests only: the answer to the purchases that follow. It is static, so it stays until
	 * a test sets it back to false.
	 */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * True when the store answers the purchase of productId at price paid.
	 */
	public boolean purchase(String productId, int price) {
		return answerPaid;
	}
}
