/*
 * Opens a mail chooser with a feedback message. Its subject carries the app name, version name,
 * device model, OS release and SDK level. The single instance keeps the Context passed to the
 * first getInstance call and ignores the contexts passed later. It starts the chooser on that
 * first context.
 */
package com.mellario.songcutter.pro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.mellario.songcutter.R;

public class SendMailUtility {
    private Context context;
    private String defaultText ="";
    private String appVersion = "";
    private String deviceModel = "";
    private String osVersion;
    private static SendMailUtility  instance = null;
    private SendMailUtility(Context context) {
        this.context=context;
    }

    public static SendMailUtility getInstance(Context context) {
        if(instance ==null) {
            // 加入线程锁,防止多个线程同时进入此处，然后创建多个SendMailUtility实例
            synchronized (SendMailUtility.class) {
                if(instance ==null) {
                    instance = new SendMailUtility(context);
                }
            }
        }
        return instance;
    }

    /**
     * The message/rfc822 type makes the chooser offer apps that handle email. createChooser shows
     * the picker with chooserTitle as its heading.
     */
    private void sendEmail(String[] recipients, String title, String content, String chooserTitle) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, recipients);

        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        intent.putExtra(Intent.EXTRA_TEXT, content);

        context.startActivity(Intent.createChooser(intent, chooserTitle));

    }

    /**
     * Reads versionName for this app's package from PackageManager. If the lookup throws, the
     * result is an empty string.
     */
    private String getAppVersion(Context context) {

        PackageInfo packageInfo;
        String appVersion = "";
        try {

            String packName = this.context.getPackageName();

            packageInfo = context.getPackageManager().getPackageInfo(packName, 0);

            appVersion = packageInfo.versionName;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return appVersion;
    }

    public void sendFeedbackMail() {
        this.appVersion = getAppVersion(this.context);
        this.deviceModel = android.os.Build.MODEL;
        this.osVersion = android.os.Build.VERSION.RELEASE;

        // The subject is built as: feedback label, " - ", app name, the version in parentheses,
        // then the model, OS release and Build.VERSION.SDK, comma-separated, in a second pair of
        // parentheses.
        String mailTitle = context.getResources().getString(R.string.setting_group_zero_child_zero) + " - "

                + context.getResources().getString(R.string.app_name) + "(" + this.appVersion + ")"

                + "(" + this.deviceModel + ", " + this.osVersion + ", " + Build.VERSION.SDK + ")";

        String[] recipients = { "feedback@mail.example" };

        String chooserTitle = context.getResources().getString(R.string.CHOOSE_CLIENT_TO_SENDMESSAGE);

        String content = context.getResources().getString(R.string.MESSAGE_ISSUES_DESCRIPTION);

        sendEmail(recipients, mailTitle, content, chooserTitle);
    }
}
