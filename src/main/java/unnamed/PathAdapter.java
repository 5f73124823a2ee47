/*
 * Shows a folder list as plain text rows, built in code, one row per PathItem. Taps are reported
 * to the chooser through OnPathClickListener with the tapped row's position. The chooser supplies
 * the list with setItems, and the list's first entry stands for the parent folder.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder list of the path chooser. Row 0 is the parent folder and is shown as "..".
 */
public class PathAdapter extends RecyclerView.Adapter<PathAdapter.ViewHolder> {

    public interface OnPathClickListener {
        void onPathClick(View view, int position);
    }

    private final Context context;
    private final OnPathClickListener listener;
    private List<PathItem> items = new ArrayList<>();

    public PathAdapter(Context context, OnPathClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<PathItem> items) {
        // The list is kept by reference and no change is signalled here, so the caller must notify
        // the adapter after replacing it.
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each row gets 16 dp of padding on every side, and setTextSize takes scaled pixels.
        int padding = DensityUtils.dpToPx(context, 16.0f);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(16.0f);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Row 0 always reads "..", whatever name the first item holds.
        holder.name.setText(position == 0 ? ".." : items.get(position).name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so a row
                // that has shifted since binding still reports where it is now.
                listener.onPathClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView view) {
            super(view);
            name = view;
        }
    }
}
