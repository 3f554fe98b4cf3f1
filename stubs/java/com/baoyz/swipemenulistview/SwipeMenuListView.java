package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

// Stand-in for SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview, not
// served by any registry here): a plain ListView that asks its SwipeMenuCreator for a row's menu
// and reports the chosen menu item to its OnMenuItemClickListener. A swipe to the left on a row
// shows that row's menu as a plain popup (no animation); performMenuItemClick(position, index)
// chooses an item as a tap on it does.
public class SwipeMenuListView extends ListView {

    /** Told which item of which row's menu was chosen; index counts the menu's items from 0. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    private float downY;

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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && downX - event.getX() > getWidth() / 4f
                && Math.abs(event.getY() - downY) < downX - event.getX()) {
            showMenu(pointToPosition((int) downX, (int) downY));
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Shows the menu of the row at position beside the row; choosing an item reports it. */
    private void showMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        SwipeMenu menu = createMenu();
        if (row == null || menu.getMenuItems().isEmpty()) {
            return;
        }
        PopupMenu popup = new PopupMenu(getContext(), row);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            popup.getMenu().add(0, i, i, menu.getMenuItems().get(i).getTitle());
        }
        popup.setOnMenuItemClickListener(item -> performMenuItemClick(position, item.getItemId()));
        popup.show();
    }

    private SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menu;
    }

    /**
     * Chooses item index of the menu of the row at position: the creator builds that row's menu and
     * the listener gets the row, the menu and the index. Returns the listener's answer, or false
     * when there is no such row, no such item or no listener.
     */
    public boolean performMenuItemClick(int position, int index) {
        if (menuItemClickListener == null || position < 0 || position >= getCount()) {
            return false;
        }
        SwipeMenu menu = createMenu();
        if (index < 0 || index >= menu.getMenuItems().size()) {
            return false;
        }
        return menuItemClickListener.onMenuItemClick(position, menu, index);
    }
}
