/*
 * Public, non-final static string that any code can reassign at run time.
 */
package com.obladex.hcmv2.fcm;

public class GcmConfig {
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
