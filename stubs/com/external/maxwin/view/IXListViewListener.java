// Working replacement of the maxwin XListView listener: pull-to-refresh / load-more callbacks.
package com.external.maxwin.view;

public interface IXListViewListener {
    void onRefresh(int id);

    void onLoadMore(int id);
}
