/*
 * Drives a target pager from a source pager. When the user starts dragging the source, the target
 * begins a fake drag and each scroll step is replayed on it as a pixel delta. A page selection or
 * a return to idle ends the fake drag, and a selection also moves the target to that page. Every
 * callback is first passed to the optional delegate. lastOffsetPixels holds the previous offset,
 * and Integer.MIN_VALUE means there is none yet.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Mirrors drags and page selections of the source pager onto the target pager.
 */
public final class PageSyncListener extends ViewPager2.OnPageChangeCallback {
   final ViewPager2.OnPageChangeCallback delegate;
   final ViewPager2 source;
   final ViewPager2 target;
   private float positionOffset;
   private int lastOffsetPixels;

   @Override
   public void onPageScrollStateChanged(int state) {
      ViewPager2.OnPageChangeCallback delegate = this.delegate;
      if (delegate != null) {
         delegate.onPageScrollStateChanged(state);
      }

      // Nothing happens here while the source itself is being fake dragged. With two of these
      // listeners set on opposite pagers, this stops the target's replayed movement from driving
      // the source back.
      if (!this.source.isFakeDragging() && state == ViewPager2.SCROLL_STATE_DRAGGING && !this.target.isFakeDragging()) {
         this.target.beginFakeDrag();
      } else if (!this.source.isFakeDragging() && state == ViewPager2.SCROLL_STATE_IDLE && this.target.isFakeDragging()) {
         // A drag that snaps back to its page selects none, so the drag ends here.
         this.target.endFakeDrag();
         this.lastOffsetPixels = Integer.MIN_VALUE;
      }

   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      ViewPager2.OnPageChangeCallback delegate = this.delegate;
      if (delegate != null) {
         delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      if (!this.source.isFakeDragging()) {
         if (!this.target.isFakeDragging()) {
            return;
         }

         // The first scroll after a fake drag starts only records the baseline offset.
         if (this.lastOffsetPixels == Integer.MIN_VALUE) {
            this.lastOffsetPixels = positionOffsetPixels;
            return;
         }

         // A zero offset is skipped and leaves the baseline unchanged.
         if (positionOffsetPixels == 0) {
            return;
         }

         // Replays the change since the last step: if the previous offset was 120 and the new one
         // is 150, the target is dragged by -30.
         int offset = this.lastOffsetPixels - positionOffsetPixels;
         float convertedOffset = (float)offset;
         this.positionOffset = convertedOffset;
         this.target.fakeDragBy(convertedOffset);
         this.lastOffsetPixels = positionOffsetPixels;
      }

   }

   @Override
   public void onPageSelected(int position) {
      ViewPager2.OnPageChangeCallback delegate = this.delegate;
      if (delegate != null) {
         delegate.onPageSelected(position);
      }

      if (!this.source.isFakeDragging()) {
         if (this.target.isFakeDragging()) {
            this.target.endFakeDrag();
            this.lastOffsetPixels = Integer.MIN_VALUE;
         }

         // Unless the source is fake dragging, the target moves to the selected page, ending any
         // fake drag first.
         this.target.setCurrentItem(position, true);
      }

   }

   PageSyncListener(ViewPager2.OnPageChangeCallback delegate, ViewPager2 source, ViewPager2 target) {
      this.delegate = delegate;
      this.source = source;
      this.target = target;
      this.lastOffsetPixels = Integer.MIN_VALUE;
   }
}
