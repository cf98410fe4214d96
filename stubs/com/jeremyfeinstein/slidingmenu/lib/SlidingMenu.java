/*
 * Stand-in for the app's fork of jfeinstein10's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
 * registry serves, written from the app's calls: a content view above a left menu and, in LEFT_RIGHT mode, a right
 * (secondary) menu. Showing a menu moves the content aside, so that the menu shows and the content stays visible over
 * the menu's behind offset; a tap on that strip of content goes back to the content. Menus open and close at once:
 * there is no drag gesture and no slide animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private static final int CONTENT = 0;
	private static final int MENU = 1;
	private static final int SECONDARY_MENU = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryMenuFrame;
	private final FrameLayout contentFrame;
	private View menu;
	private int mode = LEFT;
	private int showing = CONTENT;
	private int leftBehindOffset;
	private int rightBehindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private Drawable secondaryShadowDrawable;
	private OnOpenListener openListener;
	private OnOpenListener secondaryOpenListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = addFrame();
		secondaryMenuFrame = addFrame();
		contentFrame = addFrame();
		setWillNotDraw(false);
		update();
	}

	private FrameLayout addFrame() {
		FrameLayout frame = new FrameLayout(getContext());
		addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return frame;
	}

	public void setContent(View content) {
		contentFrame.removeAllViews();
		contentFrame.addView(content);
	}

	public void setMenu(View menu) {
		this.menu = menu;
		menuFrame.removeAllViews();
		menuFrame.addView(menu);
	}

	public View getMenu() {
		return menu;
	}

	public void setSecondaryMenu(int layoutResId) {
		secondaryMenuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, secondaryMenuFrame, true);
	}

	/** LEFT: a left menu only; LEFT_RIGHT: a left menu and a secondary menu on the right. */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode != LEFT_RIGHT && showing == SECONDARY_MENU) {
			showContent();
		}
	}

	/** The width of content that stays visible beside the open left menu. */
	public void setLeftBehindOffset(int offset) {
		leftBehindOffset = offset;
		((LayoutParams) menuFrame.getLayoutParams()).rightMargin = offset;
		menuFrame.requestLayout();
		update();
	}

	/** The width of content that stays visible beside the open secondary menu. */
	public void setRightBehindOffset(int offset) {
		rightBehindOffset = offset;
		((LayoutParams) secondaryMenuFrame.getLayoutParams()).leftMargin = offset;
		secondaryMenuFrame.requestLayout();
		update();
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	/** Drawn along the left edge of the content. */
	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
		invalidate();
	}

	/** Drawn along the right edge of the content. */
	public void setSecondaryShadowDrawable(Drawable drawable) {
		secondaryShadowDrawable = drawable;
		invalidate();
	}

	/** Menus are not dragged open here, so there is no touch area to choose. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Menus do not slide here, so there is nothing to fade. */
	public void setFadeEnabled(boolean enabled) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		secondaryOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/** Whether a menu, left or secondary, shows. */
	public boolean isMenuShowing() {
		return showing != CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == SECONDARY_MENU;
	}

	public void showMenu() {
		show(MENU);
	}

	public void showMenu(boolean animate) {
		show(MENU);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) {
			show(SECONDARY_MENU);
		}
	}

	public void showContent() {
		show(CONTENT);
	}

	/** Shows the left menu from the content, and the content from either menu. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void show(int which) {
		if (which == showing) {
			return;
		}
		showing = which;
		update();
		if (which == MENU && openListener != null) {
			openListener.onOpen();
		} else if (which == SECONDARY_MENU && secondaryOpenListener != null) {
			secondaryOpenListener.onOpen();
		} else if (which == CONTENT && closeListener != null) {
			closeListener.onClose();
		}
	}

	private void update() {
		menuFrame.setVisibility(showing == MENU ? VISIBLE : INVISIBLE);
		secondaryMenuFrame.setVisibility(showing == SECONDARY_MENU ? VISIBLE : INVISIBLE);
		int width = getWidth();
		if (showing == MENU) {
			contentFrame.setTranslationX(width - leftBehindOffset);
		} else if (showing == SECONDARY_MENU) {
			contentFrame.setTranslationX(rightBehindOffset - width);
		} else {
			contentFrame.setTranslationX(0);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) (contentFrame.getLeft() + contentFrame.getTranslationX());
		int right = left + contentFrame.getWidth();
		if (showing == MENU && shadowDrawable != null) {
			shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
			shadowDrawable.draw(canvas);
		} else if (showing == SECONDARY_MENU && secondaryShadowDrawable != null) {
			secondaryShadowDrawable.setBounds(right, 0, right + shadowWidth, getHeight());
			secondaryShadowDrawable.draw(canvas);
		}
	}

	/** While a menu shows, a touch on the content belongs to the menu: a tap there shows the content again. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isMenuShowing() && onContent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isMenuShowing() || !onContent(event)) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}

	private boolean onContent(MotionEvent event) {
		float x = event.getX() - contentFrame.getTranslationX();
		return x >= contentFrame.getLeft() && x < contentFrame.getRight();
	}
}
