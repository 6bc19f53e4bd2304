/*
 * Stand-in for the MaterialRefreshLayout library's MaterialRefreshListener (com.cjj.materialrefeshlayout is
 * not served by any registry). TchatActivity subclasses it anonymously and overrides both callbacks.
 */
package com.cjj;

/**
 * Callbacks of MaterialRefreshLayout: onRefresh on a release past the threshold, onfinish from
 * finishRefresh().
 */
public abstract class MaterialRefreshListener {

    /** Called when the user pulled the content down far enough and let go. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** Called once MaterialRefreshLayout.finishRefresh() has ended the refresh. */
    public abstract void onfinish();
}
