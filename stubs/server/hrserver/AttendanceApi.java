/*
 * Stand-in HR server: attendance and its requests. The month's attendance worked out from the
 * recorded punches (seed "attendance"), a manager's team for one day, the attendance menu's rights,
 * daily timesheet entries (saved, deleted, and submitted to the request queue), the recorded times
 * of a day for a time change, the month's worked overtime for post-overtime requests, and the
 * requester's own requests (Request Status). Time change (2/44), prior overtime (2/45), post
 * overtime (2/46) and timesheets (2/47) travel in ApprovalApi's shared queue: their hooks here
 * check the forms and act on the punches, overtime lines and entries when a request is queued and
 * when it is decided.
 */
package hrserver;

import static hrserver.HrServer.ISO;
import static hrserver.HrServer.MDY;

import hrserver.HrServer.Refusal;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AttendanceApi {
    static final String NONE = "1901-01-01T00:00:00";
    static final int TIMESHEET_OBJECT = 47;

    private AttendanceApi() {
    }

    static void register(HrServer s) {
        // The month's days up to today, each with its punches, shift and day type.
        s.on("GET", "ser_get_time_sheet", call -> {
            JSONObject user = call.self();
            LocalDate first = LocalDate.of(Integer.parseInt(call.param("year")), Integer.parseInt(call.param("month")), 1);
            JSONArray out = new JSONArray();
            for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
                JSONObject dayType = dayType(s, d);
                out.put(new JSONObject().put("Attendance", attendance(s, user.getString("EmployeeCode"), d))
                        .put("Shift", new JSONObject().put("ShiftName", settings(s).getString("ShiftName"))).put("DayType", dayType));
            }
            return out;
        });

        // The active employees who report to the manager, with their punches of the day.
        s.on("GET", "ser_get_team_attendance", call -> {
            String manager = call.self().getString("EmployeeCode");
            LocalDate day = LocalDate.parse(call.param("date"), MDY);
            JSONArray all = s.data.getJSONArray("employees"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject e = all.getJSONObject(i);
                if (!e.getString("ManagerCode").equalsIgnoreCase(manager) || !e.getBoolean("IsActive")) continue;
                JSONObject punch = punch(s, e.getString("EmployeeCode"), day);
                out.put(new JSONObject().put("DisplayName2", HrServer.name(e)).put("ImagePath", e.getString("ImagePath"))
                        .put("InTime", at(punch, "In")).put("OutTime", at(punch, "Out")).put("InTime2", at(punch, "In2")).put("OutTime2", at(punch, "Out2"))
                        .put("InAddress", punch == null ? "" : punch.getString("InAddress")).put("OutAddress", punch == null ? "" : punch.getString("OutAddress"))
                        .put("InDeviceType", punch == null ? "" : "Mobile").put("OutDeviceType", punch == null ? "" : "Mobile"));
            }
            return out;
        });

        // The attendance menu asks for its objects' view rights (objectIds); the dashboard asks for
        // one object (objectId) and reads the mobile rights, as StartApi answers it.
        s.on("GET", "ser_get_mobile_role_rights", call -> {
            JSONObject user = call.user();
            if (!call.query.containsKey("objectIds")) return new JSONObject().put("ViewRight", s.data.getString("mobileRights"));
            JSONArray granted = s.data.getJSONObject("objectRights").optJSONArray(user.getString("EmployeeCode"));
            JSONArray out = new JSONArray();
            for (String id : call.param("objectIds").split(",")) {
                boolean right = false;
                for (int i = 0; granted != null && i < granted.length(); i++) right |= granted.getInt(i) == Integer.parseInt(id.trim());
                out.put(new JSONObject().put("ObjectId", Integer.parseInt(id.trim())).put("ViewRight", right));
            }
            return out;
        });

        s.on("GET", "ser_get_timesheet_request_categories", call -> {
            call.user();
            return s.data.getJSONArray("timesheetCategories");
        });

        s.on("GET", "ser_get_timesheet_request_items", call -> {
            String code = call.self().getString("EmployeeCode");
            LocalDate day = LocalDate.parse(call.param("date"), MDY);
            JSONArray out = new JSONArray();
            for (JSONObject item : entries(s, code, day)) {
                out.put(new JSONObject().put("Date", day.atStartOfDay().format(ISO)).put("ItemId", item.getInt("ItemId")).put("HeaderId", item.getInt("HeaderId"))
                        .put("CategoryId", item.getInt("CategoryId")).put("CategoryName", item.getString("CategoryName")).put("Description", item.getString("Description"))
                        .put("HoursSpent", item.getString("HoursSpent")).put("RequestStatus", item.getString("RequestStatus")));
            }
            return out;
        });

        // Adds an entry (ItemId 0) or changes one not yet submitted; the day's hours stay within 24:00.
        // (The string's name, sersave_..., is not a ser_* name: the path is given literally.)
        s.on("POST", "/Ontime/SaveTimesheetRequestItem", call -> {
            JSONObject body = call.json();
            String code = call.user().getString("EmployeeCode");
            LocalDate day = LocalDate.parse(body.getString("Date"), MDY);
            JSONObject category = null;
            JSONArray categories = s.data.getJSONArray("timesheetCategories");
            for (int i = 0; i < categories.length(); i++) {
                if (categories.getJSONObject(i).getInt("CategoryId") == body.optInt("CategoryId")) category = categories.getJSONObject(i);
            }
            if (category == null) throw new Refusal(400, "Please select a category.");
            int minutes = minutes(body.getString("HoursSpent"));
            if (minutes <= 0) throw new Refusal(400, "Please enter the hours spent.");
            JSONObject item = null;
            int dayTotal = minutes;
            for (JSONObject other : entries(s, code, day)) {
                if (other.getInt("ItemId") == body.getInt("ItemId")) item = other;
                else dayTotal += minutes(other.getString("HoursSpent"));
            }
            if (body.getInt("ItemId") != 0 && (item == null || item.getInt("HeaderId") > 0)) {
                throw new Refusal(400, "This entry was already submitted and can not be changed.");
            }
            if (dayTotal > 24 * 60) throw new Refusal(400, "The hours of a day can not exceed 24:00.");
            if (item == null) {
                item = new JSONObject().put("ItemId", ApprovalApi.next(s, "timesheetItemId")).put("EmployeeCode", code).put("Day", day.toString()).put("HeaderId", 0);
                s.data.getJSONArray("timesheetItems").put(item);
            }
            item.put("CategoryId", category.getInt("CategoryId")).put("CategoryName", category.getString("CategoryName"))
                    .put("Description", body.getString("Description")).put("HoursSpent", hhmm(minutes)).put("RequestStatus", "P");
            return new JSONObject().put("Success", true).put("Message", "The entry was saved.");
        });

        s.on("DELETE", "ser_delete_timesheet_request_items", call -> {
            String code = call.user().getString("EmployeeCode");
            JSONArray items = s.data.getJSONArray("timesheetItems");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getInt("ItemId") != Integer.parseInt(call.param("itemId")) || !item.getString("EmployeeCode").equals(code)) continue;
                if (item.getInt("HeaderId") > 0) throw new Refusal(400, "This entry was already submitted and can not be deleted.");
                items.remove(i);
                return new JSONObject().put("Success", true).put("Message", "The entry was deleted.");
            }
            throw new Refusal(400, "No such entry.");
        });

        // The day's new entries go to the requester's timesheet approver as one request.
        s.on("POST", "ser_submit_timesheet_request_items", call -> {
            JSONObject user = call.user();
            String code = user.getString("EmployeeCode");
            LocalDate day = LocalDate.parse(call.param("date"), MDY);
            JSONArray items = new JSONArray();
            int total = 0;
            for (JSONObject item : entries(s, code, day)) {
                if (item.getInt("HeaderId") > 0) continue;
                items.put(new JSONObject().put("ItemId", item.getInt("ItemId")).put("CategoryName", item.getString("CategoryName"))
                        .put("Description", item.getString("Description")).put("HoursSpent", item.getString("HoursSpent")));
                total += minutes(item.getString("HoursSpent"));
            }
            if (items.length() == 0) throw new Refusal(400, "There are no new entries to submit for this day.");
            JSONObject workflow = null;
            JSONArray workflows = s.data.getJSONArray("workflows");
            for (int i = 0; i < workflows.length() && workflow == null; i++) {
                JSONObject w = workflows.getJSONObject(i);
                JSONArray ids = w.getJSONArray("ObjectIds");
                for (int j = 0; w.getInt("ModuleId") == 2 && j < ids.length(); j++) if (ids.getInt(j) == TIMESHEET_OBJECT) workflow = w;
            }
            JSONArray approvers = workflow == null ? new JSONArray() : ApprovalApi.approvers(s, workflow, 1, user);
            if (approvers.length() == 0) throw new Refusal(400, "No approver is set for your timesheet.");
            String form = new JSONObject().put("EmployeeCode", code).put("Date", day.atStartOfDay().format(ISO)).put("Items", items)
                    .put("TotalHours", hhmm(total)).put("ModuleId", 2).put("ObjectId", TIMESHEET_OBJECT).toString();
            ApprovalApi.addRequest(s, code, 2, TIMESHEET_OBJECT, form, workflow.getInt("WorkflowId"),
                    ApprovalApi.code(s, approvers.getJSONObject(0).getInt("EmployeeCode")));
            return new JSONObject().put("Success", true).put("Message", "The timesheet was submitted for approval.");
        });

        // The recorded times of one day, which a time change starts from.
        s.on("GET", "ser_get_time_change_detail", call -> {
            String code = call.self().getString("EmployeeCode");
            return attendance(s, code, LocalDate.parse(call.param("date"), MDY));
        });

        // The month's days with worked overtime, each kept as a line that one request may claim.
        s.on("GET", "ser_post_ot_get_post_ot_request", call -> {
            String code = call.self().getString("EmployeeCode");
            LocalDate first = LocalDate.of(Integer.parseInt(call.param("year")), Integer.parseInt(call.param("month")), 1);
            JSONArray out = new JSONArray();
            for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
                JSONObject line = overtimeLine(s, code, d);
                if (line != null) out.put(line);
            }
            return out;
        });

        // The requested hours of the chosen lines, each at most the worked overtime.
        s.on("PUT", "ser_post_ot_get_post_ot_request", call -> {
            int number = ApprovalApi.number(call.user().getString("EmployeeCode"));
            JSONArray lines = call.jsonArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject sent = lines.getJSONObject(i);
                JSONObject line = line(s, sent.getInt("PostOverTimeId"));
                if (line == null || line.getInt("EmployeeCode") != number) throw new Refusal(400, "No such overtime line.");
                if (!line.getString("RequestStatus").isEmpty()) throw new Refusal(400, "The overtime of " + us(line.getString("Date")) + " was already requested.");
                for (int rate = 1; rate <= 4; rate++) {
                    if (minutes(sent.getString("OvertimeRate" + rate + "Requested")) > minutes(line.getString("OvertimeRate" + rate))) {
                        throw new Refusal(400, "The requested overtime of " + us(line.getString("Date")) + " exceeds the worked overtime.");
                    }
                }
            }
            for (int i = 0; i < lines.length(); i++) {
                JSONObject sent = lines.getJSONObject(i), line = line(s, sent.getInt("PostOverTimeId"));
                for (int rate = 1; rate <= 6; rate++) line.put("OvertimeRate" + rate + "Requested", sent.getString("OvertimeRate" + rate + "Requested"));
                line.put("Remarks", sent.optString("Remarks", ""));
            }
            return new JSONObject().put("Success", true).put("Message", "The overtime lines were saved.");
        });

        // Post overtime has its own validator path; the form travels Base64 in the FormData header.
        s.on("GET", "ser_post_ot_request_form_validator", call -> {
            JSONObject user = call.user();
            String header = call.header("FormData");
            if (header == null) throw new Refusal(400, "Missing FormData");
            List<String> problems = POST_OVERTIME.check(s, user, ApprovalApi.form(new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8)));
            JSONArray statuses = new JSONArray();
            for (String problem : problems) statuses.put(new JSONObject().put("Success", false).put("Message", problem));
            return new JSONObject().put("Success", problems.isEmpty()).put("ActionStatuses", statuses);
        });

        // The lines of a post-overtime request, for its requester or the approver it waits for.
        s.on("GET", "ser_post_ot_approver_get_list", call -> {
            JSONObject user = call.user(), request = ApprovalApi.request(s, Integer.parseInt(call.param("requestId")));
            if (!request.getString("EmployeeCode").equals(user.getString("EmployeeCode")) && !request.getString("ApproverCode").equals(user.getString("EmployeeCode"))) {
                throw new Refusal(403, "This is not your request.");
            }
            JSONArray lines = s.data.getJSONArray("postOvertime"), out = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i), row = new JSONObject();
                if (line.getInt("RequestId") != request.getInt("RequestId")) continue;
                for (String key : APPROVER_LINE_KEYS) row.put(key, line.get(key));
                for (int rate = 1; rate <= 6; rate++) {
                    for (String kind : new String[]{"", "Requested", "Approved"}) row.put("OvertimeRate" + rate + kind, line.getString("OvertimeRate" + rate + kind));
                }
                out.put(row);
            }
            return out;
        });

        // The approver's hours of each line of a post-overtime request, saved before the approval
        // itself: a line approved (C) takes them, each at most the requested hours.
        s.on("POST", "ser_post_ot_save_ot_items", call -> {
            JSONObject user = call.user();
            JSONArray sent = call.jsonArray();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.getJSONObject(i), request = awaiting(s, user, item.getInt("RequestId")), line = line(s, item.getInt("PostOverTimeId"));
                if (line == null || line.getInt("RequestId") != request.getInt("RequestId")) throw new Refusal(400, "No such overtime line in this request.");
                for (int rate = 1; rate <= 4 && item.getString("ApprovalStatus").equals("C"); rate++) {
                    if (minutes(item.getString("OvertimeRate" + rate + "Approved")) > minutes(line.getString("OvertimeRate" + rate + "Requested"))) {
                        throw new Refusal(400, "The approved overtime of " + us(line.getString("Date")) + " exceeds the requested overtime.");
                    }
                }
            }
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.getJSONObject(i), line = line(s, item.getInt("PostOverTimeId"));
                for (int rate = 1; rate <= 4 && item.getString("ApprovalStatus").equals("C"); rate++) {
                    line.put("OvertimeRate" + rate + "Approved", hhmm(minutes(item.getString("OvertimeRate" + rate + "Approved"))));
                }
            }
            return new JSONObject().put("Success", true).put("Message", "The overtime lines were saved.");
        });

        // Prior overtime: the approver's decision with the approved span, saved before the
        // approval itself; an approval keeps the span in the request's form.
        s.on("POST", "ser_post_ot_request_approve_or_reject", call -> {
            JSONObject body = call.json(), request = awaiting(s, call.user(), body.getInt("RequestId"));
            if (request.getInt("AutoId") != body.getInt("PriorOverTimeId")) throw new Refusal(400, "This request is not waiting for your approval.");
            if (body.getString("ApprovalStatus").equalsIgnoreCase("C")) {
                LocalDateTime from = time(body, "Date", "ApprovedFromTime"), to = time(body, "ToDate", "ApprovedToTime");
                if (from == null || to == null || !from.isBefore(to)) throw new Refusal(400, "The approved overtime must end after it starts.");
                JSONObject form = ApprovalApi.form(request.getString("RequestForm")).put("ApprovedFromTime", body.getString("ApprovedFromTime"))
                        .put("ApprovedToTime", body.getString("ApprovedToTime")).put("ApprovedHours", body.get("ApprovedHours").toString())
                        .put("ApprovedHourString", body.getString("ApprovedHourString"));
                request.put("RequestForm", form.toString());
            }
            return new JSONObject().put("Success", true).put("Message", "The overtime decision was saved.");
        });

        // The requester's requests of every kind in the queue: the kinds with their counts
        // (viewModules), or the requests of one kind, newest first.
        s.on("GET", "ser_request_status_get_workflows_request_list", call -> {
            String code = call.self().getString("EmployeeCode");
            LocalDate from = LocalDate.parse(call.param("fromDate"), MDY), to = LocalDate.parse(call.param("toDate"), MDY);
            int moduleId = Integer.parseInt(call.param("moduleId")), objectId = Integer.parseInt(call.param("objectId"));
            String status = call.param("status");
            List<JSONObject> mine = new ArrayList<>();
            JSONArray queue = ApprovalApi.queue(s);
            for (int i = queue.length() - 1; i >= 0; i--) {
                JSONObject r = queue.getJSONObject(i);
                LocalDate requested = LocalDateTime.parse(r.getString("RequestedDate"), ISO).toLocalDate();
                if (r.getString("EmployeeCode").equalsIgnoreCase(code) && !requested.isBefore(from) && !requested.isAfter(to)
                        && (moduleId == 0 || r.getInt("ModuleId") == moduleId) && (objectId == 0 || r.getInt("ObjectId") == objectId)
                        && (status.equals("A") || status.equalsIgnoreCase(state(r)))) {
                    mine.add(r);
                }
            }
            if ("true".equalsIgnoreCase(call.query.get("viewModules"))) {
                Map<Integer, JSONObject> kinds = new TreeMap<>();
                for (JSONObject r : mine) {
                    JSONObject kind = kinds.computeIfAbsent(r.getInt("ObjectId"), id -> new JSONObject());
                    kind.put("ObjectId", r.getInt("ObjectId")).put("ObjectName", r.getString("ObjectName")).put("RequestCount", kind.optInt("RequestCount") + 1);
                }
                return new JSONObject().put("ObjectDetailList", new JSONArray(kinds.values()));
            }
            JSONArray out = new JSONArray();
            for (JSONObject r : mine) {
                out.put(new JSONObject().put("ModuleId", r.getInt("ModuleId")).put("ObjectId", r.getInt("ObjectId")).put("ObjectName", r.getString("ObjectName"))
                        .put("RequestedDate", r.getString("RequestedDate")).put("RequestForm", r.getString("RequestForm")).put("RequestStatus", state(r)));
            }
            return new JSONObject().put("Requests", out);
        });

        ApprovalApi.type(2, 44, TIME_CHANGE);
        ApprovalApi.type(2, 45, PRIOR_OVERTIME);
        ApprovalApi.type(2, 46, POST_OVERTIME);
        ApprovalApi.type(2, TIMESHEET_OBJECT, TIMESHEET);
    }

    /** A time change: the new times in order, not for a future day, one pending per day; approved, it replaces the day's punches. */
    static final ApprovalApi.Hooks TIME_CHANGE = new ApprovalApi.Hooks() {
        @Override
        public List<String> check(HrServer s, JSONObject requester, JSONObject form) throws Exception {
            List<String> problems = new ArrayList<>();
            LocalDate day = LocalDateTime.parse(form.getString("Date"), ISO).toLocalDate();
            LocalDateTime in = time(form, "NewInDate", "NewInTime"), out = time(form, "NewOutDate", "NewOutTime");
            LocalDateTime in2 = time(form, "NewInDate2", "NewInTime2"), out2 = time(form, "NewOutDate2", "NewOutTime2");
            if (day.isAfter(LocalDate.now())) problems.add("A time change can not be requested for a future day.");
            if (in == null || out == null) problems.add("Please give the new in and out times.");
            else if (!in.isBefore(out)) problems.add("The out time must be after the in time.");
            else if ((in2 == null) != (out2 == null)) problems.add("Please give both the second in and out times.");
            else if (in2 != null && !(out.isBefore(in2) && in2.isBefore(out2))) problems.add("The second in and out times must follow the first, in order.");
            for (JSONObject r : requests(s, requester.getString("EmployeeCode"), 44)) {
                if (r.getString("RequestStatus").equals("P") && ApprovalApi.form(r.getString("RequestForm")).getString("Date").equals(form.getString("Date"))) {
                    problems.add("A time change for this day is already waiting for approval.");
                }
            }
            return problems;
        }

        @Override
        public void decided(HrServer s, JSONObject request, JSONObject form, String status) throws Exception {
            if (!status.equals("A")) return;
            LocalDate day = LocalDateTime.parse(form.getString("Date"), ISO).toLocalDate();
            JSONObject punch = punch(s, request.getString("EmployeeCode"), day);
            if (punch == null) {
                punch = new JSONObject().put("EmployeeCode", request.getString("EmployeeCode")).put("Date", day.toString())
                        .put("InAddress", "").put("OutAddress", "").put("Remarks", "");
                s.data.getJSONObject("attendance").getJSONArray("punches").put(punch);
            }
            LocalDateTime in2 = time(form, "NewInDate2", "NewInTime2"), out2 = time(form, "NewOutDate2", "NewOutTime2");
            punch.put("In", time(form, "NewInDate", "NewInTime").format(ISO)).put("Out", time(form, "NewOutDate", "NewOutTime").format(ISO))
                    .put("In2", in2 == null ? "" : in2.format(ISO)).put("Out2", out2 == null ? "" : out2.format(ISO)).put("Remarks", "Time changed");
        }
    };

    /** Prior overtime: it ends after it starts and overlaps no other pending or approved overtime of the requester. */
    static final ApprovalApi.Hooks PRIOR_OVERTIME = new ApprovalApi.Hooks() {
        @Override
        public List<String> check(HrServer s, JSONObject requester, JSONObject form) throws Exception {
            List<String> problems = new ArrayList<>();
            LocalDateTime from = time(form, "Date", "OverTimeFrom"), to = time(form, "ToDate", "OverTimeTo");
            if (from == null || to == null || !from.isBefore(to)) {
                problems.add("The overtime must end after it starts.");
                return problems;
            }
            for (JSONObject r : requests(s, requester.getString("EmployeeCode"), 45)) {
                JSONObject other = ApprovalApi.form(r.getString("RequestForm"));
                if ((r.getString("RequestStatus").equals("P") || r.getString("RequestStatus").equals("A"))
                        && from.isBefore(time(other, "ToDate", "OverTimeTo")) && time(other, "Date", "OverTimeFrom").isBefore(to)) {
                    problems.add("Another overtime request already covers this time.");
                    break;
                }
            }
            return problems;
        }
    };

    /** Post overtime: the requested days' lines are the requester's and still free; queued they are pending, decided they take the outcome. */
    static final ApprovalApi.Hooks POST_OVERTIME = new ApprovalApi.Hooks() {
        @Override
        public List<String> check(HrServer s, JSONObject requester, JSONObject form) throws Exception {
            List<String> problems = new ArrayList<>();
            List<JSONObject> lines = requestedLines(s, requester.getString("EmployeeCode"), form);
            if (lines.isEmpty()) problems.add("Please select the overtime to request.");
            for (JSONObject line : lines) {
                if (!line.getString("RequestStatus").isEmpty()) problems.add("The overtime of " + us(line.getString("Date")) + " was already requested.");
            }
            return problems;
        }

        @Override
        public void submitted(HrServer s, JSONObject request, JSONObject form) throws Exception {
            for (JSONObject line : requestedLines(s, request.getString("EmployeeCode"), form)) {
                line.put("RequestStatus", "P").put("RequestId", request.getInt("RequestId"));
            }
        }

        @Override
        public void decided(HrServer s, JSONObject request, JSONObject form, String status) throws Exception {
            for (JSONObject line : requestedLines(s, request.getString("EmployeeCode"), form)) {
                if (line.optInt("RequestId") != request.getInt("RequestId")) continue;
                if (status.equals("A")) {
                    for (int rate = 1; rate <= 6; rate++) {
                        if (minutes(line.getString("OvertimeRate" + rate + "Approved")) == 0) {
                            line.put("OvertimeRate" + rate + "Approved", line.getString("OvertimeRate" + rate + "Requested"));
                        }
                    }
                }
                line.put("RequestStatus", status.equals("A") ? "C" : status.equals("R") ? "R" : "").put("RequestId", status.equals("W") ? 0 : request.getInt("RequestId"));
            }
        }
    };

    /** A submitted timesheet day: its entries take the request's outcome; withdrawn, they can be changed again. */
    static final ApprovalApi.Hooks TIMESHEET = new ApprovalApi.Hooks() {
        @Override
        public void submitted(HrServer s, JSONObject request, JSONObject form) throws Exception {
            JSONArray sent = form.getJSONArray("Items");
            for (int i = 0; i < sent.length(); i++) item(s, sent.getJSONObject(i).getInt("ItemId")).put("HeaderId", request.getInt("RequestId"));
        }

        @Override
        public void decided(HrServer s, JSONObject request, JSONObject form, String status) throws Exception {
            JSONArray sent = form.getJSONArray("Items");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = item(s, sent.getJSONObject(i).getInt("ItemId"));
                if (status.equals("W")) item.put("HeaderId", 0).put("RequestStatus", "P");
                else item.put("RequestStatus", status.equals("A") ? "C" : "R");
            }
        }
    };

    /** The keys of a post-overtime line that the approver's review reads, beside its rates. */
    static final String[] APPROVER_LINE_KEYS = {"PostOverTimeId", "RequestId", "EmployeeCode", "Year", "Month", "Date", "InTime", "OutTime",
            "InTimeString", "OutTimeString", "Remarks", "Deleted", "Status", "CreatedBy", "CreatedDate", "UpdatedBy", "UpdatedDate", "DeletedBy",
            "DeletedDate", "DayTypeCode", "OutDate", "InTime2", "OutTime2", "OutDate2", "WorkHours", "TotalOvertime", "Present", "Late", "ShiftName"};

    /** A pending request that waits for the approver's decision. */
    static JSONObject awaiting(HrServer s, JSONObject approver, int requestId) throws JSONException {
        JSONObject request = ApprovalApi.request(s, requestId);
        if (!request.getString("RequestStatus").equals("P") || !request.getString("ApproverCode").equals(approver.getString("EmployeeCode"))) {
            throw new Refusal(400, "This request is not waiting for your approval.");
        }
        return request;
    }


    static JSONObject settings(HrServer s) throws JSONException {
        return s.data.getJSONObject("attendance");
    }

    static boolean workDay(HrServer s, LocalDate day) throws JSONException {
        JSONArray days = settings(s).getJSONArray("WorkDays");
        for (int i = 0; i < days.length(); i++) if (days.getInt(i) == day.getDayOfWeek().getValue()) return true;
        return false;
    }

    static JSONObject dayType(HrServer s, LocalDate day) throws JSONException {
        return settings(s).getJSONObject("DayTypes").getJSONObject(workDay(s, day) ? "work" : "off");
    }

    static JSONObject punch(HrServer s, String code, LocalDate day) throws JSONException {
        JSONArray punches = settings(s).getJSONArray("punches");
        for (int i = 0; i < punches.length(); i++) {
            JSONObject p = punches.getJSONObject(i);
            if (p.getString("EmployeeCode").equalsIgnoreCase(code) && p.getString("Date").equals(day.toString())) return p;
        }
        return null;
    }

    /** A punch time as the app reads it: the date-time, or NONE. */
    static String at(JSONObject punch, String key) {
        return punch == null || punch.optString(key).isEmpty() ? NONE : punch.optString(key);
    }

    /** One day's attendance: its punches, work hours, lateness against the shift and presence. */
    static JSONObject attendance(HrServer s, String code, LocalDate day) throws JSONException {
        JSONObject punch = punch(s, code, day), a = new JSONObject().put("Date", day.atStartOfDay().format(ISO));
        int worked = 0;
        for (String key : new String[]{"In", "Out", "In2", "Out2"}) {
            String at = at(punch, key), name = key.charAt(0) == 'I' ? "InTime" : "OutTime", pair = key.endsWith("2") ? "2" : "";
            a.put(name + pair, at).put(name + pair + "String", at.equals(NONE) ? "" : at.substring(11, 16));
        }
        for (String pair : new String[]{"", "2"}) {
            if (!at(punch, "In" + pair).equals(NONE) && !at(punch, "Out" + pair).equals(NONE)) {
                worked += (int) Duration.between(LocalDateTime.parse(at(punch, "In" + pair), ISO), LocalDateTime.parse(at(punch, "Out" + pair), ISO)).toMinutes();
            }
        }
        boolean expected = workDay(s, day), present = !at(punch, "In").equals(NONE);
        int late = 0;
        if (expected && present) {
            LocalDateTime start = day.atTime(LocalTime.parse(settings(s).getString("ShiftStart")));
            late = (int) Math.max(0, Duration.between(start, LocalDateTime.parse(at(punch, "In"), ISO)).toMinutes());
        }
        String remarks = punch != null && !punch.getString("Remarks").isEmpty() ? punch.getString("Remarks")
                : expected && !present && day.isBefore(LocalDate.now()) ? "Absent" : "";
        return a.put("Remarks", remarks).put("WorkHours", hhmm(worked)).put("Late", late).put("Expected", expected).put("Present", present);
    }

    /**
     * The day's overtime line of the employee, made the first time the day is listed: on a work
     * day the time worked after the shift's end (rate 1), on an off day all the time worked (rate
     * 2). Its in and out times are the times of day that the request list shows. Null when there
     * is none.
     */
    public static JSONObject overtimeLine(HrServer s, String code, LocalDate day) throws JSONException {
        int number = ApprovalApi.number(code);
        JSONArray lines = s.data.getJSONArray("postOvertime");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            if (line.getInt("EmployeeCode") == number && line.getString("Date").equals(day.atStartOfDay().format(ISO))) return line;
        }
        JSONObject punch = punch(s, code, day);
        if (punch == null) return null;
        boolean work = workDay(s, day);
        LocalDateTime shiftEnd = day.atTime(LocalTime.parse(settings(s).getString("ShiftEnd")));
        int overtime = 0;
        for (String pair : new String[]{"", "2"}) {
            if (at(punch, "In" + pair).equals(NONE) || at(punch, "Out" + pair).equals(NONE)) continue;
            LocalDateTime in = LocalDateTime.parse(at(punch, "In" + pair), ISO), out = LocalDateTime.parse(at(punch, "Out" + pair), ISO);
            if (work && in.isBefore(shiftEnd)) in = shiftEnd;
            overtime += (int) Math.max(0, Duration.between(in, out).toMinutes());
        }
        if (overtime == 0) return null;
        JSONObject a = attendance(s, code, day);
        JSONObject line = new JSONObject().put("PostOverTimeId", ApprovalApi.next(s, "postOverTimeId")).put("RequestId", 0).put("EmployeeCode", number)
                .put("Year", day.getYear()).put("Month", day.getMonthValue()).put("Date", a.getString("Date"))
                .put("InTime", a.getString("InTimeString")).put("OutTime", a.getString("OutTimeString"))
                .put("InTimeString", a.getString("InTimeString")).put("OutTimeString", a.getString("OutTimeString"))
                .put("InTime2", a.getString("InTime2String")).put("OutTime2", a.getString("OutTime2String"))
                .put("InTime2String", a.getString("InTime2String")).put("OutTime2String", a.getString("OutTime2String"))
                .put("OutDate", a.getString("OutTime").equals(NONE) ? NONE : a.getString("OutTime").substring(0, 10) + "T00:00:00")
                .put("OutDate2", a.getString("OutTime2").equals(NONE) ? NONE : a.getString("OutTime2").substring(0, 10) + "T00:00:00")
                .put("WorkHours", a.getString("WorkHours")).put("TotalOvertime", hhmm(overtime)).put("Present", a.getBoolean("Present"))
                .put("Late", (double) a.getInt("Late")).put("ShiftName", settings(s).getString("ShiftName"))
                .put("DayTypeCode", dayType(s, day).getInt("DayTypeCode"))
                .put("Remarks", "").put("RequestStatus", "").put("RequestedDates", "").put("Deleted", false).put("Status", true)
                .put("CreatedBy", 0).put("CreatedDate", LocalDateTime.now().withNano(0).format(ISO)).put("UpdatedBy", 0).put("UpdatedDate", NONE)
                .put("DeletedBy", 0).put("DeletedDate", NONE).put("ModuleId", 2).put("ObjectId", 46)
                .put("Lieu", false).put("LieuPayment", 0.0).put("DayOff", !work).put("DayOffPayment", 0.0);
        for (int rate = 1; rate <= 6; rate++) {
            line.put("OvertimeRate" + rate, hhmm(rate == (work ? 1 : 2) ? overtime : 0)).put("OvertimeRate" + rate + "Requested", "00:00")
                    .put("OvertimeRate" + rate + "Approved", "00:00");
        }
        lines.put(line);
        return line;
    }

    static JSONObject line(HrServer s, int postOverTimeId) throws JSONException {
        JSONArray lines = s.data.getJSONArray("postOvertime");
        for (int i = 0; i < lines.length(); i++) if (lines.getJSONObject(i).getInt("PostOverTimeId") == postOverTimeId) return lines.getJSONObject(i);
        return null;
    }

    /** The requester's lines of the form's RequestedDates (MM/dd/yyyy, comma-separated). */
    static List<JSONObject> requestedLines(HrServer s, String code, JSONObject form) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (String date : form.optString("RequestedDates").split(",")) {
            if (date.trim().isEmpty()) continue;
            JSONObject line = overtimeLine(s, code, LocalDate.parse(date.trim(), MDY));
            if (line != null) out.add(line);
        }
        return out;
    }

    /** The requester's queued requests of one kind (module 2). */
    static List<JSONObject> requests(HrServer s, String code, int objectId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray queue = ApprovalApi.queue(s);
        for (int i = 0; i < queue.length(); i++) {
            JSONObject r = queue.getJSONObject(i);
            if (r.getString("EmployeeCode").equalsIgnoreCase(code) && r.getInt("ModuleId") == 2 && r.getInt("ObjectId") == objectId) out.add(r);
        }
        return out;
    }

    /** A request's state as Request Status shows it: P pending, H part-approved, C approved, R rejected, D withdrawn. */
    static String state(JSONObject request) throws JSONException {
        switch (request.getString("RequestStatus")) {
            case "A": return "C";
            case "R": return "R";
            case "W": return "D";
            default: return request.getInt("LevelId") > 1 ? "H" : "P";
        }
    }

    static List<JSONObject> entries(HrServer s, String code, LocalDate day) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray items = s.data.getJSONArray("timesheetItems");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("EmployeeCode").equals(code) && item.getString("Day").equals(day.toString())) out.add(item);
        }
        return out;
    }

    static JSONObject item(HrServer s, int itemId) throws JSONException {
        JSONArray items = s.data.getJSONArray("timesheetItems");
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getInt("ItemId") == itemId) return items.getJSONObject(i);
        throw new Refusal(400, "No such entry.");
    }

    /** A form's date (ISO) and time ("HH:mm") joined, or null when either is missing or unreadable. */
    static LocalDateTime time(JSONObject form, String dateKey, String timeKey) {
        try {
            String date = form.optString(dateKey), time = form.optString(timeKey);
            if (date.length() < 10 || date.startsWith("1901") || time.isEmpty()) return null;
            return LocalDate.parse(date.substring(0, 10)).atTime(LocalTime.parse(time.length() == 4 ? "0" + time : time));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "H:M" or "HH:MM" as minutes; unreadable text counts as 0. */
    static int minutes(String hoursMinutes) {
        String[] parts = hoursMinutes.split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static String us(String iso) {
        return LocalDateTime.parse(iso, ISO).format(MDY);
    }
}
