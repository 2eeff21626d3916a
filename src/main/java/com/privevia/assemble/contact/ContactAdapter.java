/*
 * Shows contact-list rows, letter headers of type 1 and contacts of type 2, in a RecyclerView and
 * tracks which contacts are selected. The selection is one set shared by the row click handler,
 * the bulk setters and isSelected, which SelectedItemDecoration reads while drawing. Every change
 * goes through selectionChanged, which redraws all rows and hands the listener the live set.
 * getPosition and getHintItems scan the rows in order to serve a side index.
 */
package com.privevia.assemble.contact;

import lib.assemble.core.Ids;
import lib.assemble.core.Layouts;
import lib.common.base.adapter.BaseViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The contact list: letter headers and contact rows. Tapping a contact row selects or unselects
 * it; every change of the selection goes to the listener.
 */
public class ContactAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ContactAdapterListener {
        /**
         * Receives the adapter's own set, not a copy, so it reflects later changes and changing it
         * changes the selection.
         */
        void onSelectionChanged(Set<ContactModel> selected);
    }

    /**
     * The adapter keeps the caller's list; changing that list without calling setData leaves the
     * RecyclerView out of step.
     */
    private List<ContactItem> items = new ArrayList<>();
    /**
     * In the order the contacts were picked.
     */
    private final Set<ContactModel> selected = new LinkedHashSet<>();
    private ContactAdapterListener listener;

    public void setListener(ContactAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<ContactItem> items) {
        // Null becomes an empty list so getItemCount and the scans never see null.
        this.items = items == null ? new ArrayList<ContactItem>() : items;
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection with the given contacts.
     */
    public void setSelected(List<ContactModel> models) {
        // The models need not be among the current rows; membership follows ContactModel's equals
        // and hashCode.
        selected.clear();
        selected.addAll(models);
        selectionChanged();
    }

    /**
     * Selects every contact row, or none.
     */
    public void selectAll(boolean all) {
        selected.clear();
        if (all) {
            for (ContactItem item : items) {
                // Only contact rows are added; e.g. rows [header A, alice, bob] select two
                // contacts.
                if (item.getType() == 2) {
                    selected.add((ContactModel) item);
                }
            }
        }
        selectionChanged();
    }

    public Set<ContactModel> getSelected() {
        // The live set, as passed to the listener.
        return selected;
    }

    public boolean isSelected(int position) {
        // Out-of-range positions, including RecyclerView.NO_POSITION (-1), read as not selected,
        // so decorations can pass raw child positions.
        return position >= 0 && position < items.size() && selected.contains(items.get(position));
    }

    /**
     * The row of the header with this letter, or else of the first contact with this name; -1
     * when there is none.
     */
    public int getPosition(String text) {
        for (int i = 0; i < items.size(); i++) {
            ContactItem item = items.get(i);
            // Headers match on their letter and contacts on their name; a header comes before its
            // contacts, so "A" finds the A header before a contact named "A". A null text never
            // matches.
            String key = item.getType() == 1 ? ((IndexedContact) item).getLetter() : ((ContactModel) item).getContactName();
            if (text != null && text.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The names of the contacts under this letter, in list order.
     */
    public List<String> getHintItems(String letter) {
        List<String> names = new ArrayList<>();
        for (ContactItem item : items) {
            // Only contact rows are compared, and names come out in row order.
            if (item.getType() == 2 && ((ContactModel) item).getFirstLetter().equals(letter)) {
                names.add(((ContactModel) item).getContactName());
            }
        }
        return names;
    }

    private void selectionChanged() {
        // A full refresh, because a single change alters a checkbox and the tint of its row, and
        // the bulk setters may touch any row.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selected);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type decides the layout in onCreateViewHolder and the branch in onBindViewHolder.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 gets the contact row layout.
        int layout = viewType == 1 ? Layouts.item_contact_letter : Layouts.item_contact;
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ContactItem item = items.get(position);
        if (item.getType() == 1) {
            ((TextView) holder.findView(Ids.tv_letter)).setText(((IndexedContact) item).getLetter());
            // Headers get no click listener; RecyclerView recycles holders per view type, so a
            // header view never carries a contact's listener.
            return;
        }
        final ContactModel contact = (ContactModel) item;
        ((TextView) holder.findView(Ids.tv_name)).setText(contact.getContactName());
        ((TextView) holder.findView(Ids.tv_number)).setText(contact.getNumber());
        ((CheckBox) holder.findView(Ids.cb_selected)).setChecked(selected.contains(contact));
        // Set on every bind, replacing the listener left from the contact this recycled view
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the contact was not selected, so one tap adds it and
                // the next tap removes it.
                if (!selected.remove(contact)) {
                    selected.add(contact);
                }
                selectionChanged();
            }
        });
    }
}
