/*
 * Shows a list of RequestItem records as RecyclerView rows, each with a day number and month name,
 * a status badge, and a one-line summary built from the item's JSON request form. onBindViewHolder
 * first parses getRequestForm() into a JSONObject and picks a set of labelled fields by module id
 * and object id. It joins each label from string resources to its value with " | " and renders the
 * text through Html.fromHtml. It then styles the status view from the single-letter request
 * status. Last, it parses getRequestedDate() with the shared dateFormat field to fill the day and
 * month views. A JSON or date parse failure is printed and skips only the part of the bind it
 * happens in, and setItems swaps the backing list and redraws every row.
 */
package com.obladex.hcmv2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.model.RequestItem;
import com.obladex.hcmv2.utils.DateUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the item list and a Context; the Context is used both to inflate rows and to read strings,
 * string arrays, colours and dimensions on every bind.
 */
public class RequestItemAdapter extends RecyclerView.Adapter<RequestItemAdapter.RequestItemViewHolder> {

    /**
     * Held by reference, so getItemCount and onBindViewHolder read the caller's list directly; any
     * change to it must be followed by a notify call for the rows to match, which setItems does.
     */
    private List<RequestItem> items;
    /**
     * Expects requested dates as year-month-day, a literal T, then hours, minutes and seconds with
     * no zone. It parses in the device's default time zone and locale, and one instance is shared
     * by every bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private Context context;

    /**
     * Both arguments are stored as given; the list must not be null, because getItemCount calls
     * size() on it.
     */
    public RequestItemAdapter(Context context, List<RequestItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Uses the adapter position as the item id, so an item's id changes whenever entries before it
     * are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position 0 reports view type 1 and every later position reports 2; onCreateViewHolder
     * inflates the same row layout whatever the type.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 1 : 2;
    }

