/*
 * Part of the backend stand-in (see Server): the routes of account/ (account, children, messages, replies).
 */
package server;

class AccountRoutes {

    static void register(Server s) {
    }
}
