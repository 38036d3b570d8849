/* Stand-in HR server: registers the services of each area. */
package hrserver;

final class Services {
    private Services() {
    }

    static void register(HrServer server) {
        StartApi.register(server);
    }
}
