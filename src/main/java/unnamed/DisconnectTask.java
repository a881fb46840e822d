/*
 * Runnable that, when run, logs "Service disconnected" at level 2 through its client.
 */
package unnamed;

public final class DisconnectTask  implements Runnable{
    public final Client client;

    public DisconnectTask(Client client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.log(2, "Service disconnected");
    }
}
