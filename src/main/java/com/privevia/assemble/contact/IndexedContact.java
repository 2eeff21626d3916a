package com.privevia.assemble.contact;

/**
 * The header row above the contacts whose names start with one letter ("#" for the others).
 */
public class IndexedContact implements ContactItem {
    private final String letter;

    public IndexedContact(String letter) {
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }

    @Override
    public int getType() {
        return 1;
    }
}
