// Stand-in for the Google Play services class the code takes its log tag from; that library is
// not served. Only the member the app uses.
package com.google.android.gms.internal;

public class zzs {
    public static final String TAG = "Volley";
}
