// Stand-in for PuzzleView of the puzzle collage library (com.xiaopo.flying.puzzle, in a fork whose
// piece list is a public field): lays pictures out in the areas of a PuzzleLayout, draws them, and
// reports the piece tapped. Pieces are not dragged or resized.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    /** The pieces shown, in area order. Each piece keeps the layout it was added with. */
    public List<PuzzlePiece> puzzlePieces = new ArrayList<>();
    private PuzzleLayout mPuzzleLayout;
    private PuzzlePiece mSelectedPiece;
    private OnPieceSelectedListener mOnPieceSelectedListener;
    private final RectF mBounds = new RectF();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mTouchEnable = true;
    private boolean mNeedDrawLine;
    private boolean mNeedDrawOuterLine;
    private float mPiecePadding;
    private int mHandleBarColor;
    private int mAnimateDuration;
    private float mDownX;
    private float mDownY;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(4);
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setColor(Color.GRAY);
        mSelectedPaint.setStrokeWidth(4);
    }

    public void setTouchEnable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        mNeedDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        mNeedDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        mLinePaint.setStrokeWidth(lineSize);
        mSelectedPaint.setStrokeWidth(lineSize);
        invalidate();
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
        invalidate();
    }

    /** The colour of the outline round the selected piece. */
    public void setSelectedLineColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        mHandleBarColor = color;
    }

    public void setAnimateDuration(int duration) {
        mAnimateDuration = duration;
    }

    /** The gap, in pixels, kept between a picture and each side of its area. */
    public void setPiecePadding(float padding) {
        mPiecePadding = padding;
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        mOnPieceSelectedListener = listener;
    }

    /** Shows the layout; the pieces of the old one are removed. */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        mPuzzleLayout = puzzleLayout;
        clearPieces();
    }

    public void addPiece(Bitmap bitmap) {
        addPiece(new BitmapDrawable(getResources(), bitmap));
    }

    /** Puts the picture into the next empty area; ignored when every area is filled. */
    public void addPiece(Drawable drawable) {
        if (mPuzzleLayout == null || puzzlePieces.size() >= mPuzzleLayout.getAreaCount()) {
            return;
        }
        puzzlePieces.add(new PuzzlePiece(drawable, mPuzzleLayout, puzzlePieces.size()));
        invalidate();
    }

    /** Puts the picture into the selected piece; nothing happens when no piece is selected. */
    public void replace(Drawable drawable, String path) {
        if (mSelectedPiece != null) {
            mSelectedPiece.setDrawable(drawable);
            invalidate();
        }
    }

    public void clearPieces() {
        puzzlePieces = new ArrayList<>();
        mSelectedPiece = null;
        invalidate();
    }

    /** A copy of the piece list. */
    public List<PuzzlePiece> getPuzzlePieces() {
        return new ArrayList<>(puzzlePieces);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBounds.isEmpty()) {
            return;
        }
        for (PuzzlePiece piece : puzzlePieces) {
            piece.draw(canvas, mBounds, mPiecePadding);
            if (mNeedDrawLine) {
                canvas.drawPath(PuzzlePiece.toPath(piece.getCorners(mBounds, 0)), mLinePaint);
            }
        }
        if (mNeedDrawOuterLine) {
            canvas.drawRect(mBounds, mLinePaint);
        }
        if (mSelectedPiece != null && puzzlePieces.contains(mSelectedPiece)) {
            canvas.drawPath(PuzzlePiece.toPath(mSelectedPiece.getCorners(mBounds, mPiecePadding)), mSelectedPaint);
        }
    }

    /** A tap selects the piece under it and tells the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    for (int i = 0; i < puzzlePieces.size(); i++) {
                        PuzzlePiece piece = puzzlePieces.get(i);
                        if (piece.contains(mBounds, event.getX(), event.getY())) {
                            mSelectedPiece = piece;
                            invalidate();
                            if (mOnPieceSelectedListener != null) {
                                mOnPieceSelectedListener.onPieceSelected(piece, i);
                            }
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