    @Override
    public RequestItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets the RecyclerView's layout params, and attachToRoot
        // is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_request_item_list, parent, false);
        RequestItemViewHolder viewHolder = new RequestItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RequestItemViewHolder holder, int position) {

        // The position indexes the list directly, so it must stay within 0 to size() - 1, which
        // RecyclerView keeps as long as getItemCount matches the list.
        RequestItem requestItem = items.get(position);
        JSONObject data;

        try {
            // getRequestForm() must hold JSON object text. Otherwise a JSONException jumps to the
            // catch below, the description keeps whatever text it had before, and the status and
            // date still bind.
            data = new JSONObject(requestItem.getRequestForm());
            //Leave Request
            if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 20) {
                // The three optional texts start as "-". On a JSON null, org.json getString
                // returns the text "null", so the case-insensitive checks below show "-" for a
                // null Remarks, LeaveReasonName or CoveringPersonName. A key that is missing
                // altogether throws a JSONException instead and ends the description.
                String reason = "-";
                String comment = "-";
                String coveringPerson = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }
                if (data.getString("LeaveReasonName").equalsIgnoreCase("null")) {
                    reason = "-";
                } else {
                    reason = data.getString("LeaveReasonName");
                }
                if (data.getString("CoveringPersonName").equalsIgnoreCase("null")) {
                    coveringPerson = "-";
                } else {
                    coveringPerson = data.getString("CoveringPersonName");
                }

                // isNull is true both when IsHourly is absent and when it is JSON null. That case
                // and IsHourly false below render the same two layouts: a single date with a half
                // label, or a start-to-end range.
                if (data.isNull("IsHourly")) {
                    //System full day leave
                    if (data.getString("NoOfDays").equalsIgnoreCase("0.5")) {
                        // NoOfDays is compared as text, so only the exact string "0.5" picks the
                        // half-day layout; for example "0.5" shows one date with a half label,
                        // while "1" or "0.50" takes the range layout with an end date.
                        String sectionName = "(First Half)";
                        // LeaveDayList is read with getString, which for an array gives its JSON
                        // text, and is searched for the substring FH. Any text containing it shows
                        // First Half, and anything else shows Second Half, including an empty
                        // list.
                        if (data.getString("LeaveDayList").contains("FH")) {
                            sectionName = "(First Half)";
                        } else {
                            sectionName = "(Second Half)";
                        }

                        // Each label comes from string resources and is followed by a space and
                        // its value, with fields separated by " | ". The whole string goes through
                        // Html.fromHtml, so markup characters inside values such as Remarks are
                        // read as HTML.
                        holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_lr_leave_type) + " " + data.getString("LeaveTypeName")
                                + " | " + context.getResources().getString(R.string.request_state_lr_date) + " " + DateUtils2.formatLongDate(data.getString("StartDate")) + sectionName
                                + " | " + context.getResources().getString(R.string.request_state_lr_no_date) + " " + data.getString("NoOfDays")
                                + " | " + context.getResources().getString(R.string.request_state_lr_covering_person) + " " + coveringPerson +
                                " |  " + context.getResources().getString(R.string.request_state_lr_leave_reason) + " " + reason
                                + " | " + context.getResources().getString(R.string.request_state_lr_comment) + " " + comment));
                    } else {
                        // Range layout: StartDate and EndDate are each passed through
                        // DateUtils2.formatLongDate, whose ParseException is caught at the end of
                        // the try and leaves the description unchanged.
                        holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_lr_leave_type) + " " + data.getString("LeaveTypeName")
                                + " | " + context.getResources().getString(R.string.request_state_lr_start_date) + " " + DateUtils2.formatLongDate(data.getString("StartDate"))
                                + " | " + context.getResources().getString(R.string.request_state_lr_end_date) + " " + DateUtils2.formatLongDate(data.getString("EndDate"))
                                + " | " + context.getResources().getString(R.string.request_state_lr_no_date) + " " + data.getString("NoOfDays")
                                + " | " + context.getResources().getString(R.string.request_state_lr_covering_person) + " " + coveringPerson +
                                " |  " + context.getResources().getString(R.string.request_state_lr_leave_reason) + " " + reason
                                + " | " + context.getResources().getString(R.string.request_state_lr_comment) + " " + comment));
                    }

                } else {
                    // getBoolean accepts a JSON boolean or the strings "true"/"false", and any
                    // other value throws a JSONException. When true, the row shows the formatted
                    // HourlyFromDate as the date, each end time as its formatted date then "-"
                    // then FromTime or ToTime, and HourString as the hour count.
                    if (data.getBoolean("IsHourly")) {
                        //Hourly Leave Applied
                        holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_lr_leave_type) + " " + data.getString("LeaveTypeName")
                                + " | " + context.getResources().getString(R.string.request_state_lr_date) + " " + DateUtils2.formatLongDate(data.getString("HourlyFromDate"))
                                + " | " + context.getResources().getString(R.string.request_state_lr_from_time) + " " + DateUtils2.formatLongDate(data.getString("HourlyFromDate"))
                                + "-" + data.getString("FromTime")
                                + " | " + context.getResources().getString(R.string.request_state_lr_to_time) + " " + DateUtils2.formatLongDate(data.getString("HourlyToDate"))
                                + "-" + data.getString("ToTime")
                                + " | " + context.getResources().getString(R.string.request_state_lr_num_hours) + " " + data.getString("HourString")
                                + " | " + context.getResources().getString(R.string.request_state_lr_covering_person) + " " + coveringPerson +
                                " |  " + context.getResources().getString(R.string.request_state_lr_leave_reason) + " " + reason
                                + " | " + context.getResources().getString(R.string.request_state_lr_comment) + " " + comment));
                    } else {
                        //System Full day leave
                        if (data.getString("NoOfDays").equalsIgnoreCase("0.5")) {
                            // Same half-day choice as the IsHourly-null branch: "0.5" days with FH
                            // anywhere in LeaveDayList gives First Half, and otherwise Second
                            // Half.
                            String sectionName = "(First Half)";
                            if (data.getString("LeaveDayList").contains("FH")) {
                                sectionName = "(First Half)";
                            } else {
                                sectionName = "(Second Half)";
                            }

                            holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_lr_leave_type) + " " + data.getString("LeaveTypeName")
                                    + " | " + context.getResources().getString(R.string.request_state_lr_date) + " " + DateUtils2.formatLongDate(data.getString("StartDate")) + sectionName
                                    + " | " + context.getResources().getString(R.string.request_state_lr_no_date) + " " + data.getString("NoOfDays")
                                    + " | " + context.getResources().getString(R.string.request_state_lr_covering_person) + " " + coveringPerson +
                                    " |  " + context.getResources().getString(R.string.request_state_lr_leave_reason) + " " + reason
                                    + " | " + context.getResources().getString(R.string.request_state_lr_comment) + " " + comment));
                        } else {
                            // Full-day range layout for IsHourly false, built the same way as the
                            // IsHourly-null range.
                            holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_lr_leave_type) + " " + data.getString("LeaveTypeName")
                                    + " | " + context.getResources().getString(R.string.request_state_lr_start_date) + " " + DateUtils2.formatLongDate(data.getString("StartDate"))
                                    + " | " + context.getResources().getString(R.string.request_state_lr_end_date) + " " + DateUtils2.formatLongDate(data.getString("EndDate"))
                                    + " | " + context.getResources().getString(R.string.request_state_lr_no_date) + " " + data.getString("NoOfDays")
                                    + " | " + context.getResources().getString(R.string.request_state_lr_covering_person) + " " + coveringPerson +
                                    " |  " + context.getResources().getString(R.string.request_state_lr_leave_reason) + " " + reason
                                    + " | " + context.getResources().getString(R.string.request_state_lr_comment) + " " + comment));
                        }

                    }
                }

            }

            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 21) {
                // For object 21 the summary is the formatted Date, the ready-made FromTimeString
                // and ToTimeString texts joined by the "to" label, HourString, and the comment
                // with the same null-to-"-" rule.
                String comment = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }

                holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_slr_date) + " " + DateUtils2.formatLongDate(data.getString("Date"))
                        + " | " + context.getResources().getString(R.string.request_state_slr_from) + " " + data.getString("FromTimeString")
                        + " " + context.getResources().getString(R.string.request_state_slr_to) + " " + data.getString("ToTimeString")
                        + " | " + context.getResources().getString(R.string.request_state_slr_hours) + " " + data.getString("HourString")
                        + " | " + context.getResources().getString(R.string.request_state_slr_comment) + " " + comment));

            }

            //Leave cancellation request
            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 22) {

                // half days counted from the first entry of the leave day list
                double leaveCancellationDay = 0.0;
                // The cancelling-day count stays 0.0 when LeaveDayList is absent or JSON null.
                if (!data.isNull("LeaveDayList")) {
                    // Only the first array entry is counted: its text is split on commas and each
                    // part counts 0.5. For example, an entry with two comma-separated parts gives
                    // 1.0, and one with no comma gives 0.5. An empty string also splits into one
                    // part, giving 0.5. An empty array throws a JSONException at get(0).
                    leaveCancellationDay = data.getJSONArray("LeaveDayList").get(0).toString().split("[,]").length * 0.5;
                }
                String comment = "-";

                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }

                // With IsHourly absent, null or false (the branch below), the row shows FromDate
                // to ToDate with the computed cancelling days. With IsHourly true, it shows each
                // formatted date joined to its time by ":" and HourString as the cancelled hours.
                if (data.isNull("IsHourly")) {
                    holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_clr_start_date) + " " + DateUtils2.formatLongDate(data.getString("FromDate"))
                            + " | " + context.getResources().getString(R.string.request_state_clr_end_date) + " " + DateUtils2.formatLongDate(data.getString("ToDate"))
                            + " | " + context.getResources().getString(R.string.request_state_clr_cancelling_days) + " " + leaveCancellationDay
                            + " | " + context.getResources().getString(R.string.request_state_clr_coment) + " " + comment));
                } else {
                    if (data.getBoolean("IsHourly")) {
                        holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_clr_start_date) + " " + DateUtils2.formatLongDate(data.getString("HourlyFromDate"))
                                + ":" + data.getString("FromTime")
                                + " | " + context.getResources().getString(R.string.request_state_clr_end_date) + " " + DateUtils2.formatLongDate(data.getString("HourlyToDate"))
                                + ":" + data.getString("ToTime")
                                + " | " + context.getResources().getString(R.string.request_state_clr_cancelling_hours) + " " + data.getString("HourString")
                                + " | " + context.getResources().getString(R.string.request_state_clr_coment) + " " + comment));
                    } else {
                        holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_clr_start_date) + " " + DateUtils2.formatLongDate(data.getString("FromDate"))
                                + " | " + context.getResources().getString(R.string.request_state_clr_end_date) + " " + DateUtils2.formatLongDate(data.getString("ToDate"))
                                + " | " + context.getResources().getString(R.string.request_state_clr_cancelling_days) + " " + leaveCancellationDay
                                + " | " + context.getResources().getString(R.string.request_state_clr_coment) + " " + comment));
                    }
                }


            }

            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 23) {

                // For object 23 the layout matches object 21, but the times come from the raw
                // FromTime and ToTime fields rather than the pre-formatted strings.
                String comment = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }
                holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_cslr_date) + " " + DateUtils2.formatLongDate(data.getString("Date"))
                        + " | " + context.getResources().getString(R.string.request_state_cslr_from) + " " + data.getString("FromTime")
                        + " " + context.getResources().getString(R.string.request_state_cslr_to) + " " + data.getString("ToTime")
                        + " | " + context.getResources().getString(R.string.request_state_cslr_hours) + " " + data.getString("HourString")
                        + " | " + context.getResources().getString(R.string.request_state_cslr_comment) + " " + comment));

            }

            //Shift change request
            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 24) {

                // Shows the formatted Date with the CurrentShiftName and NewShiftName fields, then
                // the comment.
                String comment = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }

                holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_scr_date) + " " + DateUtils2.formatLongDate(data.getString("Date"))
                        + " | " + context.getResources().getString(R.string.request_state_scr_current) + " " + data.getString("CurrentShiftName")
                        + " | " + context.getResources().getString(R.string.request_state_scr_new) + " " + data.getString("NewShiftName")
                        + " | " + context.getResources().getString(R.string.request_state_scr_comment) + " " + comment));

            }

            // Shift Exchange request
            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 25) {
                // Like the shift change layout, with the EmployeeName field added after the date
                // under the "with" label.
                String comment = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }

                holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_selr_date) + " " + DateUtils2.formatLongDate(data.getString("Date"))
                        + " | " + context.getResources().getString(R.string.request_state_selr_with) + " " + data.getString("EmployeeName")
                        + " | " + context.getResources().getString(R.string.request_state_selr_current) + " " + data.getString("CurrentShiftName")
                        + " | " + context.getResources().getString(R.string.request_state_selr_new) + " " + data.getString("NewShiftName")
                        + " | " + context.getResources().getString(R.string.request_state_selr_comment) + " " + comment));

            }

            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 43) {

                // Object 43 shows only the comment, and reuses the leave-request comment label for
                // it.
                String comment = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }

                // Passed through Html.fromHtml like the other branches, so markup in Remarks is
                // rendered.
                holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_lr_comment) + " " + comment));

            }

            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 44) {

                // Object 44 has ten display values that all start as "-". Each date field is
                // formatted, and if the formatted text equals the fixed sentinel string in the
                // checks below it stays "-". Otherwise the field is formatted a second time and
                // shown.
                String comment = "-";
                String travelingDate = "-";
                String OldInDate = "-";
                String newInDate = "-";
                String oldOutDate = "-";
                String newOutDate = "-";
                String oldInDate2 = "-";
                String newInDate2 = "-";
                String oldOutDate2 = "-";
                String newOutDate2 = "-";

                // The sentinel test runs on DateUtils2's formatted output, not on the raw JSON. It
                // relies on formatLongDate producing exactly that text for the placeholder value,
                // compared without regard to case.
                if (DateUtils2.formatLongDate(data.getString("Date")).equalsIgnoreCase("01 January 1901")) {
                    travelingDate = "-";
                } else {
                    travelingDate = DateUtils2.formatLongDate(data.getString("Date"));
                }

                // The same sentinel rule repeats for every in and out date below, each read from
                // its own key. A missing key throws a JSONException, which ends the description.
                if (DateUtils2.formatLongDate(data.getString("OldInDate")).equalsIgnoreCase("01 January 1901")) {
                    OldInDate = "-";
                } else {
                    OldInDate = DateUtils2.formatLongDate(data.getString("OldInDate"));
                }

                if (DateUtils2.formatLongDate(data.getString("NewInDate")).equalsIgnoreCase("01 January 1901")) {
                    newInDate = "-";
                } else {
                    newInDate = DateUtils2.formatLongDate(data.getString("NewInDate"));
                }

                if (DateUtils2.formatLongDate(data.getString("OldOutDate")).equalsIgnoreCase("01 January 1901")) {
                    oldOutDate = "-";
                } else {
                    oldOutDate = DateUtils2.formatLongDate(data.getString("OldOutDate"));
                }

                if (DateUtils2.formatLongDate(data.getString("NewOutDate")).equalsIgnoreCase("01 January 1901")) {
                    newOutDate = "-";
                } else {
                    newOutDate = DateUtils2.formatLongDate(data.getString("NewOutDate"));
                }

                if (DateUtils2.formatLongDate(data.getString("OldInDate2")).equalsIgnoreCase("01 January 1901")) {
                    oldInDate2 = "-";
                } else {
                    oldInDate2 = DateUtils2.formatLongDate(data.getString("OldInDate2"));
                }

                if (DateUtils2.formatLongDate(data.getString("NewInDate2")).equalsIgnoreCase("01 January 1901")) {
                    newInDate2 = "-";
                } else {
                    newInDate2 = DateUtils2.formatLongDate(data.getString("NewInDate2"));
                }

                if (DateUtils2.formatLongDate(data.getString("OldOutDate2")).equalsIgnoreCase("01 January 1901")) {
                    oldOutDate2 = "-";
                } else {
                    oldOutDate2 = DateUtils2.formatLongDate(data.getString("OldOutDate2"));
                }

                if (DateUtils2.formatLongDate(data.getString("NewOutDate2")).equalsIgnoreCase("01 January 1901")) {
                    newOutDate2 = "-";
                } else {
                    newOutDate2 = DateUtils2.formatLongDate(data.getString("NewOutDate2"));
                }

                // Remarks follows the same null-to-"-" rule as every other branch.
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }


                // Only NewInDate2 decides whether the second set of in/out fields is shown. When
                // it is the sentinel, all the fields ending in 2 are left out, whatever the other
                // second-set dates hold.
                if (!DateUtils2.formatLongDate(data.getString("NewInDate2")).equalsIgnoreCase("01 January 1901")) {
                    // Times such as OldInTime and NewOutTime2 are inserted as raw strings, while
                    // dates use the dash-or-formatted values computed above.
                    holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_tcr_date) + " " + travelingDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_in_date) + " " + OldInDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_in_date) + " " + newInDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_in_time) + " " + data.getString("OldInTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_in_time) + " " + data.getString("NewInTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_out_date) + " " + oldOutDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_out_date) + " " + newOutDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_out_time) + " " + data.getString("OldOutTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_out_time) + " " + data.getString("NewOutTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_in_date2) + " " + oldInDate2
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_in_date2) + " " + newInDate2
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_in_time2) + " " + data.getString("OldInTime2")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_in_time2) + " " + data.getString("NewInTime2")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_out_date2) + " " + oldOutDate2
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_out_date2) + " " + newOutDate2
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_out_time2) + " " + data.getString("OldOutTime2")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_out_time2) + " " + data.getString("NewOutTime2")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_coment) + " " + comment));
                } else {
                    // Shorter layout: travel date, the first set of old and new in and out dates
                    // and times, and the comment.
                    holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_tcr_date) + " " + travelingDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_in_date) + " " + OldInDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_in_date) + " " + newInDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_in_time) + " " + data.getString("OldInTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_in_time) + " " + data.getString("NewInTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_out_date) + " " + oldOutDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_out_date) + " " + newOutDate
                            + " | " + context.getResources().getString(R.string.request_state_tcr_old_out_time) + " " + data.getString("OldOutTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_new_out_time) + " " + data.getString("NewOutTime")
                            + " | " + context.getResources().getString(R.string.request_state_tcr_coment) + " " + comment));
                }


            }
            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 33) {
                // Object 33 gets a fixed "-" set directly, without Html.fromHtml and without
                // reading any field of the form.
                holder.description.setText("-");

            }
            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 46) {

                // Month must be the text of an integer from 1 to 12, because it is shifted to a
                // zero-based array index; for example "3" becomes index 2, the third entry of
                // request_state_potr_months.
                String monthName = context.getResources().getStringArray(R.array.request_state_potr_months)[Integer.parseInt(data.getString("Month")) - 1];
                String comment = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }
                // Year and TotalOvertime are shown as they appear in the JSON, with no formatting.
                holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_potr_year) + " " + data.getString("Year")
                        + " | " + context.getResources().getString(R.string.request_state_potr_month) + " " + monthName
                        + " | " + context.getResources().getString(R.string.request_state_potr_total_hr) + " " + data.getString("TotalOvertime")
                        + " | " + context.getResources().getString(R.string.request_state_potr_comment) + " " + comment));

            }
            // Overtime Request
            else if (requestItem.getModuleId() == 2 && requestItem.getObjectId() == 45) {
                // The overtime layout pairs the formatted Date with OverTimeFrom as the start and
                // the formatted ToDate with OverTimeTo as the end, then HourString and the
                // comment.
                String comment = "-";
                if (data.getString("Remarks").equalsIgnoreCase("null")) {
                    comment = "-";
                } else {
                    comment = data.getString("Remarks");
                }

                holder.description.setText(Html.fromHtml(context.getResources().getString(R.string.request_state_otr_from) + " " + DateUtils2.formatLongDate(data.getString("Date"))
                        + " " + data.getString("OverTimeFrom")
                        + " | " + context.getResources().getString(R.string.request_state_otr_to) + " " + DateUtils2.formatLongDate(data.getString("ToDate"))
                        + " " + data.getString("OverTimeTo")
                        + " | " + context.getResources().getString(R.string.request_state_otr_hours) + " " + data.getString("HourString")
                        + " | " + context.getResources().getString(R.string.request_state_otr_comment) + " " + comment));

            }

        } catch (ParseException e) {
            // Comes from DateUtils2.formatLongDate. Every branch sets the description only after
            // all its values are built, so the row keeps its previous description text.
            e.printStackTrace();
        } catch (JSONException e) {
            // Raised by a malformed form, a missing key or a non-boolean IsHourly; as with a
            // ParseException, the description is left untouched and binding goes on.
            e.printStackTrace();
        }


        // The status letter is matched without regard to case: P pending, C approved, R rejected,
        // D cancelled, H half approved. Each sets the background, label, left icon, icon padding
        // and text colour. Any other letter leaves these views as they were from an earlier bind.
        if (requestItem.getRequestStatus().equalsIgnoreCase("P")) {
            holder.timeBackground.setBackgroundResource(R.drawable.draw_request_status_pending);
            holder.status.setText(context.getResources().getText(R.string.request_state_btn_pending));
            // Passing 0 for the top, right and bottom drawables clears them, so only the left
            // status icon remains.
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_pending, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources()
                    .getDimensionPixelSize(R.dimen.drawable_padding));
            holder.status.setTextColor(context.getResources().getColor(R.color.request_state_pending_text_color));
        } else if (requestItem.getRequestStatus().equalsIgnoreCase("C")) {
            holder.timeBackground.setBackgroundResource(R.drawable.draw_request_status_approved);
            holder.status.setText(context.getResources().getText(R.string.request_state_btn_approve));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_approve, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources()
                    .getDimensionPixelSize(R.dimen.drawable_padding));
            holder.status.setTextColor(context.getResources().getColor(R.color.request_state_approved_text_color));
        } else if (requestItem.getRequestStatus().equalsIgnoreCase("R")) {
            holder.timeBackground.setBackgroundResource(R.drawable.draw_request_status_reject);
            holder.status.setText(context.getResources().getText(R.string.request_state_btn_reject));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_rejected, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources()
                    .getDimensionPixelSize(R.dimen.drawable_padding));
            holder.status.setTextColor(context.getResources().getColor(R.color.request_state_regected_text_color));
        } else if (requestItem.getRequestStatus().equalsIgnoreCase("D")) {
            // A cancelled request reuses the rejected background and text colour, and differs only
            // in its label and icon.
            holder.timeBackground.setBackgroundResource(R.drawable.draw_request_status_reject);
            holder.status.setText(context.getResources().getText(R.string.request_state_btn_cancel));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_cancel, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources()
                    .getDimensionPixelSize(R.dimen.drawable_padding));
            holder.status.setTextColor(context.getResources().getColor(R.color.request_state_regected_text_color));
        } else if (requestItem.getRequestStatus().equalsIgnoreCase("H")) {
            // Half approval has its own background, label, icon and colour, distinct from both
            // approved and rejected.
            holder.timeBackground.setBackgroundResource(R.drawable.draw_request_status_half_approved);
            holder.status.setText(context.getResources().getText(R.string.request_state_btn_half_approve));
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_partially, 0, 0, 0);
            holder.status.setCompoundDrawablePadding(context.getResources()
                    .getDimensionPixelSize(R.dimen.drawable_padding));
            holder.status.setTextColor(context.getResources().getColor(R.color.request_state_half_approved_text_color));
        }


        // These defaults are only used if the parse below succeeds, because both setText calls sit
        // inside the try; on a ParseException the day and month views keep their earlier text.
        String monthName = "";
        int dayName = 0;


        try {
            // DateFormat.parse(String) reads from the start and does not need to consume the whole
            // string, so trailing text after the seconds, such as a fractional part, is ignored.
            // Text that does not match the pattern at the start throws a ParseException.
            Date date = dateFormat.parse(requestItem.getRequestedDate());
            // Date.getMonth is zero-based, 0 for the first month through 11 for the last, in the
            // default time zone.
            int month = date.getMonth();

            // The array must hold at least twelve entries, one per month in calendar order,
            // because the switch below indexes it with 0 to 11.
            String[] months = context.getResources().getStringArray(R.array.request_state_item_months);

            // Each case i picks months[i], so the switch gives the same result as months[month];
            // for example a month value of 3 selects months[3], the fourth entry.
            switch (month) {
                case 0:
                    monthName = months[0];
                    break;
                case 1:
                    monthName = months[1];
                    break;
                case 2:
                    monthName = months[2];
                    break;
                case 3:
                    monthName = months[3];
                    break;
                case 4:
                    monthName = months[4];
                    break;
                case 5:
                    monthName = months[5];
                    break;
                case 6:
                    monthName = months[6];
                    break;
                case 7:
                    monthName = months[7];
                    break;
                case 8:
                    monthName = months[8];
                    break;
                case 9:
                    monthName = months[9];
                    break;
                case 10:
                    monthName = months[10];
                    break;
                case 11:
                    monthName = months[11];
                    break;
            }

            // Day of the month, 1 to 31, in the default time zone.
            dayName = date.getDate();

            holder.month.setText(monthName);
            // Appending "" makes a String; passing the bare int to setText would select the
            // overload that treats it as a string resource id.
            holder.title.setText(dayName + "");

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(RequestItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops any animation set on the row view so a reused holder does not carry it into its
        // next position.
        holder.itemView.clearAnimation();
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged rebinds every visible row, since no
     * change positions are known.
     */
    public void setItems(List<RequestItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Caches the five child views of a row, looked up once when the row is inflated, so each bind
     * can set them without searching the view tree again.
     */
    public static class RequestItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout timeBackground;
        TextView title;
        TextView month;
        TextView description;
        TextView status;

        public RequestItemViewHolder(View itemView) {
            super(itemView);
            // The casts must match the view types declared in row_request_item_list for these ids,
            // or the constructor throws a ClassCastException.
            timeBackground = (RelativeLayout) itemView.findViewById(R.id.request_item_time_bg);
            title = (TextView) itemView.findViewById(R.id.hr_title);
            month = (TextView) itemView.findViewById(R.id.month);
            description = (TextView) itemView.findViewById(R.id.description);
            status = (TextView) itemView.findViewById(R.id.status);

            // Registers the holder itself as the click listener of the whole row, so a tap
            // anywhere on it is delivered to onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
