/*
 * Part of the backend stand-in (see Server): the routes of book/ (adverts, recommendations, labels, book search and detail).
 */
package server;

class BookRoutes {

    static void register(Server s) {
    }
}
