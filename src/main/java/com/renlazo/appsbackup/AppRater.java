/*
 * Decides on each call whether to show a rating dialog, keeping its counters in the private
 * "apprater" preferences file. maybeShowRateDialog increments a launch count, records the
 * first-launch time once, and shows the dialog when the count reaches the stored threshold (3 by
 * default). It then commits the editor, which the dialog's buttons keep and commit again later.
 * Rating or declining sets a flag that makes later calls return at once, while "Remind me later"
 * resets the count and raises the threshold to 6.
 */
package com.renlazo.appsbackup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    private final static String packageName = AppRater.class.getPackage().getName();
    /**
     * Reloaded from preferences on every maybeShowRateDialog call, so the value the remind button
     * writes here only lasts until then.
     */
    private static int launchUntilPromote = 3;

    public static void maybeShowRateDialog(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        launchUntilPromote = prefs .getInt("launch_until_promote", 3);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Show the dialog once enough launches have passed
        if (launch_count >= launchUntilPromote) {
            // With a zero-day offset this passes whenever the clock reads at or after the stored
            // first-launch time, so the launch count alone decides.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (0 * DateUtils.DAY_IN_MILLIS)) {
                // Example with the default threshold 3: launches 1 and 2 return without a dialog,
                // and the third shows it. Every later launch shows it again until a button changes
                // the stored state.
                showRateDialog(context, editor);
            }
        }
        // Runs after show() returns, so the new count and first-launch time are saved before any
        // button is pressed; the buttons reuse this same editor.
        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Apps Backup & Restore");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using Apps Backup & Restore, please take a moment to rate it. Thanks for your support!");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setPadding(4, 0, 4, 10);
        tv.setTextColor(Color.WHITE);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        b1.setText("Rate Apps Backup & Restore");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("No, thanks");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        b3.setText("Remind me later");
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    // Restarting from 0 with threshold 6 means the dialog next appears on the
                    // sixth launch after this click.
                    editor.putLong("launch_count", 0);
                    editor.putInt("launch_until_promote", 6);
                    launchUntilPromote = 6;
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
