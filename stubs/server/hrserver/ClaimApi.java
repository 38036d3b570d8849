/*
 * Stand-in HR server: "other" reimbursement claims. Budget periods (last year and this one),
 * reimbursements with their yearly limits, currencies, and claim items: the employee saves items
 * as drafts, and submitting a claim (request type 14/192 in the shared approval queue) takes that
 * reimbursement's drafts into the request. The approver marks items approved or not; approving
 * the request settles them, rejecting rejects them, and withdrawing returns them to the drafts.
 */
package hrserver;

import static hrserver.HrServer.ISO;
import static hrserver.HrServer.MDY;
import static hrserver.HrServer.list;

import hrserver.HrServer.Refusal;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClaimApi {
    private ClaimApi() {
    }

    static void register(HrServer s) {
        ApprovalApi.type(14, 192, new ApprovalApi.Hooks() {
            @Override
            public List<String> check(HrServer s, JSONObject requester, JSONObject form) throws Exception {
                List<String> problems = new ArrayList<>();
                JSONObject reimbursement = reimbursement(s, form.optInt("ReimbursementId"));
                List<JSONObject> drafts = items(s, requester.getString("EmployeeCode"), reimbursement.getInt("ReimbursementId"), 0);
                int total = 0;
                for (JSONObject item : drafts) total += (int) item.getDouble("Amount");
                if (drafts.isEmpty()) problems.add("Please add at least one claim item.");
                else if (form.optInt("TotalRequestAmount", -1) != total) problems.add("The claim total does not match its items.");
                else {
                    double balance = reimbursement.getDouble("Limit") - used(s, requester.getString("EmployeeCode"), reimbursement.getInt("ReimbursementId"), form.optInt("BudgetPeriodId"));
                    if (total > balance) {
                        problems.add(String.format("The claim exceeds the balance of %,.2f for %s.", balance, reimbursement.getString("ReimbursementName")));
                    }
                }
                return problems;
            }

            @Override
            public void submitted(HrServer s, JSONObject request, JSONObject form) throws Exception {
                for (JSONObject item : items(s, request.getString("EmployeeCode"), form.optInt("ReimbursementId"), 0)) {
                    item.put("RequestId", request.getInt("RequestId")).put("BudgetPeriodId", form.optInt("BudgetPeriodId")).put("ApprovalStatus", "P");
                }
            }

            @Override
            public void decided(HrServer s, JSONObject request, JSONObject form, String status) throws Exception {
                for (JSONObject item : list(s.data.getJSONArray("claimItems"))) {
                    if (item.getInt("RequestId") != request.getInt("RequestId")) continue;
                    if (status.equals("W")) item.put("RequestId", 0).put("ApprovalStatus", "").remove("BudgetPeriodId");
                    else item.put("ApprovalStatus", status.equals("A") && item.optBoolean("Approved", true) ? "A" : "R");
                }
            }
        });

        s.on("GET", "ser_benifit_get_reimbursement_periods", call -> {
            call.user();
            int year = LocalDate.now().getYear();
            JSONArray out = new JSONArray();
            for (int y = year - 1; y <= year; y++) {
                out.put(new JSONObject().put("BudgetPeriodId", y).put("DisplayPeriod", "Year " + y).put("DisplayIsDefault", y == year ? "Yes" : "No"));
            }
            return out;
        });
        s.on("GET", "ser_benifit_get_reimbursements", call -> {
            call.self();
            JSONArray out = new JSONArray();
            for (JSONObject r : list(s.data.getJSONArray("reimbursements"))) {
                out.put(new JSONObject().put("ReimbursementId", r.getInt("ReimbursementId")).put("ReimbursementName", r.getString("ReimbursementName"))
                        .put("AmountType", r.getString("AmountType")).put("AllocationEnable", r.getBoolean("AllocationEnable")));
            }
            return out;
        });
        s.on("GET", "ser_benifit_get_currencies", call -> {
            call.user();
            return s.data.getJSONArray("currencies");
        });

        // My draft items of a reimbursement; or, for the requester and the approver, the items of a request.
        s.on("GET", "ser_benifit_get_other_items", call -> {
            List<JSONObject> items;
            if (call.query.containsKey("requestId")) {
                JSONObject user = call.user(), request = ApprovalApi.request(s, Integer.parseInt(call.param("requestId")));
                if (!request.getString("EmployeeCode").equals(user.getString("EmployeeCode")) && !request.getString("ApproverCode").equals(user.getString("EmployeeCode"))) {
                    throw new Refusal(403, "This is not your request.");
                }
                items = items(s, request.getString("EmployeeCode"), 0, request.getInt("RequestId"));
            } else {
                items = items(s, call.self().getString("EmployeeCode"), Integer.parseInt(call.param("reimbursementId")), 0);
            }
            JSONArray out = new JSONArray();
            for (JSONObject item : items) {
                out.put(new JSONObject().put("ReimburshmentOtherId", item.getInt("ReimburshmentOtherId")).put("ReimbursementId", item.getInt("ReimbursementId"))
                        .put("ReceiptNo", item.getString("ReceiptNo")).put("ReceiptDate", item.getString("ReceiptDate")).put("Amount", item.getDouble("Amount"))
                        .put("CurrencyCode", item.getInt("CurrencyCode")).put("CurrencySymbol", currency(s, item.getInt("CurrencyCode")).getString("CurrencySymbol"))
                        .put("ExchangeRate", item.getInt("ExchangeRate")).put("BillAmount", item.getString("BillAmount")).put("Comment", item.getString("Comment"))
                        .put("ApprovalStatus", item.getString("ApprovalStatus")));
            }
            return out;
        });
        s.on("DELETE", "ser_benifit_get_other_items", call -> {
            JSONObject item = item(s, call.user(), call.param("reimburshmentOtherId"));
            if (item.getInt("RequestId") != 0) return new JSONObject().put("Success", false).put("Message", "A submitted item can't be deleted.");
            JSONArray all = s.data.getJSONArray("claimItems");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i) == item) all.remove(i);
            return new JSONObject().put("Success", true).put("Message", "The item was deleted.");
        });

        // Save a draft item (create, or update with its id).
        s.on("POST", "ser_benifit_save_other_items", call -> {
            JSONObject user = call.user(), body = call.json();
            String code = user.getString("EmployeeCode");
            if (!body.optString("employeeCode").equalsIgnoreCase(code)) throw new Refusal(403, "You can claim only for yourself.");
            JSONObject reimbursement = reimbursement(s, body.optInt("ReimbursementId"));
            currency(s, body.optInt("CurrencyCode"));
            JSONObject item = body.has("ReimburshmentOtherId") ? item(s, user, body.getString("ReimburshmentOtherId")) : null;
            if (item != null && item.getInt("RequestId") != 0) return failure("This item was already submitted.");
            double amount;
            LocalDate date;
            try {
                amount = Double.parseDouble(body.optString("Amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (!(amount > 0)) return failure("Please enter a valid amount.");
            try {
                date = LocalDate.parse(body.optString("ReceiptDate"), MDY);
            } catch (DateTimeParseException e) {
                return failure("Please enter the receipt date.");
            }
            if (date.isAfter(LocalDate.now())) return failure("The receipt date can't be in the future.");
            String receipt = body.optString("ReceiptNo").trim();
            for (JSONObject other : items(s, code, reimbursement.getInt("ReimbursementId"), -1)) {
                if (other != item && other.getString("ReceiptNo").equalsIgnoreCase(receipt) && !other.getString("ApprovalStatus").equals("R")) {
                    return failure("Receipt " + receipt + " is already claimed.");
                }
            }
            if (item == null) {
                JSONArray all = s.data.getJSONArray("claimItems");
                item = new JSONObject().put("ReimburshmentOtherId", HrServer.nextId(list(all), "ReimburshmentOtherId")).put("EmployeeCode", code).put("RequestId", 0).put("ApprovalStatus", "");
                all.put(item);
            }
            item.put("ReimbursementId", reimbursement.getInt("ReimbursementId")).put("ReceiptNo", receipt).put("ReceiptDate", date.atStartOfDay().format(ISO))
                    .put("Amount", amount).put("CurrencyCode", body.getInt("CurrencyCode")).put("ExchangeRate", body.optInt("ExchangeRate", 1))
                    .put("BillAmount", body.optString("BillAmount", "0")).put("Comment", body.optString("Comment"))
                    .put("AttachedDocument", body.optString("AttachedDocument"));
            return new JSONObject().put("Success", true).put("Message", "The item was saved.").put("ReimburshmentOtherId", item.getInt("ReimburshmentOtherId"));
        });
        // The approver marks each item of a pending claim approved or not.
        s.on("PUT", "ser_benifit_save_other_items", call -> {
            JSONObject user = call.user();
            JSONArray marks = call.jsonArray();
            for (int i = 0; i < marks.length(); i++) {
                JSONObject mark = marks.getJSONObject(i);
                JSONObject request = ApprovalApi.request(s, mark.getInt("RequestId"));
                if (!request.getString("RequestStatus").equals("P") || !request.getString("ApproverCode").equals(user.getString("EmployeeCode"))) {
                    return failure("This claim is not waiting for your approval.");
                }
                boolean found = false;
                for (JSONObject item : items(s, request.getString("EmployeeCode"), 0, request.getInt("RequestId"))) {
                    if (item.getInt("ReimburshmentOtherId") == mark.getInt("ReimburshmentOtherId")) {
                        item.put("Approved", mark.getBoolean("Approved")).put("ApproverRemarks", mark.optString("ApproverRemarks"));
                        found = true;
                    }
                }
                if (!found) return failure("No such item in this claim.");
            }
            return new JSONObject().put("Success", true).put("Message", "The claim items were updated.");
        });
    }

    /** The employee's items of a reimbursement (0: any) in a request (0: drafts, -1: any). */
    static List<JSONObject> items(HrServer s, String employeeCode, int reimbursementId, int requestId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : list(s.data.getJSONArray("claimItems"))) {
            if (item.getString("EmployeeCode").equals(employeeCode) && (reimbursementId == 0 || item.getInt("ReimbursementId") == reimbursementId)
                    && (requestId == -1 || item.getInt("RequestId") == requestId)) {
                out.add(item);
            }
        }
        return out;
    }

    /** What the employee has claimed of a reimbursement in a period: items pending or approved. */
    static double used(HrServer s, String employeeCode, int reimbursementId, int budgetPeriodId) throws JSONException {
        double used = 0;
        for (JSONObject item : items(s, employeeCode, reimbursementId, -1)) {
            String status = item.getString("ApprovalStatus");
            if ((status.equals("P") || status.equals("A")) && item.optInt("BudgetPeriodId") == budgetPeriodId) used += item.getDouble("Amount");
        }
        return used;
    }

    static JSONObject item(HrServer s, JSONObject user, String id) throws JSONException {
        for (JSONObject item : items(s, user.getString("EmployeeCode"), 0, -1)) {
            if (String.valueOf(item.getInt("ReimburshmentOtherId")).equals(id)) return item;
        }
        throw new Refusal(400, "No such claim item.");
    }

    static JSONObject reimbursement(HrServer s, int id) throws JSONException {
        for (JSONObject r : list(s.data.getJSONArray("reimbursements"))) if (r.getInt("ReimbursementId") == id) return r;
        throw new Refusal(400, "No such reimbursement.");
    }

    static JSONObject currency(HrServer s, int code) throws JSONException {
        for (JSONObject c : list(s.data.getJSONArray("currencies"))) if (c.getInt("CurrencyCode") == code) return c;
        throw new Refusal(400, "No such currency.");
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("Success", false).put("Message", message);
    }
}
