/*
 * Shows the user agreement as a bundled HTML page and records acceptance in the default
 * preferences. Callers use showIfNotAccepted to launch it for a result only while the flag is
 * unset. setAccepted and isAccepted write and read that same boolean key, and the back key ends
 * the screen with result 1.
 */
package com.velvilix.videomaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvilix.uibase.BaseActivity;

import java.util.Locale;

public class UserAgreementActivity extends BaseActivity {

    public static void setAccepted(Context context, boolean accepted) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("com.velvilix.videomaster.UserAgrrent.Accepted", accepted)
                .commit();
    }

    /**
     * Returns true only when it launched the screen, so the caller knows a result will arrive in
     * onActivityResult. The request code is also placed in the intent extras.
     */
    public static boolean showIfNotAccepted(Activity activity, int requestCode) {
        if (!isAccepted(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, null, activity,
                    UserAgreementActivity.class);
            intent.putExtra("com.velvilix.videomaster.UserAgrrent.RequestCode",
                    requestCode);
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Defaults to false, so a fresh install counts as not accepted.
     */
    public static boolean isAccepted(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences
                .getBoolean("com.velvilix.videomaster.UserAgrrent.Accepted", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_user_agreement, null);
        setContentView(root);

        WebView mWebView = (WebView) root.findViewById(R.id.content);
        TextView acceptButton = (TextView) root.findViewById(R.id.accept);
        acceptButton
                .setOnClickListener(new UserAgreementAcceptListener(this));
        // Any locale whose language is "zh", whatever its region, gets the Chinese page; every
        // other locale gets the English one.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            mWebView.loadUrl("file:///android_asset/policy.zh-CN.html");
        }
        else {
            mWebView.loadUrl("file:///android_asset/policy.en.html");
        }
    }

    /**
     * Back sets result 1 and finishes in place of normal back handling. Other keys return false
     * without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(1);
                finish();
                return true;
            default:
                return false;
        }
    }
}
