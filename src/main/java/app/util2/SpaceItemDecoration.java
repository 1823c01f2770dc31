/*
 * Gives every RecyclerView item the same fixed left, right and top offsets, whatever its position.
 * The first item therefore also gets top spacing, and the gap between rows comes from the top
 * offset alone.
 */
package app.util2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView间距装饰器，用于自定义列表项之间的间距。
 * 通过getItemOffsets方法调整每个项目的边距，实现自定义间距效果。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int left,top,right;

    // 构造器，传入各个方向的间距（bottom未使用）
    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        // The arguments arrive as left, right, top, but the fields are declared as left, top,
        // right, so callers must pass the right spacing second.
        this.left = left;
        this.right = right;
        this.top = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 设置矩形框的边距，以调整项目之间的间距
        outRect.left = left;
        outRect.right = right;
        outRect.top = top;
        outRect.bottom = 0; // 底部间距设为0
    }
}
