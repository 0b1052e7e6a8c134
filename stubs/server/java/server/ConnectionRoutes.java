/*
 * Part of the backend stand-in (see Server): the routes of connection/ (regions, kindergartens, classes, children's links).
 */
package server;

class ConnectionRoutes {

    static void register(Server s) {
    }
}
