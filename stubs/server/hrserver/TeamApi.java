/*
 * Stand-in HR server: people. A manager's team and a team member's profile tabs (personal,
 * education and skills, living, timeline), the staff directory with its filters (organisation
 * levels, locations, job categories), and my own profile sections and timeline. Answers come from
 * the seeded employees and their profiles ("profiles", "orgLevels", "locations", "jobCategories").
 * The app holds an employee as a number in these screens: the digits of the employee code.
 */
package hrserver;

import hrserver.HrServer.Call;
import hrserver.HrServer.Refusal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TeamApi {
    private TeamApi() {
    }

    static void register(HrServer s) {
        // The caller's team (active direct reports), or a search of it; or one member's tab.
        s.on("GET", "ser_get_team_profile", call -> {
            JSONObject user = call.user();
            if (!call.query.containsKey("tabName")) {
                if (!call.param("employeeCode").equalsIgnoreCase(user.getString("EmployeeCode"))) throw new Refusal(403, "This is not your team.");
                String text = call.query.getOrDefault("searchText", "").toLowerCase();
                JSONArray out = new JSONArray();
                for (JSONObject member : team(s, user)) {
                    if (!HrServer.name(member).toLowerCase().contains(text)) continue;
                    out.put(new JSONObject().put("EmployeeCode", ApprovalApi.number(member.getString("EmployeeCode")))
                            .put("Number", profile(s, member).getString("Number")).put("DisplayName2", HrServer.name(member))
                            .put("ImagePath", member.getString("ImagePath")));
                }
                return out;
            }
            JSONObject member = member(s, user, call.param("employeeCode"));
            if (call.param("tabName").equals("timeline")) {
                JSONArray out = new JSONArray();
                for (JSONObject event : events(s, member, call.param("year"))) {
                    out.put(new JSONObject().put("LifeEventDescription", event.getString("Description")).put("LifeEventStartDate", event.getString("Date")));
                }
                return out;
            }
            if (!call.param("tabName").equals("personal")) throw new Refusal(400, "No tab " + call.param("tabName"));
            JSONObject p = profile(s, member);
            JSONObject out = details(s, member);
            JSONArray reports = new JSONArray();
            for (JSONObject report : team(s, member)) {
                reports.put(new JSONObject().put("DisplayName2", HrServer.name(report)).put("ImagePath", report.getString("ImagePath"))
                        .put("Designation", report.getString("DesignationName")));
            }
            out.put("Number", p.getString("Number")).put("DirectReporting", reports);
            for (String key : new String[]{"DateOfAppointment", "DateOfBirth", "NoOfDependants", "NicNumber", "PassportNumber",
                    "ContactPersonName", "ContactPersonMobileNumber"}) {
                out.put(key, p.getString(key));
            }
            return out.put("MaritalStatusName", p.getString("MaritalStatus"));
        });
        s.on("GET", "ser_get_team_qualification", call -> {
            JSONObject member = member(s, call.user(), call.param("employeeCode"));
            JSONArray all = profile(s, member).getJSONArray("Qualifications"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject q = all.getJSONObject(i);
                JSONArray from = q.getJSONArray("From"), to = q.getJSONArray("To");
                out.put(new JSONObject().put("QualificationType", new JSONObject().put("QualificationTypeName", q.getString("Type")))
                        .put("Qualification", new JSONObject().put("QualificationName", q.getString("Name")))
                        .put("AcademicInstitute", new JSONObject().put("InsName", q.getString("Institute")))
                        .put("EmpQualification", new JSONObject().put("FromYear", from.getInt(0)).put("FromMonth", from.getInt(1))
                                .put("ToYear", to.getInt(0)).put("ToMonth", to.getInt(1))));
            }
            return out;
        });
        s.on("GET", "ser_get_team_skill", call -> profile(s, member(s, call.user(), call.param("employeeCode"))).getJSONArray("Skills"));

        // The staff directory: active employees by name and filters, a page at a time; no match is a 404.
        s.on("GET", "ser_get_staff_directory", call -> {
            call.user();
            String text = call.query.getOrDefault("searchText", "").toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : HrServer.list(s.data.getJSONArray("employees"))) {
                JSONObject p = profile(s, e);
                if (e.getBoolean("IsActive") && HrServer.name(e).toLowerCase().contains(text)
                        && matches(call, "locationCode", p.getInt("LocationCode")) && matches(call, "jobCategoryCode", p.getInt("JobCategoryCode"))
                        && inUnit(call, "level1Code", p) && inUnit(call, "level2Code", p) && inUnit(call, "level3Code", p)) {
                    found.add(e);
                }
            }
            found.sort((a, b) -> HrServer.name(a).compareToIgnoreCase(HrServer.name(b)));
            int skip = Integer.parseInt(call.query.getOrDefault("skipCount", "0")), take = Integer.parseInt(call.query.getOrDefault("takeCount", "20"));
            if (skip >= found.size()) throw new Refusal(404, "No employees found.");
            JSONArray out = new JSONArray();
            for (int i = skip; i < found.size() && i < skip + take; i++) {
                JSONObject e = found.get(i);
                out.put(details(s, e).put("EmployeeNumber", profile(s, e).getString("Number")));
            }
            return out;
        });
        // Organisation units of level 1, or the children of one unit; none is a 404.
        s.on("GET", "ser_get_staff_directory_org_level", call -> {
            call.user();
            JSONObject org = s.data.getJSONObject("orgLevels");
            boolean top = call.query.containsKey("isLevel");
            int level = Integer.parseInt(call.param(top ? "levelId" : "childLevelId"));
            int parent = top ? 0 : Integer.parseInt(call.param("refOrgLevelId"));
            JSONArray units = org.getJSONArray("Units"), out = new JSONArray();
            for (int i = 0; (top || parent != 0) && i < units.length() && level <= org.getJSONArray("Entities").length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                if (unit.getInt("Level") == level && (top || unit.getInt("Parent") == parent)) {
                    out.put(new JSONObject().put("LevelId", level).put("RefOrgLevelId", unit.getInt("Id")).put("OrgLevelName", unit.getString("Name"))
                            .put("OrgEntity", org.getJSONArray("Entities").getString(level - 1)));
                }
            }
            if (out.length() == 0) throw new Refusal(404, "No organisation units.");
            return out;
        });
        s.on("GET", "/ProfileConfig/Locations", call -> {
            call.user();
            return s.data.getJSONArray("locations");
        });
        s.on("GET", "/ProfileConfig/JobCategories", call -> {
            call.user();
            return s.data.getJSONArray("jobCategories");
        });

        // My profile, one section at a time.
        s.on("GET", "ser_get_profile_info", call -> {
            JSONObject me = call.self();
            JSONObject p = profile(s, me);
            String[] keys;
            JSONObject out = new JSONObject();
            switch (call.param("section").toLowerCase()) {
                case "personal":
                    out.put("FirstName", me.getString("FirstName")).put("Surname", me.getString("LastName")).put("FullName", HrServer.name(me))
                            .put("Forename", me.getString("FirstName")).put("ImagePath", me.getString("ImagePath"));
                    keys = new String[]{"Number", "Initials", "MiddleName", "MaidenName", "MaritalStatus", "GenderName", "Title", "BloodGroup", "DateOfBirth"};
                    break;
                case "identification":
                    out.put("Expatriate", p.getBoolean("Expatriate"));
                    keys = new String[]{"NicNumber", "PassportNumber", "PassportExpiryDate", "DriverLicenseNumber"};
                    break;
                case "ethnic":
                    keys = new String[]{"ReligionName", "NationalityName", "RaceName"};
                    break;
                case "living":
                    keys = new String[]{"Living", "Income", "NoOfDependants", "NoOfChildren"};
                    break;
                case "contactaddressinfo":
                    keys = new String[]{"RAddress1", "RAddress2", "RAddress3", "RPostalCode", "RDistrictName", "RCountry",
                            "PAddress1", "PAddress2", "PAddress3", "PPostalCode", "PDistrictName", "PCountry"};
                    break;
                case "contactcntinfo":
                    out.put("ServicePhone", me.getString("Mobile")).put("Email", me.getString("Email")).put("MobileNumber", p.getString("PersonalMobileNumber"))
                            .put("RTelephone", p.getString("ResidentialTpNumber")).put("PTelephone", p.getString("PersonalTpNumber"))
                            .put("SkypeId", p.getString("SkypId"));
                    keys = new String[]{"Extension", "StaffPhone", "ImeiNo", "OptionalEmail", "LinkedInId"};
                    break;
                default:
                    throw new Refusal(400, "No section " + call.param("section"));
            }
            for (String key : keys) out.put(key, p.opt(key) == null ? "" : p.get(key));
            return out;
        });
        // My timeline: the years with their event counts (and a last row with the total), or one year's events.
        s.on("GET", "ser_get_profile_timelime_info", call -> {
            JSONObject me = call.self();
            JSONArray out = new JSONArray();
            if (call.query.containsKey("year")) {
                for (JSONObject event : events(s, me, call.param("year"))) {
                    out.put(new JSONObject().put("LifeEventHeader", event.getString("Header")).put("LifeEventDescription", event.getString("Description"))
                            .put("LifeEventStartDate", event.getString("Date")));
                }
                return out;
            }
            Map<String, Integer> years = new TreeMap<>();
            for (JSONObject event : events(s, me, null)) years.merge(event.getString("Date").substring(0, 4), 1, Integer::sum);
            int total = 0;
            for (Map.Entry<String, Integer> year : years.entrySet()) {
                out.put(new JSONObject().put("Year", year.getKey()).put("ItemCount", year.getValue()));
                total += year.getValue();
            }
            return out.put(new JSONObject().put("Year", "Total").put("ItemCount", total));
        });
    }

    /** The manager's active direct reports. */
    static List<JSONObject> team(HrServer s, JSONObject manager) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : HrServer.list(s.data.getJSONArray("employees"))) {
            if (e.getBoolean("IsActive") && e.getString("ManagerCode").equalsIgnoreCase(manager.getString("EmployeeCode"))) out.add(e);
        }
        return out;
    }

    /** A member of the caller's team, by the number the app holds; 403 for anyone else. */
    static JSONObject member(HrServer s, JSONObject manager, String number) throws JSONException {
        String code = ApprovalApi.code(s, Integer.parseInt(number));
        for (JSONObject e : team(s, manager)) if (e.getString("EmployeeCode").equals(code)) return e;
        throw new Refusal(403, "This employee is not in your team.");
    }

    static JSONObject profile(HrServer s, JSONObject employee) throws JSONException {
        return s.data.getJSONObject("profiles").getJSONObject(employee.getString("EmployeeCode"));
    }

    /** What the contact screens show of an employee. */
    static JSONObject details(HrServer s, JSONObject e) throws JSONException {
        JSONObject p = profile(s, e);
        String manager = e.getString("ManagerCode");
        JSONArray orgs = new JSONArray(), units = s.data.getJSONObject("orgLevels").getJSONArray("Units"), path = p.getJSONArray("Org");
        for (int i = 0; i < path.length(); i++) {
            for (int j = 0; j < units.length(); j++) {
                if (units.getJSONObject(j).getInt("Id") == path.getInt(i)) orgs.put(new JSONObject().put("OrgLevelName", units.getJSONObject(j).getString("Name")));
            }
        }
        return new JSONObject().put("DisplayName2", HrServer.name(e)).put("Designation", e.getString("DesignationName"))
                .put("ImagePath", e.getString("ImagePath")).put("OfficeEmail", e.getString("Email")).put("OfficeMobileNumber", e.getString("Mobile"))
                .put("PersonalMobileNumber", p.getString("PersonalMobileNumber")).put("PersonalTpNumber", p.getString("PersonalTpNumber"))
                .put("ResidentialTpNumber", p.getString("ResidentialTpNumber")).put("OrgStructures", orgs)
                .put("ReportingPersonName", manager.isEmpty() ? JSONObject.NULL : HrServer.name(s.employee(manager))).put("SkypId", p.getString("SkypId"));
    }

    /** The employee's life events (of one year, or all when year is null), oldest first. */
    static List<JSONObject> events(HrServer s, JSONObject employee, String year) throws JSONException {
        JSONArray all = profile(s, employee).getJSONArray("LifeEvents");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (year == null || all.getJSONObject(i).getString("Date").startsWith(year)) out.add(all.getJSONObject(i));
        }
        out.sort((a, b) -> a.optString("Date").compareTo(b.optString("Date")));
        return out;
    }

    private static boolean matches(Call call, String filter, int value) {
        int wanted = Integer.parseInt(call.query.getOrDefault(filter, "0"));
        return wanted == 0 || wanted == value;
    }

    private static boolean inUnit(Call call, String filter, JSONObject profile) throws JSONException {
        int unit = Integer.parseInt(call.query.getOrDefault(filter, "0"));
        JSONArray path = profile.getJSONArray("Org");
        for (int i = 0; unit != 0 && i < path.length(); i++) if (path.getInt(i) == unit) return true;
        return unit == 0;
    }
}
