/*
 * Stand-in HR server: performance goals, kept in seed.json's "performance" object: the goal template
 * format, importances, rating scale, appraisers and their teams, summaries, goals and milestones
 * with their scores, goal and goal-plan sign-offs, change history and feedback. (The performance
 * template itself is served by StartApi.)
 */
package hrserver;

import hrserver.HrServer.Refusal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PerformanceApi {
    private PerformanceApi() {
    }

    static void register(HrServer s) {
        s.on("GET", "ser_get_goal_template_format", call -> {
            call.user();
            return perf(s).getJSONObject("templateFormat");
        });
        s.on("GET", "ser_get_goal_importent_list", call -> {
            call.user();
            return perf(s).getJSONArray("importances");
        });
        s.on("GET", "ser_get_goal_rating_scale", call -> {
            call.user();
            return perf(s).getJSONArray("ratingScales");
        });
        // The appraisal groups in which the employee appraises; none for an employee who appraises no one.
        s.on("GET", "ser_get_appraisal_group", call -> {
            call.user();
            JSONArray groups = new JSONArray();
            for (JSONObject a : list(perf(s), "appraisers")) {
                if (!a.getString("EmployeeCode").equals(call.param("appraiserEmployeeCode"))) continue;
                JSONObject appraiser = new JSONObject().put("AppraiserId", a.getInt("AppraiserId"))
                        .put("AppraiserType", a.getString("AppraiserType")).put("AppraisalGroupName", a.getString("AppraisalGroupName"));
                groups.put(new JSONObject().put("AppraisalGroupName", a.getString("AppraisalGroupName"))
                        .put("Appraisers", new JSONArray().put(appraiser)));
            }
            if (groups.length() == 0) throw new Refusal(404, "You are not an appraiser in any appraisal group.");
            return groups;
        });
        // The appraiser's team: the active employees who report to the appraiser.
        s.on("GET", "ser_get_team_members", call -> {
            call.user();
            String appraiser = null;
            for (JSONObject a : list(perf(s), "appraisers")) {
                if (String.valueOf(a.getInt("AppraiserId")).equals(call.param("appraiserId"))) appraiser = a.getString("EmployeeCode");
            }
            if (appraiser == null) throw new Refusal(404, "No such appraiser.");
            JSONArray members = new JSONArray();
            for (JSONObject e : TeamApi.team(s, s.employee(appraiser))) {
                members.put(new JSONObject().put("EmployeeCode", e.getString("EmployeeCode"))
                        .put("DisplayName2", HrServer.name(e)).put("ImagePath", e.getString("ImagePath")));
            }
            return new JSONObject().put("TeamMembers", members);
        });
        s.on("GET", "ser_get_performance_summary", call -> {
            call.user();
            int total = 0, completed = 0;
            double sum = 0;
            for (JSONObject g : goals(s, call.param("employeeCode"), call.param("templateCode"))) {
                total++;
                sum += g.getDouble("EmployeeScore");
                if (g.getBoolean("IsCompleted") || g.getDouble("EmployeeScore") >= 100) completed++;
            }
            return new JSONObject().put("AverageEmployeeGoalScore", total == 0 ? 0 : (int) Math.round(sum / total))
                    .put("TotalGoalCount", String.valueOf(total)).put("CompletedGoalCount", String.valueOf(completed));
        });

        s.on("GET", "ser_get_process_state", call -> {
            call.user();
            JSONArray rows = new JSONArray();
            for (JSONObject row : list(perf(s), "processStates")) {
                if (row.getString("EmployeeCode").equals(call.param("employeeCode")) && row.getString("TemplateCode").equals(call.param("templateCode"))
                        && row.getString("Action").equalsIgnoreCase(call.param("action"))) {
                    rows.put(row);
                }
            }
            return rows;
        });
        // Signing off the goal plan replaces the assessor's earlier row for that employee and action.
        s.on("POST", "ser_goal_plan_sign_off", call -> {
            call.user();
            JSONObject body = call.json();
            JSONArray rows = perf(s).getJSONArray("processStates");
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString("EmployeeCode").equals(body.getString("EmployeeCode")) && row.getString("TemplateCode").equals(body.getString("TemplateCode"))
                        && row.getString("AssessorType").equals(body.getString("AssessorType")) && row.getString("Action").equals(body.getString("Action"))) {
                    rows.remove(i);
                }
            }
            rows.put(new JSONObject().put("EmployeeCode", body.getString("EmployeeCode")).put("TemplateCode", body.getString("TemplateCode"))
                    .put("AssessorType", body.getString("AssessorType")).put("Action", body.getString("Action"))
                    .put("IsSignOff", body.getBoolean("IsSignOff")).put("Comment", body.getString("Comment"))
                    .put("CompletedBy", body.getString("CompletedBy")).put("DateCompleted", body.getString("DateCompleted")));
            return new JSONObject().put("Success", true).put("Message", "The goal plan was signed off.");
        });

        // One goal (goalId), a goal's milestones (goalId and isMilestone), or an employee's goals.
        s.on("GET", "ser_get_goal_list", call -> {
            String viewer = call.user().getString("EmployeeCode");
            if (call.query.containsKey("goalId")) {
                JSONObject goal = goal(s, call.param("goalId"));
                if (!Boolean.parseBoolean(call.query.get("isMilestone"))) return view(s, goal, viewer);
                JSONArray milestones = new JSONArray();
                for (JSONObject g : list(perf(s), "goals")) {
                    if (g.getInt("RefGoalId") == goal.getInt("GoalId")) milestones.put(view(s, g, viewer));
                }
                return milestones;
            }
            JSONArray out = new JSONArray();
            for (JSONObject g : goals(s, call.param("employeeCode"), call.param("templateCode"))) out.put(view(s, g, viewer));
            return out;
        });
        // Creates a goal or milestone (GoalId "0") or edits one; the target date must fall in the appraisal period.
        s.on("POST", "ser_get_goal_list", call -> {
            String user = call.user().getString("EmployeeCode");
            JSONObject body = call.json();
            String target = iso(body.getString("TargetDate"));
            JSONObject period = s.data.getJSONObject("performanceTemplate");
            if (target.compareTo(period.getString("AppraisalStartDate")) < 0 || target.compareTo(period.getString("AppraisalEndDate")) > 0) {
                throw new Refusal(400, "The target date must fall within the appraisal period.");
            }
            if (body.getString("EmployeeCode").isEmpty()) throw new Refusal(400, "Choose whom the goal is assigned to.");
            int id = body.optInt("GoalId", 0);
            JSONObject goal;
            JSONArray changes = new JSONArray();
            if (id == 0) {
                id = HrServer.nextId(list(perf(s), "goals"), "GoalId");
                goal = new JSONObject().put("GoalId", id).put("RefGoalId", body.optInt("RefGoalId", 0))
                        .put("EmployeeCode", body.getString("EmployeeCode")).put("CreatedBy", user)
                        .put("TemplateCode", body.getString("TemplateCode")).put("CreatedDate", LocalDateTime.now().withNano(0).format(HrServer.ISO))
                        .put("EmployeeScore", 0).put("Score", 0).put("ContributorScore", 0).put("IsCompleted", false)
                        .put("IsSignedoffByEmployee", false).put("GoalSignOff", JSONObject.NULL).put("GoalScoreSummary", JSONObject.NULL);
                perf(s).getJSONArray("goals").put(goal);
                changes.put(change("Goal Name", "", body.getString("GoalName")));
            } else {
                goal = goal(s, String.valueOf(id));
                String[][] fields = {{"GoalName", "Goal Name"}, {"GoalDescription", "Description"}, {"TargetDate", "Target Date"}};
                for (String[] f : fields) {
                    String value = f[0].equals("TargetDate") ? target : body.getString(f[0]);
                    if (!goal.getString(f[0]).equals(value)) changes.put(change(f[1], goal.getString(f[0]), value));
                }
            }
            String weight = body.optString("GoalWeight").trim();
            goal.put("GoalName", body.getString("GoalName")).put("GoalDescription", body.getString("GoalDescription"))
                    .put("TargetDate", target).put("Visibility", body.optString("Visibility", "pub"))
                    .put("ImportanceId", body.optInt("ImportanceId", 0)).put("GoalWeight", weight.isEmpty() ? 0 : Integer.parseInt(weight))
                    .put("AppraiserCode", body.optInt("AppraiserCode", 0)).put("ContributorType", body.optString("ContributorType", "self"))
                    .put("ContributorCode", body.optString("ContributorCode", "0"));
            history(s, id, user, body.getInt("GoalId") == 0 ? "create" : "modify", changes);
            if (body.getInt("GoalId") == 0 && goal.getInt("RefGoalId") == 0) {
                FeedApi.post(s, user, "goal", goal.getString("Visibility"), FeedApi.name(s, user) + " set the goal <b>" + goal.getString("GoalName") + "</b>", id);
            }
            return new JSONObject().put("Success", true).put("Message", "The goal was saved.");
        });
        // A new progress score: the employee's own (SELF) or the appraiser's (APP).
        s.on("PUT", "ser_get_goal_list", call -> {
            String user = call.user().getString("EmployeeCode");
            JSONObject goal = goal(s, call.param("goalId"));
            if (signedOff(goal)) throw new Refusal(400, "This goal has been signed off.");
            double score = Double.parseDouble(call.param("score"));
            if (score < 0 || score > 200) throw new Refusal(400, "The progress must be between 0 and 200.");
            String field = call.param("assessorType").equals("APP") ? "Score"
                    : goal.getInt("RefGoalId") != 0 && goal.getString("ContributorType").equals("team") ? "ContributorScore" : "EmployeeScore";
            history(s, goal.getInt("GoalId"), user, "modify", new JSONArray().put(change("Progress", number(goal.getDouble(field)), number(score))));
            goal.put(field, score);
            int ref = goal.getInt("RefGoalId") == 0 ? goal.getInt("GoalId") : goal.getInt("RefGoalId");
            FeedApi.post(s, user, "goal", goal.getString("Visibility"),
                    FeedApi.name(s, user) + " updated the progress of <b>" + goal.getString("GoalName") + "</b> to " + number(score) + "%", ref);
            return new JSONObject().put("Success", true).put("Message", "The progress was updated.");
        });
        s.on("DELETE", "ser_delete_goal", call -> {
            call.user();
            JSONObject goal = goal(s, call.param("goalId"));
            if (signedOff(goal)) throw new Refusal(400, "A signed-off goal can't be deleted.");
            JSONArray goals = perf(s).getJSONArray("goals");
            for (int i = goals.length() - 1; i >= 0; i--) {
                JSONObject g = goals.getJSONObject(i);
                if (g.getInt("GoalId") == goal.getInt("GoalId") || g.getInt("RefGoalId") == goal.getInt("GoalId")) goals.remove(i);
            }
            return new JSONObject().put("Success", true).put("Message", "The goal was deleted.");
        });
        // A goal's sign-off with a rating: the employee's (SELF) keeps the goal open, the appraiser's (APP) closes it.
        s.on("PUT", "ser_goal_sign_off", call -> {
            JSONObject user = call.user();
            String code = user.getString("EmployeeCode");
            JSONObject goal = goal(s, call.param("goalId"));
            if (signedOff(goal)) throw new Refusal(400, "This goal has already been signed off.");
            int rating = Integer.parseInt(call.param("ratingCode"));
            boolean known = false;
            for (JSONObject r : list(perf(s), "ratingScales")) known |= r.getInt("GoalRatingCode") == rating;
            if (!known) throw new Refusal(400, "Choose a rating.");
            boolean app = call.param("assessorType").equals("APP");
            JSONObject signOff = new JSONObject().put("RatingCode", rating).put("Comment", call.param("comment"));
            goal.put("GoalSignOff", new JSONObject(signOff.toString()).put("IsSignedOff", app));
            if (!app) goal.put("IsSignedoffByEmployee", true);
            if (goal.isNull("GoalScoreSummary")) goal.put("GoalScoreSummary", new JSONArray());
            goal.getJSONArray("GoalScoreSummary").put(new JSONObject().put("Score", goal.getDouble(app ? "Score" : "EmployeeScore"))
                    .put("SignOffByDisplayName", FeedApi.name(s, code)).put("UpdatedByImagePath", user.getString("ImagePath"))
                    .put("GoalSignOff", signOff.put("AppraiserEmployeeCode", code)));
            history(s, goal.getInt("GoalId"), code, "acceptance",
                    new JSONArray().put(change("GoalStatus", "", "C")).put(change("Comment", "", call.param("comment"))));
            return new JSONObject().put("Success", true).put("Message", "The goal was signed off.");
        });
        s.on("GET", "ser_get_goal_history", call -> {
            call.user();
            JSONArray out = new JSONArray();
            List<JSONObject> entries = list(perf(s), "history");
            for (int i = entries.size() - 1; i >= 0; i--) {
                JSONObject h = entries.get(i);
                if (String.valueOf(h.getInt("GoalId")).equals(call.param("goalId"))) {
                    out.put(new JSONObject().put("ChangeByName", h.getString("ChangeBy") + "-" + FeedApi.name(s, h.getString("ChangeBy")))
                            .put("ChangedDate", h.getString("ChangedDate")).put("ChangeType", h.getString("ChangeType"))
                            .put("GoalChangeAttributes", h.getJSONArray("GoalChangeAttributes")));
                }
            }
            return out;
        });

        // A goal's feedback thread (refGoalId), or the replies to one feedback (feedbackId).
        s.on("GET", "ser_get_goal_feed_back", call -> {
            call.user();
            int goalId = Integer.parseInt(call.param("refGoalId"));
            int parent = call.query.containsKey("feedbackId") ? Integer.parseInt(call.param("feedbackId")) : 0;
            List<JSONObject> feedbacks = list(perf(s), "feedbacks");
            JSONArray out = new JSONArray();
            for (JSONObject f : feedbacks) {
                if (f.getInt("RefGoalId") != goalId || f.getInt("ReplyFeedbackId") != parent) continue;
                int replies = 0;
                for (JSONObject r : feedbacks) replies += r.getInt("ReplyFeedbackId") == f.getInt("FeedbackId") ? 1 : 0;
                out.put(new JSONObject().put("FeedbackId", f.getInt("FeedbackId")).put("FeedbackText", f.getString("FeedbackText"))
                        .put("CreatedByName", FeedApi.name(s, f.getString("EmployeeCode"))).put("CommentsCount", String.valueOf(replies))
                        .put("CreatedDate", f.getString("CreatedDate")).put("CreatedByImagePath", s.employee(f.getString("EmployeeCode")).getString("ImagePath")));
            }
            return out;
        });
        s.on("POST", "ser_get_goal_feed_back", call -> {
            String code = call.user().getString("EmployeeCode");
            JSONObject body = call.json();
            JSONObject goal = goal(s, body.getString("refGoalId"));
            if (body.getString("FeedbackText").trim().isEmpty()) throw new Refusal(400, "Write your feedback first.");
            perf(s).getJSONArray("feedbacks").put(new JSONObject().put("FeedbackId", HrServer.nextId(list(perf(s), "feedbacks"), "FeedbackId")).put("RefGoalId", goal.getInt("GoalId"))
                    .put("ReplyFeedbackId", body.optInt("ReplyFeedbackId", 0)).put("EmployeeCode", code)
                    .put("FeedbackText", body.getString("FeedbackText")).put("CreatedDate", stamp()));
            return new JSONObject().put("Success", true).put("Message", "Your feedback was added.");
        });
    }

    private static JSONObject perf(HrServer s) throws JSONException {
        return s.data.getJSONObject("performance");
    }

    private static List<JSONObject> list(JSONObject holder, String key) throws JSONException {
        return HrServer.list(holder.getJSONArray(key));
    }

    /** The employee's goals (not milestones) under the template. */
    private static List<JSONObject> goals(HrServer s, String employeeCode, String templateCode) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : list(perf(s), "goals")) {
            if (g.getInt("RefGoalId") == 0 && g.getString("EmployeeCode").equals(employeeCode) && g.getString("TemplateCode").equals(templateCode)) out.add(g);
        }
        return out;
    }

    private static JSONObject goal(HrServer s, String id) throws JSONException {
        for (JSONObject g : list(perf(s), "goals")) {
            if (String.valueOf(g.getInt("GoalId")).equals(id)) return g;
        }
        throw new Refusal(404, "No such goal.");
    }

    private static boolean signedOff(JSONObject goal) throws JSONException {
        return !goal.isNull("GoalSignOff") && goal.getJSONObject("GoalSignOff").getBoolean("IsSignedOff");
    }

    /** A stored goal as the viewer sees it, with the names the screens show. */
    private static JSONObject view(HrServer s, JSONObject goal, String viewer) throws JSONException {
        JSONObject out = new JSONObject(goal.toString());
        String creator = goal.getString("CreatedBy");
        String importance = "";
        for (JSONObject i : list(perf(s), "importances")) {
            if (i.getInt("ImportanceId") == goal.getInt("ImportanceId")) importance = i.getString("ImportanceName");
        }
        String visibility = goal.getString("Visibility");
        return out.put("CreatedByMe", creator.equals(viewer)).put("CreatedByName", creator + "-" + FeedApi.name(s, creator))
                .put("ImportanceName", importance)
                .put("VisibilityName", visibility.equals("pvt") ? "Private" : visibility.equals("tem") ? "Team" : "Public")
                .put("GoalWeightEnable", perf(s).getJSONObject("templateFormat").getBoolean("GoalWeight"));
    }

    private static JSONObject change(String field, String oldValue, String newValue) throws JSONException {
        return new JSONObject().put("FieldName", field).put("OldValue", oldValue).put("NewValue", newValue);
    }

    private static void history(HrServer s, int goalId, String code, String type, JSONArray changes) throws JSONException {
        if (changes.length() == 0) return;
        perf(s).getJSONArray("history").put(new JSONObject().put("GoalId", goalId).put("ChangeBy", code)
                .put("ChangedDate", stamp()).put("ChangeType", type).put("GoalChangeAttributes", changes));
    }

    /** Now, with milliseconds, as the feedback and history screens read it. */
    private static String stamp() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
    }

    /** MM/dd/yyyy (as the screens send it) to the service's date form. */
    private static String iso(String date) {
        try {
            return LocalDate.parse(date, HrServer.MDY).atStartOfDay().format(HrServer.ISO);
        } catch (DateTimeParseException e) {
            throw new Refusal(400, "Choose a target date.");
        }
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
