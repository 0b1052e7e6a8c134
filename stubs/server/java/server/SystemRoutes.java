/*
 * Part of the backend stand-in (see Server): the routes of system/ (sign-in, check codes, passwords, version, config, time, logs).
 */
package server;

class SystemRoutes {

    static void register(Server s) {
    }
}
