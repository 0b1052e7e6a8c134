/*
 * Part of the backend stand-in (see Server): the routes of interaction/ (collect, reserve, borrow, practice pages) and comments.
 */
package server;

class InteractionRoutes {

    static void register(Server s) {
    }
}
