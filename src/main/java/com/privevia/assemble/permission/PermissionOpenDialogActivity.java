/*
 * Shows a dialog-sized screen that lists permission rows, each with a title, a description and an
 * open button whose state is read from SharedPreferences. start stores the message and the row
 * list in static fields before launching, and initViews reads them. Launching the class by any
 * other route shows whatever the previous start call left. Tapping a closed row acts by
 * PermissionType: runtime permissions go through PermissionHelper.requestWithCallback, and special
 * permissions open a system settings screen. For settings the app cannot query, the user is then
 * asked to confirm. onResume re-reads the real state of the queryable permissions, so the rows
 * update after the user comes back from a prompt or a settings screen.
 */
package com.privevia.assemble.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.R;
import lib.common.base.adapter.BaseRecyclerAdapter;
import lib.common.base.adapter.BaseViewHolder;
import com.privevia.assemble.permission.settings.AutoStartSettings;
import com.privevia.assemble.permission.settings.SpecialPermissionSettings;
import lib.sdk.base.util.Logger;
import com.privevia.assemble.utils.SpUtil;
import com.privevia.assemble.views.dialog.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionOpenDialogActivity extends Activity {

    /**
     * One row of the list. Its opened flag is stored in the SharedPreferences file
     * sp_name_permission_status, keyed by the enum constant's name. All entities of the same type
     * therefore share one stored value, and that value survives restarts.
     */
    public static class PermissionEntity implements Serializable {
        private PermissionType permissionType;
        private String spName = "sp_name_permission_status";
        private boolean opened;

        public PermissionEntity() {
        }

        public PermissionType getPermissionType() {
            return permissionType;
        }

        public boolean isPermissionOpened() {
            // Reads the stored value on every call, with a default of false, and keeps the field
            // only as a copy. permissionType must be set before this method or setPermissionOpened
            // is called, because both call name() on it.
            opened = SpUtil.getBoolean(spName, permissionType.name(), false);
            Logger.debug("isPermissionOpened permissionType.name:" + permissionType.name() + "," + opened);
            return opened;
        }

        /**
         * Writes to SharedPreferences first, then updates the field, and returns this for
         * chaining.
         */
        public PermissionEntity setPermissionOpened(boolean permissionOpened) {
            Logger.debug("setPermissionOpened permissionType.name:" + permissionType.name() + "," + permissionOpened);
            SpUtil.putBoolean(spName, permissionType.name(), permissionOpened);
            opened = permissionOpened;
            return this;
        }

        public void setPermissionType(PermissionType permissionType) {
            this.permissionType = permissionType;
        }

        public PermissionEntity(PermissionType permissionType) {
            this.permissionType = permissionType;
        }
    }

    /**
     * Static so that start can pass data to the instance the system creates. The list given to
     * start is kept by reference, not copied.
     */
    private static String message = "";
    /**
     * Starts as an empty list, so refreshPermissionStatus has nothing to loop over until start
     * supplies rows.
     */
    private static List<PermissionEntity> entities = new ArrayList<>();

    /**
     * Opens the list with the given message above the given rows. NEW_TASK lets callers pass a
     * non-Activity Context.
     */
    public static void start(Context context, String message, List<PermissionEntity> entities) {
        PermissionOpenDialogActivity.message = message;
        PermissionOpenDialogActivity.entities = entities;
        Intent intent = new Intent(context, PermissionOpenDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private View backButton;
    private RecyclerView recyclerView;
    private CheckBox neverShowBox;
    private PermissionAdapter adapter;
    private TextView tipView;

    private void initViews() {
        backButton = findViewById(R.id.view_close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipView = findViewById(R.id.tv_title);
        tipView.setText(message);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PermissionAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(entities);

        neverShowBox = findViewById(R.id.cb_never_show);
        // Stores the inverse of the box: checking it saves false, meaning the guide should not be
        // shown again, and unchecking it saves true.
        neverShowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PermissionOpenDialogActivity.setShowPermissionGuide(!isChecked);
            }
        });
    }

    /**
     * Runs from onResume and sets the opened flag of eight types from the live system state,
     * writing each back to SharedPreferences. AUTO_START, LOCK_SCREEN_SHOW, NOTIFICATION_LISTEN
     * and BACKGROUND_SHOW have no branch here, so they keep the value last confirmed in
     * showOpenStatusDialog.
     */
    private void refreshPermissionStatus() {
        for (PermissionEntity entity : entities) {
            if (entity.getPermissionType() == PermissionType.TOAST) {
                if (SpecialPermissionSettings.canDrawOverlays(PermissionOpenDialogActivity.this)) {
                    entity.setPermissionOpened(true);
                } else {
                    entity.setPermissionOpened(false);
                }
                // Each matched row triggers a full rebind, because bindView reads the stored flag
                // again. Rows of the four unqueried types trigger none.
                adapter.notifyDataSetChanged();
            } else if (entity.getPermissionType() == PermissionType.SYSTEM_SETTINGS) {
                if (SpecialPermissionSettings.canWriteSettings(PermissionOpenDialogActivity.this)) {
                    entity.setPermissionOpened(true);
                } else {
                    entity.setPermissionOpened(false);
                }
                adapter.notifyDataSetChanged();
            } else if (entity.getPermissionType() == PermissionType.CALL_LOG) {
                // Both permissions of the pair must be granted; if only READ_CALL_LOG is held,
                // areAllGranted returns false and the row stays closed.
                entity.setPermissionOpened(
                        PermissionHelper.areAllGranted(PermissionOpenDialogActivity.this, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)
                );
                adapter.notifyDataSetChanged();
            } else if (entity.getPermissionType() == PermissionType.STORAGE) {
                // The same rule applies to storage: with READ granted but WRITE refused, the row
                // is stored as not opened.
                entity.setPermissionOpened(
                        PermissionHelper.areAllGranted(PermissionOpenDialogActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                );
                adapter.notifyDataSetChanged();
            } else if (entity.getPermissionType() == PermissionType.CONTACT) {
                entity.setPermissionOpened(
                        PermissionHelper.areAllGranted(PermissionOpenDialogActivity.this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                );
                adapter.notifyDataSetChanged();
            } else if (entity.getPermissionType() == PermissionType.ANSWER_PHONE) {
                // Answering calls and the two types below are checked with a single permission
                // each, through isGranted.
                entity.setPermissionOpened(
                        PermissionHelper.isGranted(PermissionOpenDialogActivity.this, Manifest.permission.ANSWER_PHONE_CALLS)
                );
                adapter.notifyDataSetChanged();
            } else if (entity.getPermissionType() == PermissionType.LOCATION) {
                entity.setPermissionOpened(
                        PermissionHelper.isGranted(PermissionOpenDialogActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                );
                adapter.notifyDataSetChanged();
            } else if (entity.getPermissionType() == PermissionType.PHONE_STATE) {
                entity.setPermissionOpened(
                        PermissionHelper.isGranted(PermissionOpenDialogActivity.this, Manifest.permission.READ_PHONE_STATE)
                );
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves the guide flag under the key permission_show in the SharedPreferences file
     * sp_name_permission_show. It is static, so it can be called without an instance.
     */
    public static void setShowPermissionGuide(boolean show) {
        SpUtil.putBoolean("sp_name_permission_show", "permission_show", show);
    }


    /**
     * Declared as a non-static inner class so that bindView can call the enclosing activity's
     * requestPermission.
     */
    public class PermissionAdapter extends BaseRecyclerAdapter<PermissionEntity> {
        public PermissionAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_permission_open;
        }

        @Override
        public void bindView(final BaseViewHolder holder, int position) {
            final PermissionEntity entity = getData().get(position);
            // 主标题
            TextView titleTv = (TextView) holder.findView(R.id.tv_title);
            titleTv.setText(entity.getPermissionType().getTitle());
            // 说明
            TextView desTv = (TextView) holder.findView(R.id.tv_desc);
            desTv.setText(entity.getPermissionType().getDesc());
            // 开启按钮
            Button openBt = (Button) holder.findView(R.id.btn_open);
            // Reading the stored flag on each bind lets notifyDataSetChanged show a change made by
            // setPermissionOpened.
            boolean opened = entity.isPermissionOpened();
            openBt.setBackgroundResource(opened ? R.drawable.bg_permission_opened : R.drawable.bg_permission_closed);
            openBt.setTextColor(Color.parseColor(opened ? "#11AEFF" : "#FFFFFF"));
            openBt.setText(opened ? "已开启" : "开启");
            // RecyclerView reuses holders, so an opened row must clear its listener. Otherwise a
            // button last bound to a closed row would keep requesting that row's permission.
            if (!opened) {
                openBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission(entity);
                    }
                });
            } else {
                openBt.setOnClickListener(null);
            }
        }
    }

    /**
     * Special permissions open a system screen. TOAST is later checked by refreshPermissionStatus;
     * the other five also show a confirmation dialog. Runtime permissions go through
     * requestWithCallback. There, onGranted only stores true, onDenied changes nothing, and the
     * row is repainted when refreshPermissionStatus runs on the next onResume.
     */
    private void requestPermission(final PermissionEntity entity) {
        PermissionType permission = entity.getPermissionType();
        if (permission == PermissionType.TOAST) {
            // No confirmation dialog follows, because canDrawOverlays is read again in
            // refreshPermissionStatus when this screen resumes.
            SpecialPermissionSettings.openOverlaySettings(PermissionOpenDialogActivity.this);
        } else if (permission == PermissionType.AUTO_START) {
            AutoStartSettings.openAutoStartSettings(PermissionOpenDialogActivity.this);
            // Auto-start state cannot be queried here. The confirmation dialog is shown at once
            // and is waiting when the user comes back, and the answer given there is what gets
            // stored.
            showOpenStatusDialog(entity);
        } else if (permission == PermissionType.LOCK_SCREEN_SHOW) {
            SpecialPermissionSettings.openAppInfo(PermissionOpenDialogActivity.this);
            showOpenStatusDialog(entity);
        } else if (permission == PermissionType.SYSTEM_SETTINGS) {
            SpecialPermissionSettings.openWriteSettings(PermissionOpenDialogActivity.this);
            // This row is written both by the dialog's answer and by canWriteSettings in
            // refreshPermissionStatus, and the later of the two writes is the one that is kept.
            showOpenStatusDialog(entity);
        } else if (permission == PermissionType.NOTIFICATION_LISTEN) {
            SpecialPermissionSettings.openNotificationListenerSettings(PermissionOpenDialogActivity.this);
            showOpenStatusDialog(entity);
        } else if (permission == PermissionType.BACKGROUND_SHOW) {
            SpecialPermissionSettings.openAppDetails(PermissionOpenDialogActivity.this);
            showOpenStatusDialog(entity);
        } else if (permission == PermissionType.CALL_LOG) {
            // Requests READ and WRITE together, the same pair that refreshPermissionStatus checks.
            PermissionHelper.requestWithCallback(PermissionOpenDialogActivity.this,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            entity.setPermissionOpened(true);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        } else if (permission == PermissionType.STORAGE) {
            // The order differs from the one used in refreshPermissionStatus. That has no effect,
            // because areAllGranted requires every entry regardless of order.
            PermissionHelper.requestWithCallback(PermissionOpenDialogActivity.this,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            entity.setPermissionOpened(true);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (permission == PermissionType.CONTACT) {
            PermissionHelper.requestWithCallback(PermissionOpenDialogActivity.this,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            entity.setPermissionOpened(true);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        } else if (permission == PermissionType.ANSWER_PHONE) {
            PermissionHelper.requestWithCallback(PermissionOpenDialogActivity.this,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            entity.setPermissionOpened(true);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },
                    Manifest.permission.ANSWER_PHONE_CALLS);
        } else if (permission == PermissionType.LOCATION) {
            PermissionHelper.requestWithCallback(PermissionOpenDialogActivity.this,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            entity.setPermissionOpened(true);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },
                    Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (permission == PermissionType.PHONE_STATE) {
            PermissionHelper.requestWithCallback(PermissionOpenDialogActivity.this,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            entity.setPermissionOpened(true);
                        }

                        @Override
                        public void onDenied() {

                        }
                    },
                    Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Asks the user whether they turned the setting on and stores the answer either way.
     * notifyDataSetChanged then repaints the button from the stored flag.
     */
    void showOpenStatusDialog(final PermissionEntity entity) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("是否已开启【" + entity.getPermissionType().getTitle() + "】");
        dialog.setNegativeButton("未开启",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        entity.setPermissionOpened(false);
                        adapter.notifyDataSetChanged();
                    }
                });
        dialog.setPositiveButton("已开启",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        entity.setPermissionOpened(true);
                        adapter.notifyDataSetChanged();
                    }
                });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The window is centered, 80% of the display width wide and as tall as its content. For a
     * display 1080 pixels wide, lp.width is (int)(1080 × 0.8) = 864. Outside taps do not finish
     * the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_open_dialog);
        Window window = this.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        // Zero decor padding lets the content fill the whole width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setFinishOnTouchOutside(false);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first show, so the rows reflect the system state before the user taps
        // anything.
        refreshPermissionStatus();
    }
}
