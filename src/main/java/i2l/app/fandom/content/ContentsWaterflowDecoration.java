/*
 * Adds spacing around grid items in a RecyclerView driven by a StaggeredGridLayoutManager or
 * GridLayoutManager, leaving the first headerViewCount adapter positions and non-grid views
 * without offsets. getItemOffsets reads the span index from the item's layout params and gives
 * edge columns full padding on the outer side and half on the inner side, so neighbouring items
 * share a gap of one padding.
 */
package i2l.app.fandom.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class ContentsWaterflowDecoration  extends RecyclerView.ItemDecoration {
    private int columnCount;
    private int headerViewCount;

    private int padding;

    public ContentsWaterflowDecoration(Context context, int columnCount, int headerViewCount, int padding) {
        this.columnCount = columnCount;
        this.headerViewCount = headerViewCount;
        this.padding = padding;
    }

    @SuppressLint("NewApi")
    @Override
    public void getItemOffsets(
            Rect outRect, View view,
            RecyclerView parent, RecyclerView.State state) {
        // 1-based span index; 0 means the view is not in a grid layout
        int spanIdx = 0;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggerdGrildLp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIdx = staggerdGrildLp.getSpanIndex() + 1;
        } else if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams staggerdGrildLp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIdx = staggerdGrildLp.getSpanIndex() + 1;
        }

        int position = parent.getChildAdapterPosition(view);
        // A negative position means the view has no adapter position, such as during removal.
        if (spanIdx != 0 && (position < 0 || position >= headerViewCount)) {
            // With padding 10 and two columns, span 1 gets (10,10,5,0) and span 2 gets
            // (5,10,10,0), giving 10 between them. With one column, span 1 takes this branch.
            if (spanIdx == columnCount) {
                outRect.set(padding / 2, padding, padding, 0);
            } else if (spanIdx == 1 && headerViewCount != parent.getChildAdapterPosition(view) + 1) {
                outRect.set(padding, padding, padding / 2, 0);
            } else {
                if (headerViewCount != parent.getChildAdapterPosition(view) + 1)
                    outRect.set(padding / 2, padding, padding / 2, 0);
            }
        }

    }

}
