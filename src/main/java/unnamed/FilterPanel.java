/*
 * Shows a horizontal filter list from a FilterSetData with a 0 to 100 strength bar and keeps the
 * host FilterSession in step with both. showFilters must run first, since it gets the adapter from
 * the host, marks the current filter and positions the list. Tapping another filter moves the
 * highlight, resets strength to 100, stores the choice in the adapter's FilterSetData, notifies
 * the listener and calls host.release(); moving the bar calls host.reset().
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import collage.maker.photoeditor.R;

import com.lanlavo.base.hlistview.AdapterView;
import com.lanlavo.base.hlistview.HListView;
import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

import java.util.List;

/**
 * 필터 목록과 필터 강도 조절 바를 보여준다.
 *
 */
public class FilterPanel extends RelativeLayout implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
    // 현재 가동중인 FilterSession(editor)
    private final FilterSession  host;
    // 필터 목록
    private final HListView      filterList;
    // 현재 강도 값을 표시하는 TextView
    private final TextView       valueLabel;
    // 필터 강도 조절 바
    private final SeekBar        alphaBar;
    /**
     * Mirrors the bar's progress; starts at 100 and is forced back to 100 whenever a new filter is
     * picked.
     */
    private int alphaProgress = 100;
    private FilterSetCallback selectListener;

    public FilterPanel(Context context, FilterSession host) {
        super(context);

        this.host = host;

        // With attachToRoot true the layout is inflated into this panel, so v is the panel itself.
        View v = LayoutInflater.from(context).inflate(R.layout.dj, this, true);

        filterList = (HListView) v.findViewById(R.id.gx);
        filterList.setSelector(R.drawable.rf);
        filterList.setOnItemClickListener(this);

        valueLabel = (TextView) v.findViewById(R.id.mu);
        alphaBar = (SeekBar) v.findViewById(R.id.g2);
        alphaBar.setProgress(alphaProgress);
        alphaBar.setOnSeekBarChangeListener(this);
    }

    public void setGlobalUsed(boolean used) {
    }

    @Override
    public void onItemClick(AdapterView<?> root, View oview, int position, long id) {
        FilterAdapter adapter = (FilterAdapter) filterList.getAdapter();
        // Id highlighted before this tap; tapping that same filter again returns at once and keeps
        // the current strength.
        int lastSelectedId = adapter.selectedId;

        IFilterInfo data = (IFilterInfo) root.getItemAtPosition(position);

        if (lastSelectedId == data.getId()) {
            return;
        }

        // Type 7230 hides the label and bar; any other type shows them again if hidden.
        if (data.getType() == 7230) {
            valueLabel.setVisibility(View.INVISIBLE);
            alphaBar.setVisibility(View.INVISIBLE);
        }
        else {
            if (valueLabel.getVisibility() != View.VISIBLE) {
                valueLabel.setVisibility(View.VISIBLE);
                alphaBar.setVisibility(View.VISIBLE);
            }
        }

        // 100% 로 놨다.
        alphaBar.setOnSeekBarChangeListener(null);
        valueLabel.setText(String.valueOf(100));
        // The listener is detached around this call so onProgressChanged and host.reset() do not
        // run; label and alphaProgress are set directly instead.
        alphaBar.setProgress(alphaProgress = 100);
        alphaBar.setOnSeekBarChangeListener(this);

        // 이전 필터 선택 기능을 view tag(adapter id.)로부터 찾고
        // 색상을 원래 상태로 되돌려 준다.
        View imp = filterList.findViewWithTag(lastSelectedId);
        // The tag sits on a child of the row, so its parent holds the g3 frame; if no laid-out row
        // carries that tag, nothing is cleared.
        if (imp != null) {
            imp = (View) imp.getParent();
            View wrapFrame = imp.findViewById(R.id.g3);
            wrapFrame.setBackgroundColor(Color.TRANSPARENT);
        }

        adapter.selectedId = data.getId();
        View wrapFrame = oview.findViewById(R.id.g3);
        // android context 의 resource 정보를 활용하여 지정된 색상을 찾아서 적용하도록 한다.
        wrapFrame.setBackgroundColor(getResources().getColor(R.color.ag));

        // 현재 보여지는 필터(FilterSetData) 를 선택된 필터로 바꾼다.
        FilterSetData cachedData = adapter.getFilterSetData();
        // The listener receives this same object, now carrying the new current filter.
        cachedData.setCurrentInfo(data);

        // 선택 결과를 리스너에 알린다.
        if (selectListener != null) {
            selectListener.onLoaded(cachedData);
        }

        if (host != null) {
            host.release();
        }

        // 선택한 항목 옆으로 리스트를 스크롤한다.
        if (filterList.getFirstVisiblePosition() + 1== position ||
                filterList.getFirstVisiblePosition() == position) {
            // If the tapped item is the first or second visible one, the list scrolls back one,
            // otherwise forward one. With first visible 3, tapping 4 scrolls to 3 and tapping 7
            // scrolls to 8.
            filterList.smoothScrollToPosition(position - 1);
        }
        else {
            filterList.smoothScrollToPosition(position + 1);
        }
    }

    /**
     * 현재 설정된 필터와 그에 해당하는 값(0 - 100%)을 넣는다.
     */
    public void showFilters(FilterSetData cacheData, int value) {
        if (host == null) {
            return;
        }

        filterList.setVisibility(View.VISIBLE);

        // The host creates a new adapter on every call.
        FilterAdapter adapter = host.createFilterProcessor(cacheData, getContext());

        IFilterInfo selectedFilterInfo = cacheData.getCurrentInfo();

        // 기본 위치는 첫 번째 항목이다.
        int scrollTo = 0;
        if (selectedFilterInfo != null && cacheData.getFilters() != null) {
            List<IFilterInfo> filters = cacheData.getFilters();
            for (int i = 0, total = filters.size(); i < total; i++) {
                IFilterInfo info = filters.get(i);

                // 선택된 필터가 어느 것인지 판별한다.
                if (info.getId() == selectedFilterInfo.getId()) {
                    // Matching is by id, and the index of the match becomes the initial list
                    // position.
                    adapter.selectedId = info.getId();
                    scrollTo = i;
                    if (selectedFilterInfo.getType() != 7230) {
                        valueLabel.setVisibility(View.VISIBLE);
                        // The listener is attached here, so a value different from the bar's
                        // progress runs onProgressChanged, updating alphaProgress and the label
                        // and calling host.reset(). A type 7230 filter leaves visibility as it
                        // was.
                        alphaBar.setProgress(value);
                        alphaBar.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        filterList.setAdapter(adapter);
        filterList.setSelection(scrollTo);
    }

    public int getAlphaProgress() {
        return alphaProgress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alphaProgress = progress;
        if (host != null) {
            host.reset();
        }

        valueLabel.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public FilterSetData getCurrentDisplayData() {
        FilterAdapter adapter = (FilterAdapter) filterList.getAdapter();
        // Null until showFilters has attached an adapter.
        if (adapter == null) {
            return null;
        }

        return adapter.getFilterSetData();
    }

    public void setFilterSelectListener(FilterSetCallback listener) {
        this.selectListener = listener;
    }
}
