/*
 * Stand-in HR server: self services. Payslips (payroll runs each month from an employee's
 * "Since" month up to the current one, from their pay lines) and their PDFs, the notice board with
 * its documents and consents, questions to HR, partner apps, trainings (dated from today by their
 * "StartDay") and their schedules, and meal orders.
 */
package hrserver;

import static hrserver.HrServer.ISO;
import static hrserver.HrServer.MDY;
import static hrserver.HrServer.list;

import hrserver.HrServer.Refusal;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServicesApi {
    private ServicesApi() {
    }

    static void register(HrServer s) {
        try {
            runPayroll(s);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s.counters.put("notices", code -> {
            try {
                return unaccepted(s, code).length();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });

        // Payslips: the pay details (cost centre, tax number, banks), or one month's slip as its lines and totals.
        s.on("GET", "ser_get_payslip", call -> {
            JSONObject me = call.self();
            if (!call.query.containsKey("payPeriodYear")) {
                JSONObject pay = s.data.getJSONObject("payroll").optJSONObject(me.getString("EmployeeCode"));
                if (pay == null) throw new Refusal(404, "No pay details.");
                return new JSONObject().put("CostCenter", pay.getString("CostCenter")).put("IncomeTaxNumber", pay.getString("IncomeTaxNumber"))
                        .put("CurrencySymbol", pay.getString("CurrencySymbol")).put("OtherBanks", pay.getJSONObject("OtherBanks"));
            }
            JSONObject slip = slip(s, me, call.param("slipType"), Integer.parseInt(call.param("payPeriodYear")), Integer.parseInt(call.param("payPeriodMonth")));
            JSONArray lines = slip.getJSONArray("Lines"), out = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                out.put(new JSONObject().put("PayslipTemplate", new JSONObject().put("LinkedArea", line.getString("LinkedArea")).put("TransName", line.getString("TransName")))
                        .put("Transactions", new JSONObject().put("Amount", line.getDouble("Amount"))));
            }
            return out;
        });
        s.on("GET", "ser_check_payslip_pdf_allow", call -> {
            JSONObject pay = s.data.getJSONObject("payroll").optJSONObject(call.self().getString("EmployeeCode"));
            boolean allowed = pay != null && pay.getBoolean("PdfAllowed");
            return new JSONObject().put("Success", allowed).put("Message", allowed ? "" : "Payslip PDFs are not released for you.");
        });
        s.on("GET", "ser_payslip_pdf_view_details", call -> {
            JSONObject user = call.user();
            if (!call.query.containsKey("payslipId")) {
                JSONObject me = call.self();
                return new JSONObject().put("PayslipId", String.valueOf(slip(s, me, call.param("slipType"), Integer.parseInt(call.param("year")),
                        Integer.parseInt(call.param("month"))).getInt("PayslipId")));
            }
            JSONArray all = s.data.getJSONArray("payslips");
            for (int i = 0; i < all.length(); i++) {
                JSONObject slip = all.getJSONObject(i);
                if (String.valueOf(slip.getInt("PayslipId")).equals(call.param("payslipId")) && slip.getString("EmployeeCode").equals(user.getString("EmployeeCode"))) {
                    return new JSONObject().put("FileContent", Base64.getEncoder().encodeToString(slipPdf(s, user, slip)));
                }
            }
            throw new Refusal(404, "No such payslip.");
        });

        // The notice board: types, notices (all, or one), a document's file, its consent status, and accepting it.
        s.on("GET", "ser_get_notice_types", call -> {
            call.user();
            return s.data.getJSONArray("noticeTypes");
        });
        s.on("GET", "ser_get_notice_items", call -> {
            call.user();
            JSONArray all = s.data.getJSONArray("notices"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject notice = all.getJSONObject(i);
                if (!call.query.containsKey("noticeDocumentId")) out.put(notice(notice));
                else if (String.valueOf(notice.getInt("NoticeDocumentId")).equals(call.param("noticeDocumentId"))) return notice(notice);
            }
            if (call.query.containsKey("noticeDocumentId")) throw new Refusal(404, "No such notice.");
            return out;
        });
        s.on("GET", "set_get_notice_item", call -> {
            JSONObject user = call.user();
            if (!call.query.containsKey("documentCode")) return unaccepted(s, user.getString("EmployeeCode"));
            JSONObject notice = document(s, call.param("documentCode"));
            if (call.query.containsKey("employeeCode")) {
                if (!call.param("employeeCode").equalsIgnoreCase(user.getString("EmployeeCode"))) throw new Refusal(403, "You can view only your own consents.");
                return new JSONObject().put("Accepted", accepted(s, notice, user.getString("EmployeeCode")));
            }
            byte[] file = notice.getString("FileName").endsWith(".pdf") ? pdf(notice.getString("DocumentName"), notice.getString("Text"))
                    : notice.getString("Text").getBytes(StandardCharsets.UTF_8);
            return new JSONObject().put("FileName", notice.getString("FileName")).put("FileContent", Base64.getEncoder().encodeToString(file));
        });
        s.on("POST", "set_get_notice_item", call -> {
            String code = call.user().getString("EmployeeCode");
            JSONObject notice = document(s, call.param("documentCode"));
            if (!notice.getBoolean("RequiredConsents")) return new JSONObject().put("Success", false).put("Message", "This notice needs no acceptance.");
            if (accepted(s, notice, code)) return new JSONObject().put("Success", false).put("Message", "You have already accepted this notice.");
            JSONObject consents = s.data.getJSONObject("noticeConsents");
            String key = String.valueOf(notice.getInt("DocumentId"));
            if (!consents.has(key)) consents.put(key, new JSONArray());
            consents.getJSONArray(key).put(new JSONObject().put("EmployeeCode", code).put("Date", LocalDate.now().atStartOfDay().format(ISO)));
            return new JSONObject().put("Success", true).put("Message", "Thank you, your acceptance was recorded.");
        });

        // Questions to HR.
        s.on("GET", "ser_get_hr_feedback_types", call -> {
            call.user();
            return s.data.getJSONArray("feedbackTypes");
        });
        s.on("POST", "ser_post_reach_hr", call -> {
            JSONObject user = call.user(), body = call.json();
            if (body.optString("Subject").trim().isEmpty() || body.optString("Message").trim().isEmpty()) {
                throw new Refusal(400, "Please enter a subject and a message.");
            }
            JSONArray types = s.data.getJSONArray("feedbackTypes");
            boolean known = false;
            for (int i = 0; i < types.length(); i++) known |= types.getJSONObject(i).getInt("FeedbackTypeId") == body.optInt("FeedbackTypeId");
            if (!known) throw new Refusal(400, "Please select a feedback type.");
            JSONArray questions = s.data.getJSONArray("hrQuestions");
            JSONObject question = new JSONObject().put("ReachHrId", questions.length() + 1).put("EmployeeCode", user.getString("EmployeeCode"))
                    .put("FeedbackTypeId", body.getInt("FeedbackTypeId")).put("RequestDate", body.optString("RequestDate"))
                    .put("Subject", body.getString("Subject")).put("Message", body.getString("Message"));
            questions.put(question);
            return new JSONObject().put("Success", true).put("Message", "Your question was sent to HR.").put("ReachHrId", question.getInt("ReachHrId"));
        });

        s.on("GET", "ser_get_external_app_list", call -> {
            call.user();
            return s.data.getJSONArray("externalApps");
        });

        // Trainings: my trainings that touch the year, by state today; a batch's daily schedule.
        s.on("GET", "ser_get_training_summaries", call -> {
            JSONObject me = call.self();
            int year = Integer.parseInt(call.param("year"));
            LocalDate today = LocalDate.now();
            int[] counts = new int[3];
            JSONArray summaries = new JSONArray();
            for (JSONObject t : trainings(s)) {
                LocalDate start = start(t), end = end(t);
                if (!has(t.getJSONArray("Trainees"), me.getString("EmployeeCode")) || start.getYear() > year || end.getYear() < year) continue;
                String state = start.isAfter(today) ? "schedule" : end.isBefore(today) ? "completed" : "ongoing";
                counts[state.equals("ongoing") ? 0 : state.equals("schedule") ? 1 : 2]++;
                summaries.put(new JSONObject().put("TrainingProgramName", t.getString("TrainingProgramName")).put("TrainingSessionStartDate", start.format(MDY))
                        .put("TrainingSessionEndDate", end.format(MDY)).put("TrainingInstituteName", t.getString("TrainingInstituteName"))
                        .put("BatchId", t.getInt("BatchId")).put("TrainingBatchName", t.getString("TrainingBatchName"))
                        .put("TrainingSessionStartTime", t.getString("StartTime")).put("TrainingSessionEndTime", t.getString("EndTime"))
                        .put("TrainingHeaderId", t.getInt("TrainingHeaderId")).put("TrainingInstitute", t.getJSONObject("TrainingInstitute"))
                        .put("StatusType", state));
            }
            return new JSONObject().put("OngoingCount", counts[0]).put("ScheduledCount", counts[1]).put("CompletedCount", counts[2])
                    .put("MyTrainingSummaries", summaries);
        });
        s.on("GET", "ser_get_training_schedules", call -> {
            call.user();
            for (JSONObject t : trainings(s)) {
                if (String.valueOf(t.getInt("BatchId")).equals(call.param("batchId")) && String.valueOf(t.getInt("TrainingHeaderId")).equals(call.param("headerId"))) {
                    JSONArray out = new JSONArray();
                    for (LocalDate day = start(t); !day.isAfter(end(t)); day = day.plusDays(1)) {
                        out.put(new JSONObject().put("TrainingDate", day.atStartOfDay().format(ISO)).put("StartTime", t.getString("StartTime"))
                                .put("EndTime", t.getString("EndTime")).put("VenueName", t.getString("VenueName")));
                    }
                    return out;
                }
            }
            throw new Refusal(404, "No such training batch.");
        });

        // Meals: types, a type's meals, my order of a type for a day, and ordering (again replaces the order).
        s.on("GET", "/Common/MealTypes", call -> {
            call.user();
            return s.data.getJSONArray("mealTypes");
        });
        s.on("GET", "/Common/Meals", call -> {
            call.user();
            JSONArray out = new JSONArray();
            for (JSONObject meal : list(s.data.getJSONArray("meals"))) {
                if (meal.getString("MealTypeCode").equals(call.param("mealTypeCode"))) out.put(meal);
            }
            return out;
        });
        s.on("GET", "/Ess/MealRequests", call -> {
            JSONObject order = order(s, call.self().getString("EmployeeCode"), call.param("date"), call.param("mealTypeCode"));
            return new JSONObject().put("Meal", order == null ? JSONObject.NULL : new JSONObject().put("MealCode", order.getString("MealCode")));
        });
        s.on("POST", "ser_save_meal", call -> {
            JSONObject user = call.user(), body = call.json();
            JSONObject meal = null;
            for (JSONObject m : list(s.data.getJSONArray("meals"))) {
                if (m.getString("MealCode").equals(body.optString("MealCode")) && m.getString("MealTypeCode").equals(body.optString("MealTypeCode"))) meal = m;
            }
            if (meal == null) return new JSONObject().put("Success", false).put("Message", "This meal is not served at this time.");
            if (LocalDate.parse(body.getString("RequestDate"), MDY).isBefore(LocalDate.now())) {
                return new JSONObject().put("Success", false).put("Message", "Meals can't be ordered for a past day.");
            }
            String code = user.getString("EmployeeCode");
            JSONObject order = order(s, code, body.getString("RequestDate"), meal.getString("MealTypeCode"));
            if (order == null) {
                order = new JSONObject().put("EmployeeCode", code).put("RequestDate", body.getString("RequestDate")).put("MealTypeCode", meal.getString("MealTypeCode"));
                s.data.getJSONArray("mealRequests").put(order);
            }
            order.put("MealCode", meal.getString("MealCode")).put("Comment", body.optString("Comment"));
            return new JSONObject().put("Success", true).put("Message", "Your meal was ordered.");
        });
    }

    /** Runs the monthly payroll from each employee's first month to this one, and a yearly tax statement. */
    static void runPayroll(HrServer s) throws JSONException {
        JSONArray slips = new JSONArray();
        JSONObject payroll = s.data.getJSONObject("payroll");
        YearMonth now = YearMonth.now();
        for (Iterator<String> codes = payroll.keys(); codes.hasNext(); ) {
            String code = codes.next();
            JSONObject pay = payroll.getJSONObject(code);
            JSONObject yearly = null;
            for (YearMonth m = YearMonth.parse(pay.getString("Since")); !m.isAfter(now); m = m.plusMonths(1)) {
                JSONArray lines = new JSONArray();
                double earnings = 0, deductions = 0;
                for (JSONObject line : list(pay.getJSONArray("Lines"))) {
                    if (line.has("Months") && !has(line.getJSONArray("Months"), m.getMonthValue())) continue;
                    JSONObject copy = new JSONObject(line.toString());
                    copy.remove("Months");
                    lines.put(copy);
                    if (line.getString("LinkedArea").equals("ERNG")) earnings += line.getDouble("Amount");
                    if (line.getString("LinkedArea").equals("DDCT")) deductions += line.getDouble("Amount");
                }
                lines.put(line("Gross pay", "GRSP", earnings)).put(line("Total deductions", "GRSD", deductions)).put(line("Net pay", "NETP", earnings - deductions));
                slips.put(new JSONObject().put("PayslipId", slips.length() + 1).put("EmployeeCode", code).put("SlipType", "PAY")
                        .put("Year", m.getYear()).put("Month", m.getMonthValue()).put("Lines", lines));
                if (yearly == null || yearly.getInt("Year") != m.getYear()) {
                    yearly = new JSONObject().put("PayslipId", slips.length() + 1).put("EmployeeCode", code).put("SlipType", "TAX")
                            .put("Year", m.getYear()).put("Month", 0).put("Lines", new JSONArray().put(line("Gross pay", "GRSP", 0)).put(line("Total deductions", "GRSD", 0)));
                    slips.put(yearly);
                }
                for (int i = 0; i < 2; i++) {
                    JSONObject total = yearly.getJSONArray("Lines").getJSONObject(i);
                    total.put("Amount", total.getDouble("Amount") + (i == 0 ? earnings : deductions));
                }
            }
        }
        s.data.put("payslips", slips);
    }

    static JSONObject slip(HrServer s, JSONObject employee, String type, int year, int month) throws JSONException {
        for (JSONObject slip : list(s.data.getJSONArray("payslips"))) {
            if (slip.getString("EmployeeCode").equals(employee.getString("EmployeeCode")) && slip.getString("SlipType").equals(type)
                    && slip.getInt("Year") == year && slip.getInt("Month") == month) {
                return slip;
            }
        }
        throw new Refusal(404, "No payslip for this period.");
    }

    static byte[] slipPdf(HrServer s, JSONObject employee, JSONObject slip) throws JSONException {
        StringBuilder text = new StringBuilder(HrServer.name(employee) + " (" + employee.getString("EmployeeCode") + ")\n");
        for (JSONObject line : list(slip.getJSONArray("Lines"))) {
            text.append(line.getString("TransName")).append(": ").append(String.format("%,.2f", line.getDouble("Amount"))).append('\n');
        }
        String period = slip.getInt("Month") == 0 ? String.valueOf(slip.getInt("Year")) : YearMonth.of(slip.getInt("Year"), slip.getInt("Month")).toString();
        return pdf((slip.getString("SlipType").equals("PAY") ? "Payslip " : "Tax statement ") + period, text.toString());
    }

    /** A one-page PDF with a title and lines of text. */
    static byte[] pdf(String title, String text) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL (" + escape(title) + ") Tj T*");
        for (String line : text.split("\n")) content.append(" (").append(escape(line)).append(") Tj T*");
        content.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** A notice as the board lists it, its file described in AttachedDocument (JSON text). */
    static JSONObject notice(JSONObject notice) throws JSONException {
        String name = notice.getString("FileName");
        JSONArray file = new JSONArray().put(new JSONObject().put("DocumentType", name.substring(name.lastIndexOf('.') + 1))
                .put("DocumentId", notice.getInt("DocumentId")).put("DocumentName", name));
        return new JSONObject().put("NoticeDocumentId", notice.getInt("NoticeDocumentId")).put("DocumentName", notice.getString("DocumentName"))
                .put("NoticeDocumentTypeId", notice.getInt("NoticeDocumentTypeId")).put("AttachedDocument", file.toString())
                .put("RequiredConsents", notice.getBoolean("RequiredConsents")).put("CustomAckMessage", notice.getBoolean("CustomAckMessage"))
                .put("AckMessage", notice.getString("AckMessage"));
    }

    static JSONObject document(HrServer s, String documentCode) throws JSONException {
        for (JSONObject notice : list(s.data.getJSONArray("notices"))) {
            if (String.valueOf(notice.getInt("DocumentId")).equals(documentCode)) return notice;
        }
        throw new Refusal(404, "No such document.");
    }

    static boolean accepted(HrServer s, JSONObject notice, String employeeCode) throws JSONException {
        JSONArray consents = s.data.getJSONObject("noticeConsents").optJSONArray(String.valueOf(notice.getInt("DocumentId")));
        for (int i = 0; consents != null && i < consents.length(); i++) {
            if (consents.getJSONObject(i).getString("EmployeeCode").equals(employeeCode)) return true;
        }
        return false;
    }

    /** The notices the employee still has to accept. */
    static JSONArray unaccepted(HrServer s, String employeeCode) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject notice : list(s.data.getJSONArray("notices"))) {
            if (notice.getBoolean("RequiredConsents") && !accepted(s, notice, employeeCode)) out.put(notice(notice));
        }
        return out;
    }

    static List<JSONObject> trainings(HrServer s) throws JSONException {
        return list(s.data.getJSONArray("trainings"));
    }

    static LocalDate start(JSONObject training) throws JSONException {
        return LocalDate.now().plusDays(training.getInt("StartDay"));
    }

    static LocalDate end(JSONObject training) throws JSONException {
        return start(training).plusDays(training.getInt("Days") - 1);
    }

    static JSONObject order(HrServer s, String employeeCode, String date, String mealTypeCode) throws JSONException {
        for (JSONObject order : list(s.data.getJSONArray("mealRequests"))) {
            if (order.getString("EmployeeCode").equals(employeeCode) && order.getString("RequestDate").equals(date)
                    && order.getString("MealTypeCode").equals(mealTypeCode)) {
                return order;
            }
        }
        return null;
    }

    private static boolean has(JSONArray values, Object value) throws JSONException {
        for (int i = 0; i < values.length(); i++) if (values.get(i).equals(value)) return true;
        return false;
    }

    private static JSONObject line(String name, String area, double amount) throws JSONException {
        return new JSONObject().put("TransName", name).put("LinkedArea", area).put("Amount", amount);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
