/*
 * Shows document pages and animates page turns by switching between the document view and an image
 * view that shows snapshots of it. A tap zone, horizontal fling or key press becomes a next,
 * previous or edge page request. Each request first cancels any running animation, then uses the
 * configured horizontal or vertical style: CURL runs a CurlAnimator ticked on a Handler, SLIDE
 * puts a snapshot of the current page in the image view and slides back to the moved document, and
 * any other style only moves the document. attachViews must be called before any page turn, since
 * it sets the two views, the handler and the gesture listener.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import org.valrito.android.widget.DocumentView;
import org.valrito.android.widget.DocumentView.ScrollType;
import org.valrito.appearancee.AnimatedImageView;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;

import unnamed.CurlAnimator;
import unnamed.PageAnimator;
import unnamed.SlideAnimations;
import unnamed.StyleableAttrs2;

public class PageSwitcher extends ViewSwitcher {
	
	/**
	 * Handler created in attachViews on the calling thread's looper; each CurlRunnable tick is
	 * posted to it.
	 */
	public Handler handler;
	public DocumentView documentView;
	public AnimatedImageView imageView;
	/**
	 * Starts as -1, which as an ARGB int is opaque white, unless the styled attribute is read. It
	 * becomes the curl background and the fallback fill when a snapshot fails.
	 */
	public int backgroundColor;

	public PageSwitcher(Context context){
		this(context ,null);
	}

	public PageSwitcher(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		// Takes backgroundColor from the styled attributes when a returned index is 0; the array
		// is recycled in the finally block even if reading throws.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs2.PageSwitcher);
		final int N = a.getIndexCount();
		backgroundColor = -1;
		BitmapDrawable backgroundDrawable = new BitmapDrawable(getContext().getResources());
		
		try{
			for (int i = 0; i < N; ++i) {
				int attr = a.getIndex(i);
				if(attr == 0)
					backgroundColor = a.getColor(attr,-1);
			}
		}finally{
			a.recycle();
		}
	}



	/**
	 * Draws the whole switcher, whichever child is showing, into a new ARGB_8888 bitmap of its
	 * current size. If that runs out of memory it fills the view with backgroundColor and returns
	 * null, so callers can get a null bitmap.
	 */
	private Bitmap getViewSnapshot() {
		try {

			Bitmap srcBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
					Bitmap.Config.ARGB_8888);
			final Canvas srcCanvas = new Canvas(srcBitmap);

			// start from a fully transparent canvas
			srcCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			draw(srcCanvas);
			return srcBitmap;
		} catch (final OutOfMemoryError e) {
			setBackgroundColor(backgroundColor);
			return null;
		}
	}

	public final void turnPage(ScrollType type) {
		PageAnimator animator = imageView.getAnimator();
		// Returns early while a curl animator is attached and not yet cancelled, so a second curl
		// cannot start over a running one.
		boolean noAnimate = animator != null
				&& !((CurlAnimator) animator).cancelled;
		if (noAnimate) {
			return;
		}

		setInAnimation(null);
		setOutAnimation(null);

		// If the snapshot image is showing, switch back to the document view first so both
		// snapshots show real page content.
		if (getCurrentView() == imageView) {
			this.showNext();
		}
		// NEXT_PAGE, PAGE_DOWN and END curl forward; every other type, such as PREV_PAGE or HOME,
		// curls backward.
		boolean forward = (type == DocumentView.ScrollType.NEXT_PAGE
				|| type == DocumentView.ScrollType.PAGE_DOWN || type == DocumentView.ScrollType.END);

		CurlAnimator curlAnimator = new CurlAnimator(forward);
		// Curl speed is one eighth of the document width per tick: for an 800 px wide view that is
		// 100 px each 33 ms tick. Widths under 8 px give 0 and throw.
		int leftOffset = documentView.getView().getWidth() / 8;
		if (leftOffset < 1) {
			throw new IllegalArgumentException("curlSpeed must be greated than 0");
		}
		curlAnimator.curlSpeed = leftOffset;
		curlAnimator.backgroundColor = backgroundColor;

		// The first snapshot is the page before the move; the one taken after
		// documentView.canScroll(type) is the page after it.
		Bitmap currentBitmap = getViewSnapshot();
		documentView.canScroll(type);
		Bitmap nextBitmap = getViewSnapshot();

		// Forward curls use the new page as forwardBitmap and the old page as backwardBitmap;
		// backward curls swap the two.
		curlAnimator.forwardBitmap = forward ? nextBitmap : currentBitmap;
		curlAnimator.backwardBitmap = !forward ? nextBitmap : currentBitmap;

		imageView.setAnimator(curlAnimator);

		this.showNext();

		// Starts the tick loop; the first tick runs on the handler's thread after this method
		// returns.
		handler.post(new CurlRunnable(curlAnimator));

		imageView.invalidate();
	}

	/**
	 * One tick of a curl animation; it reposts itself until the animator is cancelled.
	 */
	public class CurlRunnable implements Runnable {

		public CurlAnimator curlAnimator;

		public CurlRunnable(CurlAnimator animator) {
			this.curlAnimator = animator;
		}

		@Override
		public void run() {
			// Cleanup tick: show the document view again and detach the animator. Nothing is
			// reposted, so the loop ends here.
			if (curlAnimator.cancelled) {
				if (getCurrentView() == imageView) {
					PageSwitcher.this.showNext();
				}
				imageView.setAnimator(null);
			} else {

				// Locked on the animator so the position update and the cancelled check do not
				// interleave with other code that locks the same animator.
				synchronized (curlAnimator) {
					curlAnimator.running = true;
					if (!curlAnimator.cancelled
							&& curlAnimator.curlBitmap != null) {

						int limit = curlAnimator.getCurlLimit();
						float delta = curlAnimator.curlSpeed
								* (curlAnimator.forward ? 1 : -1);
						CurlAnimator.Position pos = curlAnimator.curlPosition;
						// Moves the curl by curlSpeed, positive when forward and negative when
						// backward, then clamps it through adjustPosition.
						pos.offset += delta;
						curlAnimator.curlPosition = curlAnimator
								.adjustPosition(pos, false);
						curlAnimator.updateCurl();
						float offset = curlAnimator.currentPoint.offset;

						// The curl ends once currentPoint.offset leaves the range 1 to limit-1.
						// With a limit of 800 and a speed of 100, an offset of 750 moves on to 850
						// and ends the curl. The following tick then takes the cleanup branch.
						if (offset < 1 || offset > limit - 1) {
							curlAnimator.cancelled = true;
							curlAnimator.finishCurl();
							curlAnimator.updateCurl();
						}
					}
				}

				imageView.invalidate();

				// Reposts every 33 ms, about 30 frames a second, until a tick finds the animator
				// cancelled.
				handler.postDelayed(this, 33);
			}
		}

	}
	
	/**
	 * Must run before any page turn: it sets documentView and imageView and creates handler on the
	 * calling thread. It also installs the GestureListener on the document view, which sends taps
	 * and flings back to this switcher.
	 */
	public void attachViews(DocumentView docView, AnimatedImageView imageView) {
		this.documentView = docView;
		this.imageView = imageView;
		
        handler = new Handler();
        
        HandlerThread handlerThread = new HandlerThread("background");
        handlerThread.start();
        new Handler(handlerThread.getLooper());
        
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) PageSwitcher.super.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        GestureListener gestureListener = new GestureListener();
        docView.setGestureListener(gestureListener);
        
    }

	/**
	 * Runs only when the NAV_SWIPE_H preference is on (default true) and a document view is
	 * attached. Returns true only when scrollBy2 accepts the scroll type; then it animates the
	 * matching turn.
	 */
	public boolean turnForward() {
		if (Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_SWIPE_H.getKey(), true)) {
			if (documentView != null) {
                // When documentView.isScrollable() is true, forward maps to PREV_PAGE and
                // showPreviousPage; otherwise it maps to NEXT_PAGE and showNextPage. turnBackward
                // uses the opposite mapping.
                ScrollType st = documentView.isScrollable() ? ScrollType.PREV_PAGE
                        : ScrollType.NEXT_PAGE;
                if (documentView.scrollBy2(st)) {
                    if (documentView.isScrollable()) {
                        showPreviousPage(Orientation.HORIZONTAL);
                    } else {
                        showNextPage(Orientation.HORIZONTAL);
                    }

                    return true;
                }
            }
		}
		return false;
	}

	/**
	 * Mirror of turnForward with the scroll types swapped; it has the same NAV_SWIPE_H gate and
	 * the same return value rules.
	 */
	public boolean turnBackward() {
		if (Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_SWIPE_H.getKey(), true)) {
			if (documentView != null) {
				ScrollType st = documentView.isScrollable() ? ScrollType.NEXT_PAGE
						: ScrollType.PREV_PAGE;
				if (documentView.scrollBy2(st)) {
					if (documentView.isScrollable()) {
						showNextPage(Orientation.HORIZONTAL);
					} else {
						showPreviousPage(Orientation.HORIZONTAL);
					}

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Horizontal requests use CURL, SLIDE or no animation, and move by NEXT_PAGE. Vertical
	 * requests use only SLIDE or no animation, and move by PAGE_DOWN.
	 */
	public void showNextPage(Orientation orientation) {
		// Stops any curl and returns to the document view, so the snapshot below is taken of real
		// content.
		cancelAnimation();
		if (orientation == Orientation.HORIZONTAL) {
			Configuration.AnimationStyle style = Configuration.getInstance()
					.getHorizontalAnimation();
			if (style == Configuration.AnimationStyle.CURL) {
				turnPage(DocumentView.ScrollType.NEXT_PAGE);
			} else if (style == Configuration.AnimationStyle.SLIDE) {
				if (documentView.isScrollable()) {
					animateSlide(AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_in_bottom), AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_out_top));
					
				} else {
					animateSlide(AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_in_left), AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_out_right));
				}
				documentView.canScroll(DocumentView.ScrollType.NEXT_PAGE);
				this.showNext();
			} else {
				// Any other horizontal style moves the document with no animation.
				documentView.canScroll(DocumentView.ScrollType.NEXT_PAGE);
			}
		} else {
			Configuration.AnimationStyle style = Configuration.getInstance()
					.getVerticalAnimation();
			if (style == Configuration.AnimationStyle.SLIDE) {
				animateSlide(SlideAnimations.createSlideIn(),
						SlideAnimations.createSlideOut());
				documentView.canScroll(DocumentView.ScrollType.PAGE_DOWN);
				this.showNext();
			} else {
				documentView.canScroll(DocumentView.ScrollType.PAGE_DOWN);
			}
		}
	}

	/**
	 * Mirror of showNextPage: horizontal moves use PREV_PAGE, vertical moves use PAGE_UP, and the
	 * slide directions are reversed.
	 */
	public void showPreviousPage(Orientation orientation) {
		cancelAnimation();

		if (orientation == Orientation.HORIZONTAL) {
			Configuration.AnimationStyle style = Configuration.getInstance()
					.getHorizontalAnimation();
			if (style == Configuration.AnimationStyle.CURL) {
				turnPage(DocumentView.ScrollType.PREV_PAGE);
			} else if (style == Configuration.AnimationStyle.SLIDE) {
				if (documentView.isScrollable()) {
					animateSlide(AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_in_left), AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_out_right));
				} else {
					animateSlide(AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_in_bottom), AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_out_top));
				}
				documentView.canScroll(DocumentView.ScrollType.PREV_PAGE);
				this.showNext();
			} else {
				documentView.canScroll(DocumentView.ScrollType.PREV_PAGE);
			}
		} else {
			Configuration.AnimationStyle style = Configuration.getInstance()
					.getVerticalAnimation();
			if (style == Configuration.AnimationStyle.SLIDE) {
				Animation anim;
				// Vertical slide back: the new page enters from one parent height above (-1 to 0)
				// while the old one leaves downward (0 to 1), both over 300 ms with acceleration.
				anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, -1f,
						Animation.RELATIVE_TO_PARENT, 0);
				anim.setDuration(300);
				anim.setInterpolator(new AccelerateInterpolator());
				
				Animation outAnim;
				outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0, Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 1f);
				outAnim.setDuration(300);
				outAnim.setInterpolator(new AccelerateInterpolator());
				animateSlide(anim, outAnim);
				documentView.canScroll(DocumentView.ScrollType.PAGE_UP);
				this.showNext();
			} else {
				documentView.canScroll(DocumentView.ScrollType.PAGE_UP);
			}
		}
	}

	/**
	 * Puts a snapshot of the current page into imageView and lays out both at full size. The
	 * animations are set only after the first showNext, so they apply to the caller's next
	 * showNext, which slides from the snapshot back to the moved document.
	 */
	public final void animateSlide(Animation inAnimation, Animation outAnimation) {
		Bitmap bitmapBg = getViewSnapshot();
		imageView.setImageBitmap(bitmapBg);
		layout(0, 0, getWidth(), getHeight());
		imageView.layout(0, 0, getWidth(), getHeight());
		this.showNext();
		this.setInAnimation(inAnimation);
		this.setOutAnimation(outAnimation);
	}

	/**
	 * Marks an attached curl as cancelled, so a pending CurlRunnable tick cleans up instead of
	 * drawing, and detaches it at once. It then makes sure the document view is the one showing.
	 */
	public final void cancelAnimation() {
		if (imageView.getAnimator() != null) {
			((CurlAnimator) imageView.getAnimator()).cancelled = true;
			imageView.setAnimator(null);
		}
		if (getCurrentView() == imageView) {
			PageSwitcher.this.showNext();
		}
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public DisplayMetrics metrics = new DisplayMetrics();

		public GestureListener() {

			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Counts as a page fling only when it moves more than 100 px horizontally and less
			// than 100 px vertically, and the horizontal speed is larger. A left-to-right fling
			// (positive velocityX) turns backward. A drag from x=300 to x=50 with velocityX=-1500
			// turns forward.
			float deltaX = Math.abs(e2.getX() - e1.getX());
			float deltaY = Math.abs(e2.getY() - e1.getY());

			float orthogonal = 1e2f;
			if (deltaX > orthogonal && deltaY < orthogonal && Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX > 0) {
					return turnBackward();
				} else {
					return turnForward();
				}
			}
			return false;
		}

		/**
		 * Tap zones are the left and right sixths of the width and the top and bottom sevenths of
		 * the height. They are checked in that order, so a corner tap counts as horizontal. With a
		 * 720 px width the side zones are 120 px wide, so a tap at x=100 turns backward.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean eventHandled = false;
			int width = documentView.getView().getWidth() / 6;
			int height = documentView.getView().getHeight() / 7;

			if (e.getX() < width) {
				eventHandled = PageSwitcher.this.turnBackward();
			} else if (e.getX() > documentView.getView().getWidth() - width) {
				eventHandled = turnForward();
			} else if (e.getY() < height) {
				if (Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_TAP_V.getKey(), true)) {
					if (documentView != null) {
						ScrollType st = ScrollType.PAGE_UP;
						if (documentView.scrollBy2(st)) {
							PageSwitcher.this.showPreviousPage(Orientation.VERTICAL);
						} else {
							PageSwitcher.this.documentView.canScroll(st);
						}
						// A vertical tap zone counts as handled even when scrollBy2 refuses and
						// only canScroll runs.
						eventHandled = true;
					}
				}
			} else if (e.getY() > documentView.getView().getHeight() - height) {
				if (Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_TAP_V.getKey(), true)) {
					if (documentView != null) {
						ScrollType st = ScrollType.PAGE_DOWN;
						if (documentView.scrollBy2(st)) {
							PageSwitcher.this.showNextPage(Orientation.VERTICAL);
						} else {
							PageSwitcher.this.documentView.canScroll(st);
						}
						eventHandled = true;
					}
				}
			}

			// Runs only when no zone handled the tap.
			if (!eventHandled) {
				// A tap outside every zone, or one whose turn was refused, stops any running
				// animation.
				PageSwitcher.this.cancelAnimation();
			}

			return eventHandled;
		}

	}

	// jumps to the first or last page of the document
	private void showEdgePage(Orientation orientation, ScrollType type) {
		// HOME and END go through turnPage, where END curls forward and HOME backward. The
		// horizontal slide always uses the left-in and right-out animations, whichever edge is
		// asked for.
		cancelAnimation();
		if (orientation == Orientation.HORIZONTAL) {
			Configuration.AnimationStyle style = Configuration
					.getInstance().getHorizontalAnimation();
			if (style == Configuration.AnimationStyle.CURL) {
				turnPage(type);
			} else if (style == Configuration.AnimationStyle.SLIDE) {
				animateSlide(AnimationUtils.loadAnimation(getContext(),
						R.anim.slide_in_left),
							AnimationUtils.loadAnimation(getContext(),
												R.anim.slide_out_right));
				documentView.canScroll(type);
				this.showNext();
			} else {
				documentView.canScroll(type);
			}
		} else {
			Configuration.AnimationStyle style = Configuration
					.getInstance().getVerticalAnimation();
			if (style == Configuration.AnimationStyle.SLIDE) {
				animateSlide(SlideAnimations.createSlideIn(),
					SlideAnimations.createSlideOut());
				documentView.canScroll(type);
				this.showNext();
			} else {
				documentView.canScroll(type);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles only ACTION_DOWN. The left arrow and page down go to the next page; the right
		// arrow and page up go to the previous page. E and H jump to the end and the start.
		// Key-ups and all other keys go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			final int keyCode = event.getKeyCode();
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT: {
					this.showNextPage(Orientation.HORIZONTAL);
					return true;
				}
	
				case KeyEvent.KEYCODE_DPAD_RIGHT: {
					this.showPreviousPage(Orientation.HORIZONTAL);
					return true;
				}
	
				case KeyEvent.KEYCODE_E: {
					showEdgePage(Orientation.HORIZONTAL, ScrollType.END);
					return true;
				}
	
				case KeyEvent.KEYCODE_H: {
					showEdgePage(Orientation.HORIZONTAL, ScrollType.HOME);
					return true;
				}
	
				// The menu key is consumed with no action, so it does not reach the default
				// dispatch.
				case KeyEvent.KEYCODE_MENU: {
					return true;
				}
	
				case KeyEvent.KEYCODE_PAGE_UP: {
					this.showPreviousPage(Orientation.HORIZONTAL);
					return true;
				}
	
				case KeyEvent.KEYCODE_PAGE_DOWN: {
					this.showNextPage(Orientation.HORIZONTAL);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Chooses which configured animation style, horizontal or vertical, and which scroll types a
	 * page turn uses.
	 */
	public enum Orientation {
		HORIZONTAL,
		VERTICAL;
	}
}
