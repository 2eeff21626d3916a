package com.privevia.assemble.contact;

/**
 * One row of the contact list: a letter header (type 1, IndexedContact) or a contact (type 2,
 * ContactModel).
 */
public interface ContactItem {
    int getType();
}
