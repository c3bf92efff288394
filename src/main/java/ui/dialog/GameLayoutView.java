package ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The game screen: the info row at the top, the board as the largest centred square that fits
 * below it, and the control row under the board, with insets from the screen shape.
 */
public final class GameLayoutView extends ViewGroup implements HostView {
    public final LinearLayout top;
    public final View board;
    public final View controls;

    public GameLayoutView(Context context, LinearLayout top, View board, View controls) {
        super(context);
        this.top = top;
        this.board = board;
        this.controls = controls;
        addView(top);
        addView(board);
        addView(controls);
        // A swipe on the board moves tiles, so the containers above never take it as swipe-back.
        board.setOnTouchListener(new ParentTouchInterceptor(this));
        // Touches on the free space are taken too, so an edge swipe there reaches the containers.
        setClickable(true);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Round screens use insets proportional to the screen size, like DialogBody.
        boolean screenRound = getResources().getConfiguration().isScreenRound();
        int horizontalPadding = screenRound ? (int) (totalWidth * 0.16f) : ViewUtils.dp(getContext(), 10);
        int verticalPadding = screenRound ? (int) (totalHeight * 0.12f) : ViewUtils.dp(getContext(), 8);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        int width = Math.max(1, totalWidth - 2 * horizontalPadding);
        int height = Math.max(1, totalHeight - 2 * verticalPadding);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        this.top.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(Math.min(ViewUtils.dp(getContext(), 26), height / 6), View.MeasureSpec.EXACTLY));
        this.controls.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(Math.min(ViewUtils.dp(getContext(), 36), height / 5), View.MeasureSpec.EXACTLY));
        int side = Math.max(1, Math.min(width, height - this.top.getMeasuredHeight() - this.controls.getMeasuredHeight() - 2 * ViewUtils.dp(getContext(), 4)));
        int sideSpec = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
        this.board.measure(sideSpec, sideSpec);
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int width = getWidth() - paddingLeft - getPaddingRight();
        int gap = ViewUtils.dp(getContext(), 4);
        int topBottom = getPaddingTop() + this.top.getMeasuredHeight();
        this.top.layout(paddingLeft, getPaddingTop(), paddingLeft + this.top.getMeasuredWidth(), topBottom);
        // The board is centred in the space between the info row and the controls, and the
        // controls sit right under it.
        int side = this.board.getMeasuredWidth();
        int space = getHeight() - getPaddingBottom() - topBottom - this.controls.getMeasuredHeight() - 2 * gap;
        int boardTop = topBottom + gap + Math.max(0, (space - side) / 2);
        int boardLeft = paddingLeft + (width - side) / 2;
        this.board.layout(boardLeft, boardTop, boardLeft + side, boardTop + side);
        int controlsTop = boardTop + side + gap;
        this.controls.layout(paddingLeft, controlsTop, paddingLeft + this.controls.getMeasuredWidth(), controlsTop + this.controls.getMeasuredHeight());
    }
}
