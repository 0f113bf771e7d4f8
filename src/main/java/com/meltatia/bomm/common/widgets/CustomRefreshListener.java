/*
 * Both refresh callbacks post an empty message with a 1000 ms delay to a new Handler. That
 * Handler's handleMessage reports the matching operation as finished with SUCCEED. No data is
 * fetched.
 */
package com.meltatia.bomm.common.widgets;

import android.os.Handler;
import android.os.Message;

/**
 * Placeholder listener that loads nothing: it reports refresh or load-more finished as SUCCEED
 * after 1000 ms.
 */
public class CustomRefreshListener implements PullToRefreshLayout.OnRefreshListener{
    /**
     * new Handler() binds to the looper of the calling thread, so this must be called on a thread
     * that has one, normally the UI thread. The finish call later runs on that same thread.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

}
