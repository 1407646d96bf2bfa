/*
 * Callbacks fired once for each card thrown past the threshold, by direction.
 */
package com.nordenor.swipecardrecyclerview;

public interface CardRemovedListener {

    void onSwipedRight();

    void onSwipedLeft();
}
