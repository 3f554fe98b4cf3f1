package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// Stand-in for SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview, not
// served by any registry here): a plain ListView that asks its SwipeMenuCreator for a row's menu
// and reports the chosen menu item to its OnMenuItemClickListener. No swipe gesture or animation;
// an item is chosen with performMenuItemClick(position, index).
public class SwipeMenuListView extends ListView {

    /** Told which item of which row's menu was chosen; index counts the menu's items from 0. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /**
     * Chooses item index of the menu of the row at position: the creator builds that row's menu and
     * the listener gets the row, the menu and the index. Returns the listener's answer, or false
     * when there is no such row or no listener.
     */
    public boolean performMenuItemClick(int position, int index) {
        if (menuItemClickListener == null || position < 0 || position >= getCount()) {
            return false;
        }
        SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menuItemClickListener.onMenuItemClick(position, menu, index);
    }
}
