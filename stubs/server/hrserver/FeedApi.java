/*
 * Stand-in HR server: the company activity feed and a goal's activity feed (stories, likes,
 * comments, comment likes), kept in seed.json's "feed" list. The performance services add stories.
 */
package hrserver;

import hrserver.HrServer.Refusal;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedApi {
    private FeedApi() {
    }

    static void register(HrServer s) {
        // The company feed, newest first, a page at a time: public stories and the viewer's own.
        s.on("GET", "ser_get_activity_feed", call -> {
            String viewer = call.user().getString("EmployeeCode");
            boolean onlyUser = Boolean.parseBoolean(call.query.get("userActivitiesOnly"));
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject a : newestFirst(s)) {
                boolean own = a.getString("EmployeeCode").equals(viewer);
                if (onlyUser ? a.getString("EmployeeCode").equals(call.param("viewEmployeeCode")) : own || a.getString("Visibility").equals("pub")) {
                    shown.add(a);
                }
            }
            int skip = Integer.parseInt(call.param("skipCount")), take = Integer.parseInt(call.param("takeCount"));
            JSONArray page = new JSONArray();
            for (int i = skip; i < shown.size() && i < skip + take; i++) page.put(story(s, shown.get(i)));
            return new JSONObject().put("FeedActivities", page);
        });
        s.on("GET", "ser_get_goal_activity_feed", call -> {
            call.user();
            JSONArray out = new JSONArray();
            for (JSONObject a : newestFirst(s)) {
                if (a.getInt("ObjectRefId") == Integer.parseInt(call.param("objectRefId"))) out.put(story(s, a));
            }
            return out;
        });
        // A like toggles the caller's like on the story.
        s.on("POST", "ser_save_feed_like", call -> {
            String code = call.user().getString("EmployeeCode");
            boolean liked = toggle(activity(s, call.json().getInt("ActivityId")).getJSONArray("Likes"), code);
            return new JSONObject().put("Success", true).put("Result", liked ? 1 : 0);
        });
        s.on("POST", "ser_save_feed_comment", actionStatus(call -> {
            JSONObject body = call.json();
            JSONObject a = activity(s, body.getInt("ActivityId"));
            List<JSONObject> comments = new ArrayList<>();
            for (JSONObject other : all(s)) comments.addAll(HrServer.list(other.getJSONArray("Comments")));
            JSONObject comment = new JSONObject().put("CommentId", HrServer.nextId(comments, "CommentId")).put("EmployeeCode", call.user().getString("EmployeeCode"))
                    .put("Message", body.getString("Message")).put("Likes", new JSONArray());
            a.getJSONArray("Comments").put(comment);
            return new JSONObject().put("actionStatus", new JSONObject().put("Success", true).put("Message", "Your comment was posted."))
                    .put("socialComment", comment(s, a, comment));
        }));
        s.on("DELETE", "ser_save_feed_comment", actionStatus(call -> {
            JSONArray comments = activity(s, Integer.parseInt(call.param("activityId"))).getJSONArray("Comments");
            int i = indexOf(comments, Integer.parseInt(call.param("commentId")));
            if (!comments.getJSONObject(i).getString("EmployeeCode").equals(call.user().getString("EmployeeCode"))) {
                throw new Refusal(403, "You can delete only your own comments.");
            }
            comments.remove(i);
            return new JSONObject().put("Success", true);
        }));
        s.on("POST", "ser_save_comment_like", call -> {
            JSONObject body = call.json();
            JSONArray comments = activity(s, body.getInt("ActivityId")).getJSONArray("Comments");
            JSONObject comment = comments.getJSONObject(indexOf(comments, body.getInt("CommentId")));
            boolean liked = toggle(comment.getJSONArray("Likes"), call.user().getString("EmployeeCode"));
            return new JSONObject().put("Success", true).put("Result", liked ? 1 : 0);
        });
    }

    /** The comment service's refusals, with Success and Message under actionStatus as the app reads them. */
    private static HrServer.Handler actionStatus(HrServer.Handler handler) {
        return call -> {
            try {
                return handler.handle(call);
            } catch (Refusal r) {
                throw new Refusal(r.status, r.getMessage(), "actionStatus");
            }
        };
    }

    /** Adds a story by the employee, dated now; refId ties it to a goal (0: none). */
    static void post(HrServer s, String code, String type, String visibility, String html, int refId) throws JSONException {
        s.data.getJSONArray("feed").put(new JSONObject().put("ActivityId", HrServer.nextId(all(s), "ActivityId")).put("EmployeeCode", code)
                .put("ActivityType", type).put("Visibility", visibility).put("ObjectRefId", refId)
                .put("ActivityDate", LocalDateTime.now(ZoneOffset.UTC).format(HrServer.ISO)).put("StoryHtml", html)
                .put("Likes", new JSONArray()).put("Comments", new JSONArray()));
    }

    static String name(HrServer s, String code) throws JSONException {
        return HrServer.name(s.employee(code));
    }

    private static List<JSONObject> all(HrServer s) throws JSONException {
        return HrServer.list(s.data.getJSONArray("feed"));
    }

    private static List<JSONObject> newestFirst(HrServer s) throws JSONException {
        List<JSONObject> out = all(s);
        out.sort((a, b) -> b.optString("ActivityDate").compareTo(a.optString("ActivityDate")));
        return out;
    }

    private static JSONObject activity(HrServer s, int id) throws JSONException {
        for (JSONObject a : all(s)) {
            if (a.getInt("ActivityId") == id) return a;
        }
        throw new Refusal(404, "No such story.");
    }

    private static int indexOf(JSONArray comments, int id) throws JSONException {
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getInt("CommentId") == id) return i;
        }
        throw new Refusal(404, "No such comment.");
    }

    /** Adds the code to the list, or takes it out; true when it is now in. */
    private static boolean toggle(JSONArray codes, String code) throws JSONException {
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getString(i).equals(code)) {
                codes.remove(i);
                return false;
            }
        }
        codes.put(code);
        return true;
    }

    private static JSONArray likes(HrServer s, JSONArray codes) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < codes.length(); i++) {
            out.put(new JSONObject().put("EmployeeCode", codes.getString(i)).put("DisplayName", name(s, codes.getString(i))));
        }
        return out;
    }

    private static JSONObject comment(HrServer s, JSONObject a, JSONObject c) throws JSONException {
        String code = c.getString("EmployeeCode");
        return new JSONObject().put("CommentId", c.getInt("CommentId")).put("ActivityId", a.getInt("ActivityId"))
                .put("EmployeeCode", code).put("FromDisplayName", name(s, code))
                .put("FromImagePath", s.employee(code).getString("ImagePath")).put("Message", c.getString("Message"))
                .put("CommentLikes", likes(s, c.getJSONArray("Likes")));
    }

    private static JSONObject story(HrServer s, JSONObject a) throws JSONException {
        String code = a.getString("EmployeeCode");
        String image = s.employee(code).getString("ImagePath");
        JSONArray comments = new JSONArray();
        JSONArray stored = a.getJSONArray("Comments");
        for (int i = 0; i < stored.length(); i++) comments.put(comment(s, a, stored.getJSONObject(i)));
        return new JSONObject()
                .put("SocialActivity", new JSONObject().put("ActivityId", a.getInt("ActivityId")).put("FromDisplayName", name(s, code))
                        .put("UserImagePath", image).put("FromImagePath", image).put("ActivityDate", a.getString("ActivityDate"))
                        .put("ActivityType", a.getString("ActivityType")).put("Visibility", a.getString("Visibility")))
                .put("ActivityStory", new JSONObject().put("StoryHtml", a.getString("StoryHtml")))
                .put("CommentsCount", comments.length()).put("SocialComments", comments)
                .put("LikesCount", a.getJSONArray("Likes").length()).put("SocialLikes", likes(s, a.getJSONArray("Likes")));
    }
}
