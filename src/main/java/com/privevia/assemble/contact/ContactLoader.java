package com.privevia.assemble.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads the phone's contacts from the platform's contacts provider and lays them out as list rows:
 * a letter header, then the contacts under that letter, letters A-Z first and "#" last.
 */
public class ContactLoader {
    private static final String OTHERS = "#";

    /**
     * One row per contact, with the first number the provider gives for it. Reads nothing (and
     * returns an empty list) when the provider gives no cursor.
     */
    public static List<ContactItem> load(Context context) {
        List<ContactModel> contacts = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    if (seen.add(id)) {
                        contacts.add(new ContactModel(id, name, firstLetter(name), cursor.getString(2)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(contacts, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel o1, ContactModel o2) {
                int byLetter = compareLetters(o1.getFirstLetter(), o2.getFirstLetter());
                return byLetter != 0 ? byLetter : collator.compare(nonNull(o1.getContactName()), nonNull(o2.getContactName()));
            }
        });
        List<ContactItem> items = new ArrayList<>();
        String letter = null;
        for (ContactModel contact : contacts) {
            if (!contact.getFirstLetter().equals(letter)) {
                letter = contact.getFirstLetter();
                items.add(new IndexedContact(letter));
            }
            items.add(contact);
        }
        return items;
    }

    /**
     * A-Z for a name starting with a Latin letter or a Chinese character (its pinyin's first
     * letter), "#" for anything else.
     */
    static String firstLetter(String name) {
        String trimmed = nonNull(name).trim();
        if (trimmed.isEmpty()) {
            return OTHERS;
        }
        char first = trimmed.charAt(0);
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyins != null && pinyins.length > 0 && !pinyins[0].isEmpty()) {
            first = pinyins[0].charAt(0);
        }
        char upper = Character.toUpperCase(first);
        return upper >= 'A' && upper <= 'Z' ? String.valueOf(upper) : OTHERS;
    }

    private static int compareLetters(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        if (OTHERS.equals(a) || OTHERS.equals(b)) {
            return OTHERS.equals(a) ? 1 : -1;
        }
        return a.compareTo(b);
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
