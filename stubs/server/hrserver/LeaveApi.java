/*
 * Stand-in HR server: leave. Periods, types, reasons, covering persons, the day and hour counts,
 * the leave checks, balances, entries and their attachments (the documents store), the calendars,
 * team leave and who else is away; and the two request types that the approvals act on: a leave
 * request (2/20) stores a pending entry holding its days, and a leave cancel request (2/22) frees
 * the chosen half-days of an approved entry once approved.
 */
package hrserver;

import static hrserver.HrServer.ISO;
import static hrserver.HrServer.MDY;

import hrserver.HrServer.Call;
import hrserver.HrServer.Refusal;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LeaveApi {
    static final LocalTime MEAL_FROM = LocalTime.of(12, 0), MEAL_TO = LocalTime.of(13, 0);

    private LeaveApi() {
    }

    /** One half-day of leave: a date and its first or second half. */
    record Half(LocalDate date, boolean first) {
    }

    static void register(HrServer s) {
        s.on("GET", "ser_get_all_leave_periods", call -> {
            call.user();
            return new JSONObject().put("LeaveYear", String.valueOf(LocalDate.now().getYear()));
        });
        s.on("GET", "ser_get_all_leave_types", call -> {
            JSONObject user = call.user();
            JSONArray out = new JSONArray();
            for (JSONObject type : types(s)) {
                if (type.getBoolean("Unlimited") || allocated(s, user, type) > 0) {
                    out.put(new JSONObject().put("LeaveTypeCode", type.getInt("LeaveTypeCode")).put("LeaveTypeName", type.getString("LeaveTypeName"))
                            .put("SystemLeaveTypeCode", type.getString("SystemLeaveTypeCode")));
                }
            }
            return out;
        });
        s.on("GET", "ser_get_leave_reason", call -> {
            call.user();
            JSONArray all = s.data.getJSONArray("leaveReasons"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject reason = all.getJSONObject(i);
                if (String.valueOf(reason.getInt("LeaveTypeCode")).equals(call.param("leaveTypeCode"))) {
                    out.put(new JSONObject().put("LeaveReasonCode", reason.getInt("LeaveReasonCode")).put("LeaveReasonName", reason.getString("LeaveReasonName")));
                }
            }
            return out;
        });
        s.on("GET", "ser_get_covering", call -> {
            JSONObject user = call.user();
            String text = call.query.getOrDefault("searchText", "").toLowerCase();
            JSONArray out = new JSONArray();
            for (JSONObject e : staff(s)) {
                String code = e.getString("EmployeeCode");
                if (code.equals(user.getString("EmployeeCode"))) continue;
                if (HrServer.name(e).toLowerCase().contains(text) || code.toLowerCase().contains(text)) {
                    out.put(new JSONObject().put("EmployeeCode", ApprovalApi.number(code)).put("DisplayName", HrServer.name(e)));
                }
            }
            return out;
        });
        s.on("GET", "ser_get_leave_hours_calculation", call -> {
            call.user();
            LocalDateTime from = LocalDate.parse(call.param("fromDate"), MDY).atTime(LocalTime.parse(call.param("fromTime")));
            LocalDateTime to = LocalDate.parse(call.param("toDate"), MDY).atTime(LocalTime.parse(call.param("toTime")));
            long minutes = Math.max(0, java.time.Duration.between(from, to).toMinutes());
            LocalDateTime mealFrom = from.toLocalDate().atTime(MEAL_FROM), mealTo = from.toLocalDate().atTime(MEAL_TO);
            long meal = Math.max(0, java.time.Duration.between(from.isAfter(mealFrom) ? from : mealFrom, to.isBefore(mealTo) ? to : mealTo).toMinutes());
            minutes -= meal;
            return new JSONObject().put("MealBreak", MEAL_FROM + " - " + MEAL_TO).put("NoOfHours", minutes / 60.0)
                    .put("HourString", String.format("%02d:%02d", minutes / 60, minutes % 60)).put("IgnoreMealBreak", true)
                    .put("ConflictWithMealBreak", meal > 0);
        });

        // One path, four uses: the day count of a period, an employee's entries by status, and
        // (DELETE) the removal of an entry's attachment.
        s.on("GET", "ser_ontime_leave_entries", call -> {
            JSONObject user = call.user();
            if (call.query.containsKey("startDate")) {
                LocalDate start = LocalDate.parse(call.param("startDate"), MDY), end = LocalDate.parse(call.param("endDate"), MDY);
                List<String> days = new ArrayList<>();
                double count = 0;
                for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                    if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
                    String session = d.equals(start) && bool(call, "startingHalfDay") ? (bool(call, "startingSecondHalf") ? "sh" : "fh")
                            : !d.equals(start) && d.equals(end) && bool(call, "endingHalfDay") ? "fh" : "full";
                    days.add("\"" + d.format(MDY) + "-" + session + "\"");
                    count += session.equals("full") ? 1 : 0.5;
                }
                return new JSONObject().put("NoOfDays", String.valueOf(count).replaceAll("\\.0$", "")).put("LeaveDayList", "[" + String.join(",", days) + "]")
                        .put("IsStartDayMidnight", false);
            }
            String status = call.param("status").toUpperCase();
            String type = call.query.getOrDefault("leaveTypeCode", "0");
            JSONArray out = new JSONArray();
            for (JSONObject entry : entries(s, user.getString("EmployeeCode"))) {
                if (entry.getString("Status").equals(status) && String.valueOf(entry.getInt("LeaveYear")).equals(call.param("leaveYear"))
                        && (type.equals("0") || type.equalsIgnoreCase("all") || String.valueOf(entry.getInt("LeaveTypeCode")).equals(type))) {
                    out.put(row(s, entry));
                }
            }
            return out;
        });
        s.on("DELETE", "ser_ontime_leave_entries", call -> {
            JSONObject entry = entry(s, call.user(), Integer.parseInt(call.param("LeaveEntryCode")));
            JSONArray documents = documentsOf(entry), kept = new JSONArray();
            for (int i = 0; i < documents.length(); i++) {
                if (!documents.getJSONObject(i).getString("DocumentId").equals(call.param("DocumentId"))) kept.put(documents.getJSONObject(i));
            }
            if (kept.length() == documents.length()) throw new Refusal(400, "No such attachment.");
            entry.put("AttachedDocument", kept.length() == 0 ? "" : kept.toString());
            return new JSONObject().put("Success", true).put("Message", "The attachment was deleted.");
        });

        // PUT with a leave form: the attachment rule of its type; PUT with an entry and a document
        // list: the entry's attachments; GET: whether the covering person is free on those days.
        s.on("PUT", "ser_ontime_leave_attachments", call -> {
            JSONObject user = call.user();
            if (call.query.containsKey("LeaveEntryCode")) {
                JSONObject entry = entry(s, user, Integer.parseInt(call.param("LeaveEntryCode")));
                JSONArray documents = new JSONArray(call.param("AttachedDocument"));
                for (int i = 0; i < documents.length(); i++) document(s, documents.getJSONObject(i).getString("DocumentId"));
                entry.put("AttachedDocument", documents.length() == 0 ? "" : documents.toString());
                return new JSONObject().put("Success", true).put("Message", "The attachments were saved.");
            }
            JSONObject form = call.json();
            JSONObject type = type(s, form.getInt("LeaveTypeCode"));
            int after = type.getInt("AttachmentAfterDays");
            if (after >= 0 && form.getDouble("NoOfDays") > after && form.optString("AttachedDocument", "").trim().isEmpty()) {
                throw new Refusal(400, "Please attach a medical certificate for " + type.getString("LeaveTypeName") + " leave of more than " + after + " days.");
            }
            return new JSONObject().put("Success", true);
        });
        s.on("GET", "ser_ontime_leave_attachments", call -> {
            call.user();
            String covering = ApprovalApi.code(s, Integer.parseInt(call.query.getOrDefault("coveringPersonCode", "0")));
            if (!covering.isEmpty()) {
                LocalDate start = LocalDate.parse(call.param("startDate"), MDY), end = LocalDate.parse(call.param("endDate"), MDY);
                for (JSONObject entry : entries(s, covering)) {
                    if (!taken(entry)) continue;
                    for (Half h : halves(entry)) {
                        if (!h.date().isBefore(start) && !h.date().isAfter(end)) {
                            throw new Refusal(400, HrServer.name(s.employee(covering)) + " is on leave on " + h.date().format(MDY) + ".");
                        }
                    }
                }
            }
            return new JSONObject().put("Success", true);
        });
        s.on("POST", "ser_save_leave_requests", call -> {
            List<String> problems = problems(s, call.user(), call.json());
            if (!problems.isEmpty()) throw new Refusal(400, problems.get(0));
            return new JSONObject().put("Success", true).put("Message", "The leave can be applied for.");
        });

        s.on("GET", "ser_save_leave_alocations", call -> {
            JSONObject user = call.user();
            int year = Integer.parseInt(call.param("leaveYear"));
            JSONArray out = new JSONArray();
            for (JSONObject type : types(s)) {
                double[] usedPending = usedPending(s, user.getString("EmployeeCode"), type.getInt("LeaveTypeCode"), year);
                out.put(new JSONObject()
                        .put("LeaveAllocation", new JSONObject().put("Allocated", allocated(s, user, type)).put("Used", usedPending[0]).put("Pending", usedPending[1]))
                        .put("LeaveType", new JSONObject().put("LeaveTypeCode", type.getInt("LeaveTypeCode")).put("LeaveTypeName", type.getString("LeaveTypeName"))
                                .put("SystemLeaveTypeCode", type.getString("SystemLeaveTypeCode")).put("Unlimited", type.getBoolean("Unlimited"))));
            }
            return out;
        });

        // The half-days of an approved entry that can still be cancelled.
        s.on("GET", "ser_cancel_leave_get_calendar", call -> {
            JSONObject entry = entry(s, call.user(), Integer.parseInt(call.param("leaveEntryCode")));
            JSONArray out = new JSONArray();
            if (!entry.getString("Status").equals("C")) return out;
            JSONArray details = entry.getJSONArray("Details");
            for (int i = 0; i < details.length(); i++) {
                JSONObject d = details.getJSONObject(i);
                if (d.getString("Status").equals("A") && d.getInt("CancelRequestId") == 0) {
                    out.put(new JSONObject().put("LeaveDetailId", d.getInt("LeaveDetailId")).put("LeaveDate", d.getString("LeaveDate"))
                            .put("FirstHalf", d.getBoolean("FirstHalf")));
                }
            }
            return out;
        });

        s.on("POST", "ser_document_attachment", call -> {
            JSONObject user = call.user();
            JSONObject body = call.json();
            byte[] content = Base64.getMimeDecoder().decode(body.optString("FileContent", ""));
            if (content.length == 0) throw new Refusal(400, "The file is empty.");
            if (content.length > 5 * 1024 * 1024) throw new Refusal(400, "The file is larger than 5 MB.");
            int id = ApprovalApi.next(s, "documentId");
            s.data.getJSONArray("documents").put(new JSONObject().put("DocumentId", id).put("EmployeeCode", user.getString("EmployeeCode"))
                    .put("FileName", body.getString("FileName")).put("ContentType", body.optString("ContentType"))
                    .put("FileSource", body.optString("FileSource")).put("FileContent", Base64.getEncoder().encodeToString(content)));
            return new JSONObject().put("Success", true).put("Result", String.valueOf(id)).put("Message", "The file was uploaded.");
        });
        s.on("GET", "set_get_attachment", call -> {
            call.user();
            JSONObject document = document(s, call.param("documentCode"));
            return new JSONObject().put("FileName", document.getString("FileName")).put("FileContent", document.getString("FileContent"))
                    .put("ContentType", document.getString("ContentType"));
        });

        s.on("GET", "ser_leave_org_levels", call -> new JSONArray().put(new JSONObject()
                .put("RefOrgLevelId", call.user().getString("DepartmentName")).put("OrgLevelName", "Department")));
        // My leave, or the leave of everyone in an org level (a department), day by day in a month.
        s.on("GET", "ser_get_calendar", call -> {
            JSONObject user = call.user();
            boolean mine = Boolean.parseBoolean(call.param("viewMyLeave"));
            int year = Integer.parseInt(call.param("leaveYear")), month = Integer.parseInt(call.param("leaveMonth"));
            JSONArray out = new JSONArray();
            for (JSONObject e : staff(s)) {
                if (mine ? !e.getString("EmployeeCode").equals(user.getString("EmployeeCode")) : !e.getString("DepartmentName").equals(call.param("orgLevels"))) {
                    continue;
                }
                for (JSONObject entry : entries(s, e.getString("EmployeeCode"))) {
                    if (!taken(entry)) continue;
                    for (LocalDate day : days(entry)) {
                        if (day.getYear() != year || day.getMonthValue() != month) continue;
                        out.put(new JSONObject().put("EmployeeCode", e.getString("EmployeeCode")).put("DisplayName2", HrServer.name(e))
                                .put("ImagePath", e.getString("ImagePath")).put("LeaveTypeCode", String.valueOf(entry.getInt("LeaveTypeCode")))
                                .put("LeaveDetailLeaveDate", day.atStartOfDay().format(ISO)).put("LeaveEntryNoOfDays", entry.getDouble("NoOfDays"))
                                .put("LeaveEntryStartDate", entry.getString("StartDate")).put("LeaveEntryEndDate", entry.getString("EndDate"))
                                .put("LeaveEntryStartDateSession", entry.getString("StartDateSession")).put("LeaveEntryIsHourly", entry.getBoolean("IsHourly"))
                                .put("LeaveEntryFromTime", entry.getString("FromTime")).put("LeaveEntryToTime", entry.getString("ToTime"))
                                .put("LeaveEntryHourString", entry.getString("HourString")).put("LeaveEntryHourlyFromDate", entry.getString("HourlyFromDate"))
                                .put("LeaveEntryHourlyToDate", entry.getString("HourlyToDate")));
                    }
                }
            }
            return out;
        });
        // My team's (direct reports') leave in a month, one row a day away.
        s.on("GET", "ser_get_team_leave", call -> {
            JSONObject user = call.user();
            int year = Integer.parseInt(call.param("year")), month = Integer.parseInt(call.param("month"));
            JSONArray out = new JSONArray();
            for (JSONObject e : TeamApi.team(s, user)) {
                for (JSONObject entry : entries(s, e.getString("EmployeeCode"))) {
                    if (!taken(entry)) continue;
                    for (LocalDate day : days(entry)) {
                        if (day.getYear() != year || day.getMonthValue() != month) continue;
                        double value = entry.getBoolean("IsHourly") ? entry.getDouble("NoOfDays") : dayValue(entry, day);
                        out.put(new JSONObject().put("DispalyName2", HrServer.name(e)).put("StartDate", day.format(MDY)).put("EndDate", day.format(MDY))
                                .put("NoOfDays", value).put("ImagePath", e.getString("ImagePath")).put("Remark", entry.getString("Remarks"))
                                .put("IsHourly", entry.getBoolean("IsHourly")));
                    }
                }
            }
            return out;
        });
        // Who else of the requester's team is away during a requested leave.
        s.on("GET", "ser_get_who_is_on_leave", call -> {
            call.user();
            JSONObject request = ApprovalApi.request(s, Integer.parseInt(call.param("requestId")));
            JSONObject requester = s.employee(request.getString("EmployeeCode"));
            Set<LocalDate> asked = new LinkedHashSet<>();
            for (Half h : halves(ApprovalApi.form(request.getString("RequestForm")))) asked.add(h.date());
            JSONArray out = new JSONArray();
            for (JSONObject e : staff(s)) {
                String code = e.getString("EmployeeCode");
                if (code.equals(requester.getString("EmployeeCode")) || !e.getString("ManagerCode").equals(requester.getString("ManagerCode"))) continue;
                for (JSONObject entry : entries(s, code)) {
                    if (!taken(entry) || days(entry).stream().noneMatch(asked::contains)) continue;
                    out.put(new JSONObject().put("Employee", new JSONObject().put("EmployeeCode", code).put("DisplayName2", HrServer.name(e))
                                    .put("ImagePath", e.getString("ImagePath")))
                            .put("NoOfDays", entry.getDouble("NoOfDays")).put("StartDate", entry.getString("StartDate"))
                            .put("EndDate", entry.getString("EndDate")).put("LeaveTypeCode", String.valueOf(entry.getInt("LeaveTypeCode"))));
                }
            }
            return out;
        });

        ApprovalApi.type(2, 20, new ApprovalApi.Hooks() {
            @Override
            public List<String> check(HrServer s, JSONObject requester, JSONObject form) throws Exception {
                return problems(s, requester, form);
            }

            @Override
            public void submitted(HrServer s, JSONObject request, JSONObject form) throws Exception {
                apply(s, request.getString("EmployeeCode"), request.getInt("RequestId"), form);
            }

            @Override
            public void decided(HrServer s, JSONObject request, JSONObject form, String status) throws Exception {
                for (JSONObject entry : entries(s, request.getString("EmployeeCode"))) {
                    if (entry.getInt("RequestId") == request.getInt("RequestId")) entry.put("Status", status.equals("A") ? "C" : status);
                }
            }
        });
        ApprovalApi.type(2, 22, new ApprovalApi.Hooks() {
            @Override
            public List<String> check(HrServer s, JSONObject requester, JSONObject form) throws Exception {
                List<String> problems = new ArrayList<>();
                JSONObject entry = entry(s, requester, form.getInt("RefLeaveEntryCode"));
                if (form.optString("Remarks").trim().isEmpty()) problems.add("Please enter a comment.");
                List<JSONObject> chosen = cancelled(entry, form);
                if (!entry.getString("Status").equals("C")) problems.add("Only approved leave can be cancelled.");
                else if (chosen.isEmpty()) problems.add("Please select the half days to cancel.");
                for (JSONObject d : chosen) {
                    String day = LocalDate.parse(d.getString("LeaveDate"), ISO).format(MDY);
                    String problem = !d.getString("Status").equals("A") ? "The leave on " + day + " is already cancelled."
                            : d.getInt("CancelRequestId") != 0 ? "The leave on " + day + " is already waiting to be cancelled." : null;
                    if (problem != null && !problems.contains(problem)) problems.add(problem);
                }
                return problems;
            }

            @Override
            public void submitted(HrServer s, JSONObject request, JSONObject form) throws Exception {
                JSONObject entry = entry(s, s.employee(request.getString("EmployeeCode")), form.getInt("RefLeaveEntryCode"));
                for (JSONObject d : cancelled(entry, form)) d.put("CancelRequestId", request.getInt("RequestId"));
            }

            @Override
            public void decided(HrServer s, JSONObject request, JSONObject form, String status) throws Exception {
                JSONObject entry = entry(s, s.employee(request.getString("EmployeeCode")), form.getInt("RefLeaveEntryCode"));
                for (JSONObject d : cancelled(entry, form)) {
                    d.put("CancelRequestId", 0);
                    if (status.equals("A")) d.put("Status", "X");
                }
                if (status.equals("A") && !entry.getBoolean("IsHourly")) {
                    entry.put("NoOfDays", halves(entry).size() * 0.5);
                    if (halves(entry).isEmpty()) entry.put("Status", "X");
                }
            }
        });
    }

    /** Stores a pending leave entry of the employee from an applied leave form, holding its days. */
    public static JSONObject apply(HrServer s, String employeeCode, int requestId, JSONObject form) throws Exception {
        JSONObject type = type(s, form.getInt("LeaveTypeCode"));
        boolean hourly = form.optBoolean("IsHourly");
        List<Half> halves = halves(form);
        JSONArray details = new JSONArray();
        for (Half h : halves) {
            details.put(new JSONObject().put("LeaveDetailId", ApprovalApi.next(s, "leaveDetailId")).put("LeaveDate", h.date().atStartOfDay().format(ISO))
                    .put("FirstHalf", h.first()).put("Status", "A").put("CancelRequestId", 0));
        }
        String covering = ApprovalApi.code(s, form.optInt("CoveringPersonCode", 0));
        JSONObject entry = new JSONObject().put("LeaveEntryCode", ApprovalApi.next(s, "leaveEntryCode")).put("RequestId", requestId)
                .put("EmployeeCode", employeeCode).put("LeaveYear", form.getInt("LeaveYear")).put("LeaveTypeCode", type.getInt("LeaveTypeCode"))
                .put("LeaveReasonCode", form.optInt("LeaveReasonCode", 0)).put("LeaveReasonName", form.optString("LeaveReasonName", ""))
                .put("StartDate", halves.get(0).date().atStartOfDay().format(ISO)).put("EndDate", halves.get(halves.size() - 1).date().atStartOfDay().format(ISO))
                .put("StartDateSession", form.optString("StartDateSession", "full")).put("EndDateSession", form.optString("EndDateSession", "full"))
                .put("NoOfDays", days(hourly, form.optDouble("NoOfHours", 0), halves)).put("Remarks", form.optString("Remarks", ""))
                .put("CoveringPersonCode", form.optInt("CoveringPersonCode", 0))
                .put("CoveringPersonName", covering.isEmpty() ? "" : HrServer.name(s.employee(covering)))
                .put("AttachedDocument", form.optString("AttachedDocument", "")).put("IsHourly", hourly)
                .put("IsHourlyMidnight", form.optBoolean("IsHourlyMidnight")).put("FromTime", form.optString("FromTime", "00:00"))
                .put("ToTime", form.optString("ToTime", "00:00")).put("HourString", form.optString("HourString", "00:00"))
                .put("NoOfHours", form.optDouble("NoOfHours", 0)).put("HourlyFromDate", halves.get(0).date().atStartOfDay().format(ISO))
                .put("HourlyToDate", halves.get(halves.size() - 1).date().atStartOfDay().format(ISO)).put("Status", "P").put("Details", details);
        s.data.getJSONArray("leaveEntries").put(entry);
        return entry;
    }

    /** What stops a leave form: no days, an unknown type, days already taken, too few days left. */
    static List<String> problems(HrServer s, JSONObject employee, JSONObject form) throws Exception {
        List<String> problems = new ArrayList<>();
        JSONObject type = type(s, form.getInt("LeaveTypeCode"));
        boolean hourly = form.optBoolean("IsHourly");
        List<Half> halves = halves(form);
        double days = days(hourly, form.optDouble("NoOfHours", 0), halves);
        if (days <= 0) {
            problems.add(hourly ? "The number of hours must be above zero." : "The number of days must be above zero.");
            return problems;
        }
        String code = employee.getString("EmployeeCode");
        for (JSONObject entry : entries(s, code)) {
            if (!taken(entry)) continue;
            for (Half h : halves(entry)) {
                if (halves.contains(h) || (hourly && halves.get(0).date().equals(h.date()))) {
                    problems.add("You have already applied for leave on " + h.date().format(MDY) + ".");
                    return problems;
                }
            }
        }
        if (!type.getBoolean("Unlimited")) {
            double[] usedPending = usedPending(s, code, type.getInt("LeaveTypeCode"), form.getInt("LeaveYear"));
            double left = allocated(s, employee, type) - usedPending[0] - usedPending[1];
            if (days > left) problems.add("Not enough " + type.getString("LeaveTypeName") + " leave: " + left + " days left.");
        }
        return problems;
    }

    /** The half-days that a form's LeaveDayList (["MM/dd/yyyy-full,MM/dd/yyyy-fh,..."]) asks for, or an entry's active ones. */
    static List<Half> halves(JSONObject formOrEntry) throws JSONException {
        List<Half> out = new ArrayList<>();
        if (formOrEntry.has("Details")) {
            JSONArray details = formOrEntry.getJSONArray("Details");
            for (int i = 0; i < details.length(); i++) {
                JSONObject d = details.getJSONObject(i);
                if (d.getString("Status").equals("A")) out.add(new Half(LocalDate.parse(d.getString("LeaveDate"), ISO), d.getBoolean("FirstHalf")));
            }
            return out;
        }
        JSONArray list = formOrEntry.optJSONArray("LeaveDayList");
        String joined = list == null || list.length() == 0 ? "" : list.getString(0);
        for (String item : joined.split(",")) {
            item = item.replace("\"", "").trim();
            int dash = item.lastIndexOf('-');
            if (dash < 0) continue;
            LocalDate date = LocalDate.parse(item.substring(0, dash), MDY);
            String session = item.substring(dash + 1);
            if (formOrEntry.optBoolean("IsHourly")) {
                out.add(new Half(date, true));
                break;
            }
            if (!session.equals("sh")) out.add(new Half(date, true));
            if (!session.equals("fh")) out.add(new Half(date, false));
        }
        return out;
    }

    static double days(boolean hourly, double hours, List<Half> halves) {
        return hourly ? (halves.isEmpty() ? 0 : Math.round(hours / 8 * 100) / 100.0) : halves.size() * 0.5;
    }

    /** The distinct dates an entry still holds. */
    static List<LocalDate> days(JSONObject entry) throws JSONException {
        Set<LocalDate> out = new LinkedHashSet<>();
        for (Half h : halves(entry)) out.add(h.date());
        return new ArrayList<>(out);
    }

    static double dayValue(JSONObject entry, LocalDate day) throws JSONException {
        double value = 0;
        for (Half h : halves(entry)) if (h.date().equals(day)) value += 0.5;
        return value;
    }

    /** The details that a cancel form names ("MM/dd/yyyy|fh|<LeaveDetailId>,..."). */
    static List<JSONObject> cancelled(JSONObject entry, JSONObject form) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        JSONArray list = form.optJSONArray("LeaveDayList");
        for (int i = 0; list != null && i < list.length(); i++) {
            for (String item : list.getString(i).split(",")) {
                String[] parts = item.split("\\|");
                if (parts.length == 3) ids.add(Integer.parseInt(parts[2].trim()));
            }
        }
        List<JSONObject> out = new ArrayList<>();
        JSONArray details = entry.getJSONArray("Details");
        for (int i = 0; i < details.length(); i++) {
            if (ids.contains(details.getJSONObject(i).getInt("LeaveDetailId"))) out.add(details.getJSONObject(i));
        }
        return out;
    }

    /** Pending (P) and approved (C) entries take their days. */
    static boolean taken(JSONObject entry) throws JSONException {
        String status = entry.getString("Status");
        return status.equals("P") || status.equals("C");
    }

    /** Days used (approved) and pending of a type in a leave year. */
    static double[] usedPending(HrServer s, String code, int typeCode, int year) throws JSONException {
        double[] out = new double[2];
        for (JSONObject entry : entries(s, code)) {
            if (entry.getInt("LeaveTypeCode") != typeCode || entry.getInt("LeaveYear") != year) continue;
            if (entry.getString("Status").equals("C")) out[0] += entry.getDouble("NoOfDays");
            if (entry.getString("Status").equals("P")) out[1] += entry.getDouble("NoOfDays");
        }
        return out;
    }

    static double allocated(HrServer s, JSONObject employee, JSONObject type) throws JSONException {
        JSONObject mine = s.data.getJSONObject("leaveAllocations").optJSONObject(employee.getString("EmployeeCode"));
        return mine == null ? 0 : mine.optDouble(String.valueOf(type.getInt("LeaveTypeCode")), 0);
    }

    static List<JSONObject> types(HrServer s) throws JSONException {
        return HrServer.list(s.data.getJSONArray("leaveTypes"));
    }

    static JSONObject type(HrServer s, int code) throws JSONException {
        for (JSONObject type : types(s)) if (type.getInt("LeaveTypeCode") == code) return type;
        throw new Refusal(400, "No such leave type.");
    }

    /** The active employees. */
    static List<JSONObject> staff(HrServer s) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : HrServer.list(s.data.getJSONArray("employees"))) if (e.getBoolean("IsActive")) out.add(e);
        return out;
    }

    /** The leave entries of an employee. */
    public static List<JSONObject> entries(HrServer s, String code) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : HrServer.list(s.data.getJSONArray("leaveEntries"))) if (entry.getString("EmployeeCode").equals(code)) out.add(entry);
        return out;
    }

    static JSONObject entry(HrServer s, JSONObject employee, int entryCode) throws JSONException {
        for (JSONObject entry : entries(s, employee.getString("EmployeeCode"))) if (entry.getInt("LeaveEntryCode") == entryCode) return entry;
        throw new Refusal(400, "No such leave entry.");
    }

    static JSONObject document(HrServer s, String id) throws JSONException {
        for (JSONObject document : HrServer.list(s.data.getJSONArray("documents"))) if (String.valueOf(document.getInt("DocumentId")).equals(id)) return document;
        throw new Refusal(400, "No such document.");
    }

    static JSONArray documentsOf(JSONObject entry) throws JSONException {
        String text = entry.getString("AttachedDocument");
        return text.trim().isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    /** An entry as the lists read it. */
    static JSONObject row(HrServer s, JSONObject entry) throws JSONException {
        JSONObject type = type(s, entry.getInt("LeaveTypeCode"));
        LocalDate start = LocalDate.parse(entry.getString("StartDate"), ISO), end = LocalDate.parse(entry.getString("EndDate"), ISO);
        return new JSONObject().put("LeaveEntryCode", String.valueOf(entry.getInt("LeaveEntryCode"))).put("RequestId", String.valueOf(entry.getInt("RequestId")))
                .put("LeaveYear", String.valueOf(entry.getInt("LeaveYear"))).put("LeaveTypeCode", String.valueOf(entry.getInt("LeaveTypeCode")))
                .put("LeaveTypeName", type.getString("LeaveTypeName")).put("SystemLeaveTypeCode", type.getString("SystemLeaveTypeCode"))
                .put("LeaveReasonCode", String.valueOf(entry.getInt("LeaveReasonCode"))).put("LeaveReasonName", entry.getString("LeaveReasonName"))
                .put("StartDate", entry.getString("StartDate")).put("EndDate", entry.getString("EndDate"))
                .put("StartDateString", start.format(MDY)).put("EndDateString", end.format(MDY))
                .put("StartDateSession", entry.getString("StartDateSession")).put("EndDateSession", entry.getString("EndDateSession"))
                .put("NoOfDays", entry.getDouble("NoOfDays")).put("Remarks", entry.getString("Remarks"))
                .put("CoveringPersonCode", entry.getInt("CoveringPersonCode")).put("CoveringPersonName", entry.getString("CoveringPersonName"))
                .put("AttachedDocument", entry.getString("AttachedDocument")).put("IsHourly", entry.getBoolean("IsHourly"))
                .put("IsHourlyMidnight", entry.getBoolean("IsHourlyMidnight")).put("FromTime", entry.getString("FromTime"))
                .put("ToTime", entry.getString("ToTime")).put("HourString", entry.getString("HourString"))
                .put("HourlyFromDate", entry.getString("HourlyFromDate")).put("HourlyToDate", entry.getString("HourlyToDate"))
                .put("Status", entry.getString("Status"));
    }

    private static boolean bool(Call call, String name) {
        return Boolean.parseBoolean(call.query.getOrDefault(name, "false"));
    }
}
