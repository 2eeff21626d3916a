/*
 * Contact picker screen. onCreate builds the views, then shows a PermissionDialog for reading and
 * writing contacts. A grant loads the contacts into ContactAdapter and the slide bar; a cancel
 * closes the screen. Touching a slide-bar letter scrolls to it and opens a ContactFastScrollerHint
 * with the entries under that letter. The confirm button, shown only while something is selected,
 * hands the picks to the static callback and finishes.
 */
package com.privevia.assemble.contact;

import lib.assemble.core.Ids;
import lib.assemble.core.Layouts;
import lib.assemble.core.util.DimensionUtils;
import lib.sdk.base.util.StatusBarUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevia.assemble.base.BaseActivity;
import com.privevia.assemble.permission.PermissionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactSelectActivity extends BaseActivity implements ContactAdapter.ContactAdapterListener {
    private RecyclerView contactList;
    private ContactAdapter adapter;
    private CheckBox selectAllBox;
    private ContactFastScrollerHint hintView;
    private SlideBarIconFontView slideBar;
    private TextView confirmButton;
    private SelectedItemDecoration selectedDecoration;
    /**
     * Handed to the adapter as the starting selection every time contacts load.
     */
    private ArrayList<ContactModel> selectedModels = new ArrayList<>();

    /**
     * Static, so it is shared by every instance of this screen. It is cleared when the screen
     * finishes, not when it is made again (turned), so the finished screen's listener is not kept.
     */
    private static SelectionCallback callback;

    public interface SelectionCallback {
        void onSelected(List<ContactModel> selectedItems);
    }

    /**
     * Opens the picker; once the user confirms, the picks, sorted by letter, go to the callback.
     */
    public static void start(Context context, SelectionCallback callback) {
        ContactSelectActivity.callback = callback;
        Intent intent = new Intent(context, ContactSelectActivity.class);
        // Needed so that start works with a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One index per type-1 item, in list order: for [A header, contact, contact, B header] the bar
     * gets A then B, each sized 14dp in pixels.
     */
    private void updateSlideBarIndexes(List<ContactItem> items) {
        List<SlideBarIconFontView.SlideBarIndex> slideBarIndexes = new ArrayList<>();
        for (ContactItem item : items) {
            if (item.getType() == 1) {
                IndexedContact indexedContact = (IndexedContact) item;
                SlideBarIconFontView.SlideBarIndex index = new SlideBarIconFontView.SlideBarIndex();
                index.setText(indexedContact.getLetter());
                index.setTextSize(DimensionUtils.dp2px(14.0F));
                slideBarIndexes.add(index);
            }
        }
        slideBar.setIndexs(slideBarIndexes);
    }

    private void loadContacts() {
        // Loaded synchronously inside this call. setData comes before setSelected so the selection
        // applies to the new rows.
        List<ContactItem> items = ContactLoader.load(this);
        adapter.setData(items);
        adapter.setSelected(selectedModels);
        updateSlideBarIndexes(items);
    }

    private void hideHintView() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // Nothing loads until permission is granted.
        requestContactPermission();
    }

    private void initViews() {
        findViewById(Ids.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectAllBox = findViewById(Ids.cb_select_all);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.selectAll(isChecked);
            }
        });
        contactList = findViewById(Ids.rv_contact);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter();
        adapter.setListener(this);
        contactList.setAdapter(adapter);
        ContactDividerDecoration itemDecoration = new ContactDividerDecoration(this);
        contactList.addItemDecoration(itemDecoration);
        // Created once and attached only when the selection becomes non-empty.
        selectedDecoration = new SelectedItemDecoration();
        hintView = findViewById(Ids.fast_scroller_hint);
        slideBar = findViewById(Ids.slide_bar);
        // Hidden until the first slide-bar touch.
        hintView.setVisibility(View.GONE);
        slideBar.setFlipListener(new SlideBarIconFontView.FlipListener() {
            @Override
            public void onFlip(int position, String text, Typeface tf, float size) {
                // Maps the touched letter to the adapter position that is scrolled to the top with
                // offset 0.
                int pos = adapter.getPosition(text);
                if (position != -1) {
                    ((LinearLayoutManager) contactList.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                }
                hintView.setVisibility(View.VISIBLE);
                // Raises the popup above its siblings so the list does not cover it.
                hintView.bringToFront();
                List<String> items = adapter.getHintItems(text);
                hintView.showHint(text, null, items, new ContactFastScrollerHint.OnHintClickListener() {
                    @Override
                    public void onItemClick(String letter, String item) {
                        // A tapped entry scrolls to its own row; -1 means no row matches, and
                        // nothing scrolls.
                        int pos = adapter.getPosition(item);
                        if (pos != -1) {
                            ((LinearLayoutManager) contactList.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                        }
                    }
                });
            }

            @Override
            public void onFlipEnd() {

            }
        });
        confirmButton = findViewById(Ids.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied so that sorting does not reorder what the adapter returned.
                ArrayList<ContactModel> datas = new ArrayList<>(adapter.getSelected());
                Collections.sort(datas, new Comparator<ContactModel>() {
                    @Override
                    public int compare(ContactModel o1, ContactModel o2) {
                        // Orders by the position of each contact's letter header. With A at 0 and
                        // B at 5, a B contact against an A contact gives 5 - 0 = 5, so A comes
                        // first. Contacts under one letter compare as 0, and Collections.sort,
                        // being stable, keeps their order.
                        return adapter.getPosition(o1.getFirstLetter()) - adapter.getPosition(o2.getFirstLetter());
                    }
                });
                // Null when start was not used or a finished instance has already cleared it.
                if (callback != null) {
                    callback.onSelected(datas);
                }
                finish();
            }
        });
    }

    private boolean isTouchInView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        // Edges count as inside: a view at (100, 200) sized 50x40 covers x 100..150 and y
        // 200..240.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    private void requestContactPermission() {
        PermissionDialog dialog = new PermissionDialog(this);
        dialog.setPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        dialog.setMessage("请授权读写通讯录权限, 用于选择通讯录的数据");
        dialog.setListener(new PermissionDialog.PermissionListener() {
            @Override
            public void onCancel() {
                // Refusing permission closes the picker without calling the callback.
                finish();
            }

            @Override
            public void onGranted() {
                loadContacts();
            }
        });
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a touch outside the hint closes it
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-based, matching getLocationOnScreen.
            if (!isTouchInView(hintView, (int) ev.getRawX(), (int) ev.getRawY())) {
                hideHintView();
            }
        }
        // Always dispatched on, so the same tap still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSelectionChanged(Set<ContactModel> selected) {
        if (selected == null || selected.size() <= 0) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            // Three picks read "确认选择(3)"; Locale.CHINA fixes how the number is formatted.
            confirmButton.setText(String.format(Locale.CHINA, "确认选择(%d)", selected.size()));
            // Removed first so the decoration is never attached twice.
            contactList.removeItemDecoration(selectedDecoration);
            contactList.addItemDecoration(selectedDecoration);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_contact_select);
        StatusBarUtils.setTransparent(this);
        // The views must exist before initData, since a grant calls loadContacts, which uses the
        // adapter and the slide bar.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            callback = null;
        }
    }
}
