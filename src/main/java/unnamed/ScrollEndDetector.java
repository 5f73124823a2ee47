package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class ScrollEndDetector
  implements View.OnTouchListener
{
  int lastScrollX = 0;
  Handler settleHandler;
  int settleMessageWhat = 1889;

  ScrollEndDetector(ToolbarFragment fragment)
  {
    this.settleHandler = new ScrollSettleHandler(this);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // The first poll runs 5ms after the finger lifts, and returning false lets the scroll view
    // handle the touch.
    if (event.getAction() == MotionEvent.ACTION_UP)
      this.settleHandler.sendMessageDelayed(this.settleHandler.obtainMessage(this.settleMessageWhat, v), 5L);
    return false;
  }
}
