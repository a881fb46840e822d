/*
 * Registers all four areas' handlers.
 */
package org.valrito.stubs;

/** Every area's endpoints, registered on one stub server. */
final class Endpoints {
    static void registerAll(StubServer server) {
        StoreEndpoints.register(server);
        SalesEndpoints.register(server);
        AccountEndpoints.register(server);
        FeedbackEndpoints.register(server);
    }
}
