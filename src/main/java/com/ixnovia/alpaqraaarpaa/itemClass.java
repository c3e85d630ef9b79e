/*
 * Holds one list entry: a title with an audio resource id, or a pair of ints bf and bt.
 */
package com.ixnovia.alpaqraaarpaa;

public class itemClass {
    String  Title;
    /**
     * Each constructor sets only its own fields, leaving the rest at 0 or null.
     */
    int Audio ,bf,bt;

    public itemClass(String title, int audio) {
        Title = title;
        Audio = audio;
    }
    public itemClass(String title) {
        Title = title;
    }

    public itemClass(int bf, int bt) {
        this.bf = bf;
        this.bt = bt;
    }

    public String getTitle() {
        return Title;
    }

    public int getAudio() {
        return Audio;
    }

    public int getBf() {
        return bf;
    }

    public int getBt() {
        return bt;
    }
}
