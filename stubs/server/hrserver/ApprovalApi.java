/*
 * Stand-in HR server: the workflows and the request queue that every request type shares (leave,
 * cancel leave, time change, overtime, post overtime, claims, ...): workflows and their approvers,
 * the form validator, submitting to the queue, withdrawing, the approver's pending lists, and
 * approve or reject.
 *
 * Other areas plug their request types in with type(moduleId, objectId, hooks): the hooks check a
 * form, act when a request is queued, and act when it reaches its final state (approved, rejected,
 * withdrawn). addRequest(...) queues a request as the app's submit does; queue(s) holds them all.
 */
package hrserver;

import hrserver.HrServer.Refusal;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApprovalApi {
    /** What a request type does beside the shared queue; every method may refuse with a Refusal. */
    public interface Hooks {
        /** The problems of a form (empty when it is valid); the form validator and the submit report them. */
        default List<String> check(HrServer s, JSONObject requester, JSONObject form) throws Exception {
            return new ArrayList<>();
        }

        /** The request was queued (its RequestId set). */
        default void submitted(HrServer s, JSONObject request, JSONObject form) throws Exception {
        }

        /** The request reached its final state: "A" approved, "R" rejected, "W" withdrawn. */
        default void decided(HrServer s, JSONObject request, JSONObject form, String status) throws Exception {
        }
    }

    private static final Map<String, Hooks> TYPES = new HashMap<>();
    private static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("2/20", "Leave Request");
        NAMES.put("2/21", "Short Leave Request");
        NAMES.put("2/22", "Leave Cancel Request");
        NAMES.put("2/24", "Shift Change Request");
        NAMES.put("2/44", "Time Change Request");
        NAMES.put("2/45", "Overtime Request");
        NAMES.put("2/46", "Post Overtime Request");
        NAMES.put("2/47", "Timesheet Request");
        NAMES.put("4/106", "Transfer Request");
        NAMES.put("4/107", "Promotion Request");
        NAMES.put("14/192", "Reimbursement Request");
    }

    private ApprovalApi() {
    }

    /** Plugs a request type's hooks in (an area calls this from its register). */
    public static void type(int moduleId, int objectId, Hooks hooks) {
        TYPES.put(moduleId + "/" + objectId, hooks);
    }

    /** Every request ever queued, with its state (see addRequest for the fields). */
    public static JSONArray queue(HrServer s) throws JSONException {
        return s.data.getJSONArray("requestQueue");
    }

    public static JSONObject request(HrServer s, int requestId) throws JSONException {
        JSONArray all = queue(s);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("RequestId") == requestId) return all.getJSONObject(i);
        }
        throw new Refusal(400, "No request " + requestId);
    }

    /**
     * Queues a request of the requester for the workflow's first level and the chosen approver
     * (an employee code), after the type's checks; returns it. Fields: RequestId, ModuleId,
     * ObjectId, ObjectName, EmployeeCode, RequestForm (the form's JSON text), WorkflowId,
     * NoOfLevels, LevelId, ApproverCode, AutoId (this level's detail id), RequestStatus (P, A, R,
     * W), RequestedDate, Actions ([{LevelId, ApproverCode, Approval, Remarks, Date}]).
     */
    public static JSONObject addRequest(HrServer s, String requesterCode, int moduleId, int objectId, String requestForm,
                                        int workflowId, String approverCode) throws Exception {
        JSONObject requester = s.employee(requesterCode);
        JSONObject workflow = workflow(s, workflowId);
        if (workflow == null || workflow.getInt("ModuleId") != moduleId || !has(workflow.getJSONArray("ObjectIds"), objectId)) {
            throw new Refusal(400, "Please select a workflow.");
        }
        if (!contains(approvers(s, workflow, 1, requester), approverCode)) throw new Refusal(400, "Please select an approver.");
        JSONObject form = form(requestForm);
        Hooks hooks = hooks(moduleId, objectId);
        List<String> problems = hooks.check(s, requester, form);
        if (!problems.isEmpty()) throw new Refusal(400, problems.get(0));
        JSONObject request = new JSONObject().put("RequestId", next(s, "requestId")).put("ModuleId", moduleId).put("ObjectId", objectId)
                .put("ObjectName", name(moduleId, objectId)).put("EmployeeCode", requester.getString("EmployeeCode"))
                .put("RequestForm", requestForm).put("WorkflowId", workflowId).put("NoOfLevels", workflow.getJSONArray("Levels").length())
                .put("LevelId", 1).put("ApproverCode", s.employee(approverCode).getString("EmployeeCode")).put("AutoId", next(s, "requestDetailId"))
                .put("RequestStatus", "P").put("RequestedDate", now()).put("Actions", new JSONArray());
        hooks.submitted(s, request, form);
        queue(s).put(request);
        return request;
    }

    static void register(HrServer s) {
        s.counters.put("todo", code -> pending(s, code, 0, 0).size());

        // Workflows of a request type, or the approvers of one level of a workflow.
        s.on("GET", "ser_ot_request_get_workflows", call -> {
            JSONObject requester = s.employee(call.param("requesterCode"));
            JSONArray out = new JSONArray();
            if (call.query.containsKey("workflowId")) {
                JSONObject workflow = workflow(s, Integer.parseInt(call.param("workflowId")));
                if (workflow == null) throw new Refusal(400, "No such workflow.");
                int level = Integer.parseInt(call.param("levelId"));
                JSONObject spec = workflow.getJSONArray("Levels").getJSONObject(level - 1);
                return out.put(new JSONObject().put("LevelId", level).put("Approvers", approvers(s, workflow, level, requester))
                        .put("LevelType", spec.getString("LevelType")).put("NoOfLevels", workflow.getJSONArray("Levels").length())
                        .put("AuthType", spec.getInt("AuthType")));
            }
            int moduleId = Integer.parseInt(call.param("moduleId")), objectId = Integer.parseInt(call.param("objectId"));
            JSONArray all = s.data.getJSONArray("workflows");
            for (int i = 0; i < all.length(); i++) {
                JSONObject w = all.getJSONObject(i);
                if (w.getInt("ModuleId") == moduleId && has(w.getJSONArray("ObjectIds"), objectId)) {
                    out.put(new JSONObject().put("WorkflowId", w.getInt("WorkflowId")).put("WorkflowName", w.getString("WorkflowName")));
                }
            }
            return out;
        });

        // The form travels Base64 in the FormData header; the type's checks answer.
        s.on("GET", "ser_ot_request_form_validator", call -> {
            JSONObject user = call.user();
            String header = call.header("FormData");
            if (header == null) throw new Refusal(400, "Missing FormData");
            JSONObject form = form(new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8));
            List<String> problems = hooks(Integer.parseInt(call.param("moduleId")), Integer.parseInt(call.param("objectId"))).check(s, user, form);
            JSONArray statuses = new JSONArray();
            for (String problem : problems) statuses.put(new JSONObject().put("Success", false).put("Message", problem));
            return new JSONObject().put("Success", problems.isEmpty()).put("ActionStatuses", statuses);
        });

        // Submit: the request joins the queue for the chosen first-level approver.
        s.on("POST", "ser_ot_request_get_workflows_requestq", call -> {
            JSONObject body = call.json();
            JSONObject user = call.user();
            JSONObject request = addRequest(s, user.getString("EmployeeCode"), body.getInt("ModuleId"), body.getInt("ObjectId"),
                    body.getString("RequestForm"), body.optInt("WorkflowId", 0), code(s, body.optInt("ApproverCode", 0)));
            return new JSONObject().put("Success", true).put("Message", "Your request was submitted.").put("RequestId", request.getInt("RequestId"));
        });

        // Withdraw: the requester takes back a request that is still pending.
        s.on("PUT", "ser_ot_request_get_workflows_requestq", call -> {
            JSONObject user = call.user();
            JSONObject request = request(s, Integer.parseInt(call.param("requestId")));
            if (!request.getString("EmployeeCode").equals(user.getString("EmployeeCode"))) throw new Refusal(403, "This is not your request.");
            if (!request.getString("RequestStatus").equals("P")) {
                return new JSONObject().put("Success", false).put("Message", "This request is no longer pending.");
            }
            decide(s, request, "W");
            return new JSONObject().put("Success", true).put("Message", "Your request was withdrawn.");
        });

        // The approver's pending requests, counted by type.
        s.on("GET", "ser_get_pending_request_summary", call -> {
            String code = call.user().getString("EmployeeCode");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JSONObject request : pending(s, code, 0, 0)) {
                counts.merge(request.getInt("ModuleId") + "/" + request.getInt("ObjectId"), 1, Integer::sum);
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                String[] ids = e.getKey().split("/");
                int moduleId = Integer.parseInt(ids[0]), objectId = Integer.parseInt(ids[1]);
                out.put(new JSONObject().put("ModuleId", moduleId).put("ObjectId", objectId).put("ObjectName", name(moduleId, objectId))
                        .put("RequestCount", e.getValue()));
            }
            return out;
        });

        // The approver's pending requests of one type, a page at a time.
        s.on("GET", "ser_get_pending_request_list", call -> {
            JSONObject user = call.user();
            List<JSONObject> list = pending(s, user.getString("EmployeeCode"), Integer.parseInt(call.param("moduleId")),
                    Integer.parseInt(call.param("objectId")));
            int from = Integer.parseInt(call.query.getOrDefault("loadedList", "0"));
            int count = Integer.parseInt(call.query.getOrDefault("retCount", "20"));
            JSONArray out = new JSONArray();
            for (int i = from; i < list.size() && i < from + count; i++) {
                JSONObject request = list.get(i);
                JSONObject requester = s.employee(request.getString("EmployeeCode"));
                JSONObject workflow = workflow(s, request.getInt("WorkflowId"));
                int level = request.getInt("LevelId");
                out.put(new JSONObject()
                        .put("RequestDetails", new JSONObject().put("RequestId", request.getInt("RequestId")).put("AutoId", request.getInt("AutoId"))
                                .put("LevelId", level).put("RequestedDate", request.getString("RequestedDate"))
                                .put("RequestForm", request.getString("RequestForm")))
                        .put("RequesterDetails", new JSONObject().put("Name", HrServer.name(requester)).put("EmployeeNumber", requester.getString("EmployeeCode"))
                                .put("Location", requester.getString("DepartmentName")).put("ImagePath", requester.getString("ImagePath"))
                                .put("EtfNo", String.valueOf(number(requester.getString("EmployeeCode")))))
                        .put("NextLevelApprovers", level < request.getInt("NoOfLevels") ? approvers(s, workflow, level + 1, requester) : new JSONArray())
                        .put("OrgStructure", new JSONArray().put(new JSONObject().put("OrgLevelName", "Department").put("OrgLevelValue", requester.getString("DepartmentName"))))
                        .put("Skipped", false).put("LevelAfterSkipped", 0));
            }
            return out;
        });

        // Approve (approval=C) or reject (R) the request's current level, with the approver's remarks.
        s.on("POST", "ser_post_leave_approve_or_reject", call -> {
            JSONObject user = call.user();
            JSONObject request = request(s, Integer.parseInt(call.param("requestId")));
            if (!request.getString("RequestStatus").equals("P")) throw new Refusal(400, "This request is no longer pending.");
            if (!request.getString("ApproverCode").equals(user.getString("EmployeeCode"))
                    || request.getInt("AutoId") != Integer.parseInt(call.param("reqDetailId"))) {
                throw new Refusal(400, "This request is not waiting for your approval.");
            }
            String approval = call.param("approval").toUpperCase();
            String remarks = call.query.getOrDefault("remarks", "");
            if (approval.equals("R") && remarks.trim().isEmpty()) throw new Refusal(400, "Please give a reason for the rejection.");
            request.getJSONArray("Actions").put(new JSONObject().put("LevelId", request.getInt("LevelId")).put("ApproverCode", user.getString("EmployeeCode"))
                    .put("Approval", approval).put("Remarks", remarks).put("Date", now()));
            if (approval.equals("R")) {
                decide(s, request, "R");
                return new JSONObject().put("Success", true).put("Message", "The request was rejected.");
            }
            int level = request.getInt("LevelId");
            if (level >= request.getInt("NoOfLevels")) {
                decide(s, request, "A");
                return new JSONObject().put("Success", true).put("Message", "The request was approved.");
            }
            JSONObject requester = s.employee(request.getString("EmployeeCode"));
            String nextCode = code(s, Integer.parseInt(call.param("nextApproverCode")));
            if (!contains(approvers(s, workflow(s, request.getInt("WorkflowId")), level + 1, requester), nextCode)) {
                throw new Refusal(400, "Please select the next approver.");
            }
            request.put("LevelId", level + 1).put("ApproverCode", nextCode).put("AutoId", next(s, "requestDetailId"));
            return new JSONObject().put("Success", true).put("Message", "The request was sent to the next approver.");
        });
    }

    /** Sets the final state and lets the type act on it. */
    public static void decide(HrServer s, JSONObject request, String status) throws Exception {
        request.put("RequestStatus", status);
        hooks(request.getInt("ModuleId"), request.getInt("ObjectId")).decided(s, request, form(request.getString("RequestForm")), status);
    }

    /**
     * The pending requests waiting for the approver (of one type, or when moduleId is 0 of all the
     * types that the app's approver screens handle: timesheets, 2/47, are left out).
     */
    public static List<JSONObject> pending(HrServer s, String approverCode, int moduleId, int objectId) {
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray all = queue(s);
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i);
                if (r.getString("RequestStatus").equals("P") && r.getString("ApproverCode").equalsIgnoreCase(approverCode)
                        && (moduleId == 0 ? !(r.getInt("ModuleId") == 2 && r.getInt("ObjectId") == AttendanceApi.TIMESHEET_OBJECT)
                        : r.getInt("ModuleId") == moduleId && r.getInt("ObjectId") == objectId)) {
                    out.add(r);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    static JSONObject workflow(HrServer s, int workflowId) throws JSONException {
        JSONArray all = s.data.getJSONArray("workflows");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("WorkflowId") == workflowId) return all.getJSONObject(i);
        }
        return null;
    }

    /** A level's approvers for the requester ("manager" is the requester's manager), as [{EmployeeCode, Name}]. */
    static JSONArray approvers(HrServer s, JSONObject workflow, int level, JSONObject requester) throws JSONException {
        JSONArray specs = workflow.getJSONArray("Levels").getJSONObject(level - 1).getJSONArray("Approvers");
        JSONArray out = new JSONArray();
        for (int i = 0; i < specs.length(); i++) {
            String code = specs.getString(i).equals("manager") ? requester.getString("ManagerCode") : specs.getString(i);
            if (code.isEmpty() || code.equals(requester.getString("EmployeeCode"))) continue;
            JSONObject approver = s.employee(code);
            if (approver.getBoolean("IsActive")) out.put(new JSONObject().put("EmployeeCode", number(code)).put("Name", HrServer.name(approver)));
        }
        return out;
    }

    /** The number the app holds for an employee code ("1002" is 1002). */
    public static int number(String employeeCode) {
        String digits = employeeCode.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The employee code of the number the app sends back, or "" for 0 or an unknown number. */
    public static String code(HrServer s, int number) throws JSONException {
        JSONArray all = s.data.getJSONArray("employees");
        for (int i = 0; number != 0 && i < all.length(); i++) {
            String code = all.getJSONObject(i).getString("EmployeeCode");
            if (number(code) == number) return code;
        }
        return "";
    }

    /** The next number of a counter kept in the state. */
    static synchronized int next(HrServer s, String counter) throws JSONException {
        JSONObject counters = s.data.getJSONObject("approvalCounters");
        int value = counters.optInt(counter, 0) + 1;
        counters.put(counter, value);
        return value;
    }

    static String now() {
        return LocalDateTime.now().format(HrServer.ISO);
    }

    /** The app writes its forms by hand (unquoted codes and all): read them leniently, as the app's own reader does. */
    static JSONObject form(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new Refusal(400, "The form could not be read.");
        }
    }

    private static Hooks hooks(int moduleId, int objectId) {
        return TYPES.getOrDefault(moduleId + "/" + objectId, new Hooks() {
        });
    }

    private static String name(int moduleId, int objectId) {
        return NAMES.getOrDefault(moduleId + "/" + objectId, "Request");
    }

    private static boolean has(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) if (ids.getInt(i) == id) return true;
        return false;
    }

    private static boolean contains(JSONArray approvers, String code) throws JSONException {
        for (int i = 0; i < approvers.length(); i++) if (approvers.getJSONObject(i).getInt("EmployeeCode") == number(code)) return true;
        return false;
    }
}
