/*
 * Guide dialog that plays the animation stored under anim/permission_guide/huawei.
 * startHuaweiGuide opens it with FLAG_ACTIVITY_NEW_TASK, so any context can launch it.
 */
package com.privevia.assemble.permission.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HuaweiGuideActivity extends BaseGuideActivity {

    @Override
    String getAnimationPath() {
        return "anim/permission_guide/huawei";
    }

    public static void startHuaweiGuide(Context context) {
        Intent i = new Intent(context, HuaweiGuideActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
