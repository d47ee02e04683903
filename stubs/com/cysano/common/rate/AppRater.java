// Stand-in for the maker's common library's rating helper: a dialog asking to rate the app; its
// positive button opens the store page for the context's package and marks the app rated.
package com.cysano.common.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.cysano.common.preferences.Preferences;

public class AppRater {

    private static final String KEY_RATED = "app_rater_rated";

    public static AppRater sharedInstance = new AppRater();

    public boolean isRateEnabled() {
        return true;
    }

    /** True until the user has gone to the store from the rate dialog. */
    public boolean canRate() {
        return isRateEnabled() && !(Boolean) Preferences.getInstance().getValue(KEY_RATED, Boolean.FALSE);
    }

    public void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("评分")
                .setMessage("喜欢这个应用吗？请给我们评分。")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.getInstance().putValue(KEY_RATED, Boolean.TRUE);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
