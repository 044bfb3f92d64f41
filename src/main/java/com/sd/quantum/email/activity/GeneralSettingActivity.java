/*
 * Lets the user ask the system to make this app a default handler through a switch, and on each
 * idle finish tries to register a preferred activity for email intents. settingDefaultApp flips
 * the switch first, then starts a system request under DEFAULT_EMAIL_CODE; onActivityResult
 * settles the switch from the result. On Android 10 and later the request goes through RoleManager
 * for the SMS role. From KitKat through Android 9 it uses the change-default intent, and below
 * KitKat only the first flip happens.
 */
package com.sd.quantum.email.activity;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.ImageView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.widget.Switch;

import java.util.List;

public class GeneralSettingActivity extends BaseActivity {
    private Switch swDefaultApp;
    private ImageView ivGeneralSettingBack;
    /**
     * Request code shared by both request paths and matched again in onActivityResult.
     */
    private static int DEFAULT_EMAIL_CODE = 12;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sw_default_app:
                    settingDefaultApp();

                    break;
                case R.id.iv_general_setting_back:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Lists every activity that answers MAIN with the email category. If the given package and
     * activity are among them, it registers that component as preferred for the filter and passes
     * all found components as the set it was chosen from. The found entry's match value is used as
     * the match quality. If the query returns null or the component isn't listed, nothing changes.
     */
    private void setDefaultLauncher(PackageManager pm, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_APP_EMAIL);
        intent.setAction(Intent.ACTION_MAIN);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if (resolveInfos == null) {
            return;
        }

        ComponentName defaultComponentName = new ComponentName(packageName, activityName);
        ComponentName[] componentNames = new ComponentName[resolveInfos.size()];
        int foundPosition = -1;
        for (int i = 0; i < componentNames.length; i++) {
            ResolveInfo info = resolveInfos.get(i);
            componentNames[i] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            //Querying result, the preference will be set when findout
            if (activityName.equals(info.activityInfo.name) && packageName.equals(info.activityInfo.packageName)) {
                foundPosition = info.match;
            }
        }
        //If preference not found, nothing will be set
        if (foundPosition == -1) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_EMAIL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addPreferredActivity(filter, foundPosition, componentNames,
                defaultComponentName);
    }

    /**
     * The switch is flipped by hand before the system request, and is flipped back if the
     * request is declined or never offered.
     */
    private void settingDefaultApp() {
        swDefaultApp.toggle();
        Context context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);;
            // The role is requested only when it exists and this app doesn't hold it yet.
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS) && !roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                startActivityForResult(roleRequestIntent, DEFAULT_EMAIL_CODE);
            } else {
                swDefaultApp.toggle();
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            // Names this package as the candidate the system change-default dialog offers.
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
            startActivityForResult(intent, DEFAULT_EMAIL_CODE);
        }
    }

    /**
     * If the request for DEFAULT_EMAIL_CODE is not accepted, the switch is flipped back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEFAULT_EMAIL_CODE && resultCode != RESULT_OK) {
            swDefaultApp.toggle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_general_setting);
        swDefaultApp = findViewById(R.id.sw_default_app);
        ivGeneralSettingBack = findViewById(R.id.iv_general_setting_back);
        swDefaultApp.setOnClickListener(clickListener);
        ivGeneralSettingBack.setOnClickListener(clickListener);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        PackageManager pm = getPackageManager();
        // Runs each time the idle phase finishes. The package and activity names are fixed, so the
        // call acts only when that exact component answers email MAIN intents.
        setDefaultLauncher(pm, "com.sd.quantum.email", "com.sd.quantum.email.MainActivity");

    }
}
