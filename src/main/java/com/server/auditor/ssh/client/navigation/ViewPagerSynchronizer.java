/*
 * Keeps two pagers in step by registering a PageSyncListener on each one, with each listener
 * pointed at the other pager.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.viewpager2.widget.ViewPager2;

public final class ViewPagerSynchronizer {
  private final ViewPager2 pager1;
  private final ViewPager2 pager2;
  private final ViewPager2.OnPageChangeCallback globalListener;
  private ViewPager2.OnPageChangeCallback listener1;
  private ViewPager2.OnPageChangeCallback listener2;

  public ViewPagerSynchronizer(ViewPager2 viewPager1, ViewPager2 viewPager2, ViewPager2.OnPageChangeCallback globalListener) {
    this.pager1 = viewPager1;
    this.pager2 = viewPager2;
    this.globalListener = globalListener;
  }

  private final ViewPager2.OnPageChangeCallback createSyncListener(ViewPager2 source, ViewPager2 target, ViewPager2.OnPageChangeCallback delegate) {
    return new PageSyncListener(delegate, source, target);
  }

  /**
   * Only pager1's listener forwards to globalListener, so that listener hears pager1's events
   * alone. Each call registers a further pair of callbacks, and the fields keep only the latest
   * pair.
   */
  public final void attachSync() {
    listener1 = this.createSyncListener(this.pager1, this.pager2, this.globalListener);
    listener2 = this.createSyncListener(this.pager2, this.pager1, null);
    this.pager1.registerOnPageChangeCallback(listener1);
    this.pager2.registerOnPageChangeCallback(listener2);
  }
}
