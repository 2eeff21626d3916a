/*
 * Runs crash reporting in a background service that CrashHandler starts. start packs the trace,
 * debug flag and module name into an intent. onHandleIntent runs on the service's worker thread:
 * in debug mode it shows the trace as a toast, and it passes the trace to CrashRecorder. The debug
 * flag also turns the recorder's file log and analytics debug output on or off for each report.
 */
package com.miui.zeus.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.zeus.utils.AppEnvironment;

import common.diagnostics.base.logging.Logger;

public class CrashReportService extends IntentService {
    private Handler mainHandler;

    public CrashReportService() {
        super("CrashMonitorService");

        mainHandler = AppEnvironment.getMainHandler();
    }

    public static void start(Context context, boolean debug,
            String exceptionInfo, String moduleName) {
        // Nothing is started without a context, a trace and a module name, so onHandleIntent
        // always receives all three extras.
        if (context == null || TextUtils.isEmpty(exceptionInfo)
                || TextUtils.isEmpty(moduleName)) {
            Logger.debug("CrashMonitorService", "start error, param is null");
            return;
        }

        Intent intent = new Intent(context, CrashReportService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exception", exceptionInfo);
        intent.putExtra("debug", debug);
        intent.putExtra("moduleName", moduleName);

        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppEnvironment is set up here, before onHandleIntent first creates CrashRecorder, whose
        // constructor reads AppEnvironment.getContext().
        AppEnvironment.init(this);
        Logger.info("CrashMonitorService", "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String exceptionInfo = intent
                .getStringExtra("exception");
        final boolean debug = intent.getBooleanExtra("debug",
                false);

        if (debug) {
            // Toasts must be shown on the main thread, so the display is posted there from this
            // worker thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CrashReportService.this, exceptionInfo, Toast.LENGTH_LONG).show();
                }
            });
        }

        Logger.debug("CrashMonitorService", exceptionInfo);

        CrashRecorder recorder = CrashRecorder.getInstance();
        recorder.setEnabled(debug);
        recorder.report(exceptionInfo,
                intent.getStringExtra("moduleName"));
    }
}
