/*
 * List adapter that shows the filters of one FilterSetData as square text rows and highlights the
 * row whose id equals selectedId. A new row is built on every getView call; convertView is never
 * reused. The item id and the title's tag both carry the filter id, so a click handler can recover
 * it from either.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import collage.maker.photoeditor.R;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

import java.util.Collections;
import java.util.List;

/**
 * The filters of one filter set, as FilterPanel's list rows: each row is a frame (R.id.g3, coloured
 * while its filter is the selected one) around the filter's title, tagged with the filter id.
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final FilterSetData filterSet;
    private final List<IFilterInfo> filters;
    /**
     * -1 highlights no row as long as no filter has that id. Set it from outside and refresh the
     * list to move the highlight.
     */
    public int selectedId = -1;

    public FilterAdapter(Context context, FilterSetData filterSet) {
        this.context = context;
        this.filterSet = filterSet;
        List<IFilterInfo> list = filterSet.getFilters();
        // A null list from the set becomes an empty one, so getCount returns 0 instead of
        // throwing.
        this.filters = list != null ? list : Collections.<IFilterInfo>emptyList();
    }

    public FilterSetData getFilterSetData() {
        return filterSet;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public IFilterInfo getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return filters.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IFilterInfo info = getItem(position);
        // Each row is a 72dp square, for example 216 pixels at density 3.
        int size = DensityUtils.dpToPx(context, 72);
        FrameLayout frame = new FrameLayout(context);
        frame.setId(R.id.g3);
        frame.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // Colour 0 is fully transparent, so unselected rows show whatever lies behind them.
        frame.setBackgroundColor(info.getId() == selectedId ? context.getResources().getColor(R.color.ag) : 0);
        TextView title = new TextView(context);
        title.setText(info.getTitle());
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        // The id is boxed to an Integer as the title view's tag.
        title.setTag(info.getId());
        frame.addView(title, new FrameLayout.LayoutParams(size, size));
        return frame;
    }
}
