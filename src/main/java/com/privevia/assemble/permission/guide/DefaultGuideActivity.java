/*
 * Shows a dialog at 70% of the screen with the app's icon, its name and manufacturer-specific
 * written steps for enabling auto-start. On confirm it tries to open that manufacturer's system
 * manager screen and then finishes. startGuide passes the "full" flag; onCreate reads it into
 * fullSteps before initViews builds the instruction text from it and the lowercased
 * Build.MANUFACTURER. The four start*Settings methods share componentIndex as a cursor into their
 * component arrays. Each advances the cursor before a launch attempt and retries the next entry
 * when startActivity throws.
 */
package com.privevia.assemble.permission.guide;

import lib.common.base.R;
import lib.sdk.base.util.Logger;
import app.common.base.util.AppInfo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class DefaultGuideActivity extends Activity {
    /**
     * True gives the longer step list that begins with opening the system manager app; false gives
     * the shorter list that leaves those opening steps out.
     */
    private boolean fullSteps;
    private View confirmButton;
    private TextView guideTextView;
    private ImageView iconView;
    private TextView appNameView;
    /**
     * Lowercased in initViews before the click listener reads it, so the listener's case-sensitive
     * equals checks can match.
     */
    private String manufacturer;

    /**
     * Cursor shared by the four start*Settings methods, starting at 0 for each new activity
     * instance. Each array holds one entry, so one launch attempt moves it to 1, and any further
     * call logs and returns.
     */
    int componentIndex = 0;

    /**
     * Each array lists candidate entry points into one manufacturer's system manager app, tried in
     * order by the matching start*Settings method.
     */
    ComponentName[] iqooComponents = {
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity")
    };

    ComponentName[] colorosComponents = {
            new ComponentName("com.coloros.phonemanager", "com.coloros.phonemanager.FakeActivity")
    };


    ComponentName[] huaweiComponents = {
            new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.mainscreen.MainScreenActivity")
    };

    ComponentName[] miuiComponents = {
            new ComponentName("com.miui.securitycenter", "com.miui.securityscan.MainActivity")
    };

    private void initViews() {
        confirmButton = findViewById(R.id.btn_confirm);
        guideTextView = findViewById(R.id.tv_guide);
        iconView = findViewById(R.id.iv_app_icon);
        appNameView = findViewById(R.id.tv_app_name);

        String appName = AppInfo.getAppName(this);
        appNameView.setText(appName);
        Bitmap icon = AppInfo.getAppIcon(this);
        iconView.setImageBitmap(icon);

        // Stays empty when the manufacturer matches none of the branches below, which leaves the
        // guide text view blank.
        StringBuilder text = new StringBuilder();
        manufacturer = Build.MANUFACTURER;
        Logger.log("brand:" + manufacturer);
        manufacturer = manufacturer.toLowerCase();

        // Four manufacturers have a launch target. The fifth one that gets instruction text below
        // has none, so for it a click only finishes the activity. finish runs whether or not the
        // launch succeeded.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("vivo".equals(manufacturer)) {
                    startVivoSettings();
                } else if ("oppo".equals(manufacturer)) {
                    startOppoSettings();
                } else if ("huawei".equals(manufacturer)) {
                    startHuaweiSettings();
                } else if("xiaomi".equals(manufacturer)) {
                	startXiaomiSettings();
                }
                finish();
            }
        });

        // Each branch appends numbered lines, each ending in a newline, and the last step names
        // appName in brackets. Full mode adds the opening steps, so the step numbering differs
        // between the two modes.
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            if (fullSteps) {
                text.append("1. 打开【手机管家】\n");
                text.append("2. 找到【应用启动管理】\n");
                text.append("3. 找到【").append(appName).append("】");
                text.append("并打开\n");
            } else {
                text.append("1. 找到【").append(appName).append("】");
                text.append("并打开\n");
            }

        } else if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            if (fullSteps) {
                text.append("1. 打开【手机管家】, 找到【应用管理】\n");
                text.append("2. 找到【权限】\n");
                text.append("3. 找到【自启动管理】\n");
                text.append("4. 找到【").append(appName).append("】");
                text.append("并打开\n");
            } else {
                text.append("1. 找到【").append(appName).append("】");
                text.append("并打开\n");
            }

        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            if (fullSteps) {
                text.append("1. 打开【i管家】\n");
                text.append("2. 找到【权限管理】\n");
                text.append("3. 找到【自启动】\n");
                text.append("4. 找到【").append(appName).append("】");
                text.append("并打开\n");
            } else {
                text.append("1. 点击【权限】tab\n");
                text.append("2. 找到【自启动】\n");
                text.append("3. 找到【").append(appName).append("】");
                text.append("并打开\n");
            }

        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            if (fullSteps) {
                text.append("1. 打开【手机管家】\n");
                text.append("2. 找到【权限隐私】\n");
                text.append("3. 找到【自启动管理】\n");
                text.append("4. 找到【").append(appName).append("】");
                text.append("并打开\n");
            } else {
                text.append("1. 找到【自启动管理】\n");
                text.append("2. 找到【").append(appName).append("】");
                text.append("并打开\n");
            }

        } else if ("samsung".equalsIgnoreCase(manufacturer)) {
            if (fullSteps) {
                text.append("1. 打开【智能管理器】\n");
                text.append("2. 找到【自动运行应用程序】\n");
                text.append("3. 找到【").append(appName).append("】");
                text.append("并打开\n");
            } else {
                text.append("1. 找到【自动运行应用程序】\n");
                text.append("2. 找到【").append(appName).append("】");
                text.append("并打开\n");
            }

        }

        guideTextView.setText(text.toString());
    }

    /**
     * Same sizing as BaseGuideActivity: 70% of display width and height, centered, with outside
     * touches ignored. Back press is not overridden here, so back still closes this dialog.
     */
    private void configureWindow() {
        Window window = this.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (d.getWidth() * 0.7);
        p.height = (int) (d.getHeight() * 0.7);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
        setFinishOnTouchOutside(false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context. The "full" extra key
     * must match the one read in onCreate.
     */
    public static void startGuide(Context context, boolean full) {
        Intent i = new Intent(context, DefaultGuideActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("full", full);
        context.startActivity(i);
    }

    /**
     * Increments the index before startActivity, so when the launch throws (for example
     * ActivityNotFoundException) the recursive call tries the next entry. The length check ends
     * the recursion once the array is used up. With one entry: index 0 fails, the index becomes 1,
     * and the recursive call logs and returns.
     */
    private void startHuaweiSettings() {
        Logger.log("start index ："+componentIndex);

        if (componentIndex >= huaweiComponents.length) {
            Logger.log("start over index out of array："+componentIndex);
            return;
        }


        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(huaweiComponents[componentIndex]);
            componentIndex++;
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            startHuaweiSettings();
        }
    }


    /**
     * Same cursor-and-retry scheme as startHuaweiSettings, over colorosComponents.
     */
    private void startOppoSettings() {
        Logger.log("start index ："+componentIndex);

        if (componentIndex >= colorosComponents.length) {
            Logger.log("start over index out of array："+componentIndex);
            return;
        }


        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(colorosComponents[componentIndex]);
            componentIndex++;
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            startOppoSettings();
        }
    }

    /**
     * Same cursor-and-retry scheme, over iqooComponents.
     */
    private void startVivoSettings() {
        Logger.log("start index ："+componentIndex);

        if (componentIndex >= iqooComponents.length) {
            Logger.log("start over index out of array："+componentIndex);
            return;
        }


        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(iqooComponents[componentIndex]);
            componentIndex++;
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            startVivoSettings();
        }
    }

    /**
     * Same cursor-and-retry scheme, over miuiComponents.
     */
    private void startXiaomiSettings() {
        Logger.log("start index ："+componentIndex);

        if (componentIndex >= miuiComponents.length) {
            Logger.log("start over index out of array："+componentIndex);
            return;
        }


        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(miuiComponents[componentIndex]);
            componentIndex++;
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception:"+e.getMessage());
            startXiaomiSettings();
        }
    }

    /**
     * setContentView must come first because configureWindow and initViews use the inflated views.
     * fullSteps must be read before initViews, which uses it to choose the step list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_guide);
        fullSteps = getIntent().getBooleanExtra("full", false);
        configureWindow();
        initViews();
    }

}
