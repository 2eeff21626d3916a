/*
 * Guide dialog using the anim/permission_guide/vivo animation, opened through startVivoGuide with
 * FLAG_ACTIVITY_NEW_TASK so a non-activity context can launch it.
 */
package com.privevia.assemble.permission.guide;

import android.content.Context;
import android.content.Intent;

public class VivoGuideActivity extends BaseGuideActivity {

    @Override
    String getAnimationPath() {
        return "anim/permission_guide/vivo";
    }

    public static void startVivoGuide(Context context) {
        Intent i = new Intent(context, VivoGuideActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
