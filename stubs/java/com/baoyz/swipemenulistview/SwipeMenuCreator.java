package com.baoyz.swipemenulistview;

// Stand-in for SwipeMenuCreator of the swipe-menu list library (com.baoyz.swipemenulistview):
// fills the menu of a row of a SwipeMenuListView.
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
