/*
 * Draws a row of dots for a ViewPager. setViewPager registers this view as the pager's page
 * listener and takes its current page. onPageSelected moves the filled dot, and onDraw lays out as
 * many circles as the adapter has pages. The setters only change a paint or the radius and then
 * invalidate, so they can be called in any order. The scroll callbacks do nothing, so the filled
 * dot jumps on selection instead of sliding.
 */
package in.tordelia.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, in a centred row; the current page's circle is
 * filled. A stroke width of 0 draws no outline.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * Paint for the dots of pages that are not current.
	 */
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paint for the current page's dot.
	 */
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Outline paint; its stroke width decides whether outlines are drawn.
	 */
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	/**
	 * Index of the filled dot; taken from the pager when it is bound, then updated on each
	 * selection.
	 */
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintStroke.setStyle(Paint.Style.STROKE);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	public void setPageColor(int color) {
		mPaintPageFill.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		mPaintStroke.setStrokeWidth(width);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unhooks from any earlier pager, so only the bound pager moves the filled dot.
		if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws nothing until a pager with an adapter is bound.
		if (mViewPager == null || mViewPager.getAdapter() == null) return;
		int count = mViewPager.getAdapter().getCount();
		// Centres are three radii apart. With a radius of 10, 7 pages and a width of 400: spacing
		// is 30 and left is (400 - 180) / 2 = 110, so the centres run from 110 to 290 around the
		// middle at 200.
		float spacing = mRadius * 3;
		float left = (getWidth() - spacing * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPageFill);
			// The outline is drawn over the fill at the same radius.
			if (mPaintStroke.getStrokeWidth() > 0) canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
