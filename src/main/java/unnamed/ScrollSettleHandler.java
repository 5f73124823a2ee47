package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollSettleHandler extends Handler
{
  final ScrollEndDetector detector;

  ScrollSettleHandler(ScrollEndDetector detector)
  {
    this.detector = detector;
  }

  // Polls the scroll position until it stops changing, then stores it. A fling moves it once a
  // frame, so the samples are 50 ms apart, longer than a frame.
  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    View v = (View)msg.obj;
    if (msg.what == this.detector.settleMessageWhat)
    {
      // Stores the position once two samples match, e.g. 300, 420, 420 stores 420. onGlobalLayout
      // restores it later.
      if (this.detector.lastScrollX == v.getScrollX())
      {
        EditState.getInstance().setSelectedIndex(this.detector.lastScrollX);
        return;
      }
      this.detector.lastScrollX = v.getScrollX();
      this.detector.settleHandler.sendMessageDelayed(this.detector.settleHandler.obtainMessage(this.detector.settleMessageWhat, v), 50L);
    }
  }
}
