package com.baoyz.swipemenulistview;

import android.content.Context;

// Stand-in for SwipeMenuItem of the swipe-menu list library (com.baoyz.swipemenulistview, not
// served by any registry here): one action of a row's swipe menu, shown by its title.
public class SwipeMenuItem {
    private String title;

    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
