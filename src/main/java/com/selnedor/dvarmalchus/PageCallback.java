package com.selnedor.dvarmalchus;

public interface PageCallback {
    void onComplete();
    void onPageChanged(int value);
    void onPageRangeChanged(int start, int end);
}
