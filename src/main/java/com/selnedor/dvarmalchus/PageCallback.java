/*
 * Three notifications: completion, an item dismissed at a position, and an item moved.
 */
package com.selnedor.dvarmalchus;

public interface PageCallback {
    void onComplete();
    void onItemDismissed(int position);
    void onItemMoved(int from, int to);
}
