/*
 * Builds the strip of layout previews. Each item is a square puzzle view created in code rather
 * than inflated, with touch off, outer lines drawn and pieces padded. Binding sets the item's
 * layout and fills its areas from the shared bitmap list. A tap passes the layout to the listener.
 */
package com.belsara.puzzle;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of layout previews: each item is a small square puzzle view of one layout, filled with the
 * given bitmaps in order (repeated when there are fewer bitmaps than areas). A tap reports the
 * layout and its theme id.
 */
public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PuzzleLayout layout, int themeId);
    }

    /**
     * refreshData replaces both lists by reference; a null layoutData makes getItemCount return 0.
     */
    private List<PuzzleLayout> layoutData = new ArrayList<>();
    private List<Bitmap> bitmapData = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void refreshData(List<PuzzleLayout> layoutData, List<Bitmap> bitmapData) {
        this.layoutData = layoutData;
        this.bitmapData = bitmapData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public PuzzleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        SquarePuzzleView view = new SquarePuzzleView(parent.getContext());
        // Width is 80dp, for example 240 px at density 3, with height wrapping.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (80 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 4dp margin, 12 px at density 3, is set on every side.
        int margin = (int) (4 * density);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setTouchEnable(false);
        view.setNeedDrawOuterLine(true);
        view.setLineSize(1);
        // Padding is scaled by density, while the line size of 1 is not.
        view.setPiecePadding(2 * density);
        return new PuzzleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PuzzleViewHolder holder, int position) {
        final PuzzleLayout layout = layoutData.get(position);
        holder.puzzleView.setPuzzleLayout(layout);
        // The bitmap index wraps with i % size, so 3 bitmaps in a 5-area layout give pieces 0, 1,
        // 2, 0, 1. An empty bitmap list adds no pieces.
        for (int i = 0; i < layout.getAreaCount() && !bitmapData.isEmpty(); i++) {
            holder.puzzleView.addPiece(bitmapData.get(i % bitmapData.size()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (onItemClickListener != null) {
                    // The listener gets the layout itself and its getTheme value; no position is
                    // passed.
                    onItemClickListener.onItemClick(layout, layout.getTheme());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return layoutData == null ? 0 : layoutData.size();
    }

    /**
     * Keeps the view typed as SquarePuzzleView so binding needs no cast.
     */
    public static class PuzzleViewHolder extends RecyclerView.ViewHolder {
        final SquarePuzzleView puzzleView;

        PuzzleViewHolder(SquarePuzzleView itemView) {
            super(itemView);
            puzzleView = itemView;
        }
    }
}
