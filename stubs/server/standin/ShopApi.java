/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for shops, goods, reviews, favourites and reports (jobs 13-18, 21-23).
 */
package standin;

final class ShopApi {

	static void register(StandInServer s) {
	}
}
