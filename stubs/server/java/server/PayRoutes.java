/*
 * Part of the backend stand-in (see Server): the routes of pay/ (deposit payment page, refunds).
 */
package server;

class PayRoutes {

    static void register(Server s) {
    }
}
