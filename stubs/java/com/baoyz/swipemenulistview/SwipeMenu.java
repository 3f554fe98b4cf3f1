package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

// Stand-in for SwipeMenu of the swipe-menu list library (com.baoyz.swipemenulistview, not served
// by any registry here): the menu of one row, handed to the SwipeMenuCreator to fill and to the
// OnMenuItemClickListener with the chosen item.
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
