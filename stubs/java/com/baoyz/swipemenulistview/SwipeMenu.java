package com.baoyz.swipemenulistview;

// Stand-in for SwipeMenu of the swipe-menu list library (com.baoyz.swipemenulistview, not served
// by any registry here): the menu of one row, handed to the SwipeMenuCreator to fill and to the
// OnMenuItemClickListener with the chosen item. The app calls none of its members.
public class SwipeMenu {
}
