/* Stand-in for Google Play billing: the purchases a user owns. With no store, that is none. */
package com.brilevio.flood.wars;

public class Inventory {
	/**
	 * Ignores the SKU, where the library's looks it up among the queried purchases.
	 */
	public boolean hasPurchase(String sku) {
		return false;
	}
}
