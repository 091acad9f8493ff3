/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for orders, payment, wallet, coupons, cards and delivery addresses (jobs 25-43).
 */
package standin;

final class OrderApi {

	static void register(StandInServer s) {
	}
}
