package app.common.base.context;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The Application sets it
 * when the process starts.
 */
public class AppContext {
    private static final AppContext instance = new AppContext();
    private Context context;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
