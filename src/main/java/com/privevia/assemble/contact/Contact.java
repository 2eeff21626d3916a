/*
 * Serializable contact holding a name, one or more phone numbers and a selection flag.
 */
package com.privevia.assemble.contact;

import java.io.Serializable;

public class Contact implements Serializable {

    public Contact() {

    }

    public Contact(String name, String... phones) {
        this.name = name;
        this.phones = phones;
    }

    String name;
    /**
     * Null after the no-arg constructor until setPhone is called, while getPhoneStr reads its
     * length.
     */
    String[] phones;
    boolean selected;

    public String getName() {
        return name;
    }

    public String getPhoneStr() {
        if (phones.length == 1) {
            // A single number comes back bare. Otherwise each number gets a trailing ";", so
            // {"1","2"} gives "1;2;" and an empty array gives "".
            return phones[0];
        } else {
            StringBuilder builder = new StringBuilder();
            for (String phone : phones) {
                builder.append(phone).append(";");
            }
            return builder.toString();
        }
    }

    public String[] getPhones() {
        return phones;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String... phones) {
        this.phones = phones;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }

}
