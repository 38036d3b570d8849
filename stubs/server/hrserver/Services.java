/* Stand-in HR server: registers the services of each area. */
package hrserver;

final class Services {
    private Services() {
    }

    static void register(HrServer server) {
        StartApi.register(server);
        PerformanceApi.register(server);
        FeedApi.register(server);
        ApprovalApi.register(server);
        LeaveApi.register(server);
        AttendanceApi.register(server);
        TeamApi.register(server);
        ServicesApi.register(server);
        ClaimApi.register(server);
    }
}
