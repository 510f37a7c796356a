/* Stand-in for Google Play billing: a purchase. With no store, none is ever made. */
package com.brilevio.flood.wars;

/**
 * Empty, unlike the library's, which holds the order's fields and signature.
 */
public class Purchase {
}
