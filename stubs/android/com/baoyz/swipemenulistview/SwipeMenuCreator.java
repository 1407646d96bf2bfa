/* Stand-in for the swipe-menu list library (not served by the registry); written for this project from its callers. */
package com.baoyz.swipemenulistview;

/** Fills the menu that a row shows when it is swiped to the left. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
