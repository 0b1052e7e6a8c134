/*
 * Part of the backend stand-in (see Server): the routes of biz/ (cart, orders, delivery, addresses, returns, mall).
 */
package server;

class ShopRoutes {

    static void register(Server s) {
    }
}
