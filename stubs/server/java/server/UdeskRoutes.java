/*
 * Part of the backend stand-in (see Server): the routes of the udesk kit's HTTP API (/api/v1, /api/v2).
 */
package server;

class UdeskRoutes {

    static void register(Server s) {
    }
}
