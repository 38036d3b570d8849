/*
 * Serializes one reimbursement claim into JSON text: budget period, claim type and amount, the
 * family member it is for, tax and currency details. The constructor keeps the values, and toJson
 * writes them in constructor order as hand-built text. reimbursementId, familyMemberId and
 * currencyCode are quoted in the output even though they are held as ints, while ModuleId,
 * ObjectId, BudgetPeriodId and ExchangeRate stay bare numbers.
 */
package com.obladex.hcmv2.form;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementPayload {
    /**
     * All of these are ints. reimbursementId, familyMemberId and currencyCode are written as
     * quoted strings, so 7 appears as "7". exchangeRate is written as a bare whole number.
     */
    private int moduleId, objectId, budgetPeriodId, reimbursementId, familyMemberId, currencyCode, exchangeRate;
    /**
     * amount and totalRequestAmount are text and are sent quoted, so "12.50" keeps its trailing
     * zero. employeeCode is written unquoted and must already be a valid JSON number.
     */
    private String employeeCode, reimbursementName, reimbursementType, amount, reimbursementFor, familyMemberCategory
            , familyMemberName, legislativeCode, currencySymbol, taxName, totalRequestAmount;

    /**
     * Only assigns the arguments to fields. Parameter order differs from field declaration order,
     * so arguments must follow this signature.
     */
    public ReimbursementPayload(int moduleId, int objectId, int budgetPeriodId, String employeeCode, int reimbursementId,
                                String reimbursementName, String reimbursementType, String amount, String totalRequestAmount,
                                String reimbursementFor, int familyMemberId, String familyMemberCategory, String familyMemberName,
                                String legislativeCode, int currencyCode, String currencySymbol, String taxName, int exchangeRate) {
        this.moduleId = moduleId;
        this.objectId = objectId;
        this.budgetPeriodId = budgetPeriodId;
        this.employeeCode = employeeCode;
        this.reimbursementId = reimbursementId;
        this.reimbursementName = reimbursementName;
        this.reimbursementType = reimbursementType;
        this.amount = amount;
        this.totalRequestAmount = totalRequestAmount;
        this.reimbursementFor = reimbursementFor;
        this.familyMemberId = familyMemberId;
        this.familyMemberCategory = familyMemberCategory;
        this.familyMemberName = familyMemberName;
        this.legislativeCode = legislativeCode;
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
        this.taxName = taxName;
        this.exchangeRate = exchangeRate;

    }

    /**
     * The result is the concatenated text at the end. TotalRequestAmount in that text comes from
     * totalRequestAmount, and text fields pass through escape.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ModuleId", moduleId);
            jsonObject.put("ObjectId", objectId);
            jsonObject.put("BudgetPeriodId",budgetPeriodId);
            jsonObject.put("EmployeeCode", employeeCode);
            jsonObject.put("ReimbursementId", reimbursementId);
            jsonObject.put("ReimbursementName", reimbursementName);
            jsonObject.put("ReimbursementType", reimbursementType);
            jsonObject.put("Amount", amount);
            jsonObject.put("TotalRequestAmount", amount);
            jsonObject.put("ReimbursementFor", reimbursementFor);
            jsonObject.put("FamilyMemberId", familyMemberId);
            jsonObject.put("FamilyMemberCategory", familyMemberCategory);
            jsonObject.put("FamilyMemberName", familyMemberName);
            jsonObject.put("LegislativeCode", legislativeCode);
            jsonObject.put("CurrencyCode", currencyCode);
            jsonObject.put("CurrencySymbol", currencySymbol);
            jsonObject.put("TaxName", taxName);
            jsonObject.put("ExchangeRate", exchangeRate);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Int ids are wrapped in literal quotes here without escape, which needs none for digits.
        // Text fields are escaped, and a null one is written as "null".
        return "{\"ModuleId\":" + moduleId +
                ",\"ObjectId\":" + objectId +
                ",\"BudgetPeriodId\":" + budgetPeriodId +
                ",\"EmployeeCode\":" + employeeCode +
                ",\"ReimbursementId\":\"" + reimbursementId + "\"" +
                ",\"ReimbursementName\":\"" + escape(reimbursementName) + "\"" +
                ",\"ReimbursementType\":\"" + escape(reimbursementType) + "\"" +
                ",\"Amount\":\"" + escape(amount) + "\"" +
                ",\"TotalRequestAmount\":\"" + escape(totalRequestAmount) + "\"" +
                ",\"ReimbursementFor\":\"" + escape(reimbursementFor) + "\"" +
                ",\"FamilyMemberId\":\"" + familyMemberId + "\"" +
                ",\"FamilyMemberCategory\":\"" + escape(familyMemberCategory) + "\"" +
                ",\"FamilyMemberName\":\"" + escape(familyMemberName) + "\"" +
                ",\"LegislativeCode\":\"" + escape(legislativeCode) + "\"" +
                ",\"CurrencyCode\":\"" + currencyCode + "\"" +
                ",\"CurrencySymbol\":\"" + escape(currencySymbol) + "\"" +
                ",\"TaxName\":\"" + escape(taxName) + "\"" +
                ",\"ExchangeRate\":" + exchangeRate + "}";
    }

    /**
     * Escapes through JSONObject.quote and strips the outer quotes, so the literal quotes in
     * toJson wrap the value; a null becomes the text null.
     */
    private static String escape(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }
}
