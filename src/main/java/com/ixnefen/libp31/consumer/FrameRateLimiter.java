/*
 * Thins a stream of timestamps to about one accepted frame per interval, accumulating a slack
 * budget that grows by one interval per accepted frame; when a gap overruns the budget by more
 * than an interval, it resets. setInterval also resets it.
 */
package com.ixnefen.libp31.consumer;

public class FrameRateLimiter {
  private volatile long lastTimestamp = -1;
  private volatile long slackMs;
  private volatile long intervalMs;

  public FrameRateLimiter(long intervalMs) {
    this.intervalMs = intervalMs;
  }

  /**
   * Example with interval 66: t=0 is accepted and anchors; t=10 is accepted and slack becomes 66;
   * t=40 is rejected; t=70 is accepted and slack becomes 132. A gap of 300 after slack 132 resets
   * the anchor, so the next call is accepted again.
   */
  public boolean tryAcquire(long timestampNs) {
    boolean decision;
    if (lastTimestamp == -1) {
      lastTimestamp = timestampNs;
      decision = true;
    } else {
      long elapsedMs = timestampNs - lastTimestamp;
      if (elapsedMs >= slackMs) {
        if (elapsedMs - slackMs > intervalMs) {
          lastTimestamp = -1;
          slackMs = 0;
        }
        slackMs += intervalMs;
        decision = true;
      } else {
        decision = false;
      }
    }
    return decision;
  }

  public void setInterval(long intervalMs) {
    this.intervalMs = intervalMs;
    this.lastTimestamp = -1;
    this.slackMs = 0;
  }
}
