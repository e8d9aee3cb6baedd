/*
 * Stand-in for the app store's billing service, which can't be had here. It keeps no account and
 * takes no payment: every purchase answers unpaid, unless a test's own call to setPaid has said
 * that the store is to answer paid for that product. No part of the app calls setPaid.
 */
package billing;

import java.util.HashSet;
import java.util.Set;

public final class AppStoreBilling {

	private static final Set<String> pagos = new HashSet<String>();

	private AppStoreBilling() {
	}

	/** Asks the store to buy the product; true when it is paid. */
	public static boolean purchase(String productId) {
		return pagos.contains(productId);
	}

	/** For tests only: the store will answer that the product is paid. */
	public static void setPaid(String productId) {
		pagos.add(productId);
	}
}
