/*
 * Part of the backend stand-in (see Server): the routes of social/ (timeline, articles, topics, likes, my comments).
 */
package server;

class SocialRoutes {

    static void register(Server s) {
    }
}
