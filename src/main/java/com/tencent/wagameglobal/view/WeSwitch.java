/*
 * Implements an on/off toggle view drawn as a rounded track with a knob that slides between two
 * ends, driven by taps, horizontal drags or setCheck. onLayout computes the track and knob
 * rectangles and the knob's travel, which the touch handlers and draw code then share through
 * sliderRect. A press widens the knob, a horizontal drag moves it, and release or cancel starts a
 * SlideAnimation that moves sliderRect.left each frame. Only the animation's end listener commits
 * curStatus and posts the ISwitch callback, and inAnimation makes touches be ignored until then.
 * onDraw fades the on color in over the off color in proportion to how far the knob has travelled.
 */
package com.tencent.wagameglobal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.wagameglobal.shared.R;

public class WeSwitch extends View implements android.view.View.OnClickListener {
	private static final String TAG = "MicroMsg.WeSwitch";
	
	/**
	 * Duration in ms of a slide across the full travel; shorter slides get a proportionally
	 * shorter duration in doStatusChanged.
	 */
	private static final int MAX_ANIMATION_TIME = 150;
	/**
	 * A press released sooner than this many ms after ACTION_DOWN counts as a tap and always
	 * toggles.
	 */
	private static final int CLICK_LIMIT_TIME = 300;
	private Vibrator vibrator;
	
	/**
	 * Set by doStatusChanged and cleared when the animation ends or by setCheck; while true,
	 * onTouchEvent consumes events without acting on them.
	 */
	private boolean inAnimation = false;
	
	private Context mContext =  null;
	
	private int slideColor;
	private int offColor;
	private int onColor;
	
	private int disableStatusBgColor;
	private int offStatusBgColor;
	private int onStatusBgColor;
	
 	private float radiusIn;
 	private float radiusOut;
	private int maxWidth;
	private int maxHeight;
	private int maxSliderWidth;
	private int btnMaxHeight;
	private int edgePadding;

	/**
	 * The live on/off state; isCheck only seeds it from XML, and the isCheck() method returns this
	 * field.
	 */
	private boolean curStatus = false;
	
	private int sliderColor;
	private Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bgRect = new RectF();
	private RectF sliderRect = new RectF();
	
	/**
	 * When true, fixSliderBound sizes the knob to the round width 2 * radiusIn, otherwise to the
	 * wider pressed-knob width.
	 */
	private boolean isRound = false;
	private boolean isCheck = false; // default false
	private boolean enabled = true; // default true

	private float lastTouchX;
	private float lastTouchY;
	private int touchSlop;
	/**
	 * Becomes true once a move passes isSlideLeftOrRight; only then do later moves drag the knob.
	 */
	private boolean canSlide = false;

	private String onText;
	private String offText;
	private long lastTouchTime;
	public interface ISwitch {
		void onStatusChange(boolean newStatus);
	}
	private ISwitch callback;
	private SlideAnimation slideAnim = new SlideAnimation();

	/**
	 * Half the knob travel: after a drag, a knob left edge beyond this means the switch lands on.
	 */
	private int slideCheckLimit;

	public WeSwitch(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public WeSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		parseAttributes(context, attrs);
	}

	public WeSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		init();
		parseAttributes(context, attrs);
	}

	/**
	 * Sets default sizes and colors; the attribute constructors call parseAttributes after this,
	 * so XML values override these defaults.
	 */
	private void init() {
		edgePadding = getResources().getDimensionPixelSize(R.dimen.Padding2);
		radiusOut = getResources().getDimensionPixelSize(R.dimen.MySwitch_Height) / 2.0f;
		radiusIn = getResources().getDimensionPixelSize(R.dimen.MySwitch_Knob_Width) / 2.0f;
		
		sliderColor = getResources().getColor(R.color.white);
		offStatusBgColor = getResources().getColor(R.color.Switch_TypeOff_BG);
		onStatusBgColor = getResources().getColor(R.color.wechat_green);
		disableStatusBgColor = getResources().getColor(R.color.Switch_TypeOff_BG);
		
		onColor = onStatusBgColor;
		offColor = offStatusBgColor;
		slideColor = sliderColor;
		
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		this.setOnClickListener(this);
		
		vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Missing color attributes keep init's defaults; missing texts stay null, and onDraw draws
	 * text only when both texts are present.
	 */
	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySwitchBtn);
		TypedArray a2 = context.obtainStyledAttributes(attrs, R.styleable.CustomComponent);
		
		onColor = a.getColor(R.styleable.MySwitchBtn_on_color, onStatusBgColor);
		offColor = a.getColor(R.styleable.MySwitchBtn_off_color, offStatusBgColor);
		slideColor = a.getColor(R.styleable.MySwitchBtn_slide_color, sliderColor);

		onText = a.getString(R.styleable.MySwitchBtn_on_text);
		offText = a.getString(R.styleable.MySwitchBtn_off_text);
		
		isCheck = a2.getBoolean(R.styleable.CustomComponent_checked, false);
		enabled = a2.getBoolean(R.styleable.CustomComponent_enabled, true);
		curStatus = isCheck;
		a.recycle();
		a2.recycle();
	}
	
	/**
	 * Mirrors the value into a separate field because isEnabled is overridden to return it; the
	 * XML enabled attribute sets only that field, not the View's own enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isCheck() {
		return curStatus;
	}
	
	public void setOffColor(int offColor) {
		this.offColor = offColor;
	}

	/**
	 * Does nothing if the state already matches; otherwise it stops any running slide and places
	 * the knob at the new end at once instead of animating it.
	 */
	public void setCheck(boolean isCheck) {
		if (curStatus != isCheck) {
			clearAnimation();
			curStatus = isCheck;
			resetSliderBound();
			inAnimation = false;
			invalidate();
		}
	}

	public void updateDescription(boolean isChecked) {
		this.setContentDescription("");
	}
	public void setSwitchListener(ISwitch callback) {
		this.callback = callback;
	}

	/**
	 * Worked example: width 100, knob diameter 24, padding 2 gives maxSliderWidth 100 - 24 - 4 =
	 * 72 and slideCheckLimit 36; with a view height of 60 and a switch height of 32, the track is
	 * centred with top 14 and bottom 46.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		maxWidth = right - left;
		maxHeight = bottom - top;

		maxSliderWidth = maxWidth - (int)(radiusIn * 2) - edgePadding * 2;
		slideCheckLimit = maxSliderWidth / 2;
		
		btnMaxHeight = getResources().getDimensionPixelSize(R.dimen.MySwitch_Height);
		if (btnMaxHeight < maxHeight) {
			bgRect.top = (maxHeight - btnMaxHeight) / 2;
			bgRect.bottom = bgRect.top + btnMaxHeight;
		} else {
			bgRect.top = 0;
			bgRect.bottom = maxHeight;
		}
		bgRect.left = 0;
		bgRect.right = maxWidth;
		resetSliderBound();
		
		// clear paint
		drawPaint.setStyle(Paint.Style.FILL);
		drawPaint.setColor(offStatusBgColor);
	}

	/**
	 * Puts the knob at the end for curStatus, inset by edgePadding inside the track; with the
	 * example sizes, on gives left 74 and right 98, off gives left 2 and right 26.
	 */
	private void resetSliderBound() {
		// slider
		if (btnMaxHeight < maxHeight) {
			sliderRect.top = (maxHeight - btnMaxHeight) / 2 + edgePadding;
			sliderRect.bottom = sliderRect.top + btnMaxHeight - edgePadding * 2;
		} else {
			sliderRect.top = edgePadding;
			sliderRect.bottom = maxHeight - edgePadding;
		}
		if (curStatus) {
			sliderRect.left = maxSliderWidth + edgePadding;
			sliderRect.right = maxWidth - edgePadding;
		} else {
			sliderRect.left = edgePadding;
			sliderRect.right = (int)(radiusIn * 2) + edgePadding;
		}
	}

	/**
	 * Clamps left to between edgePadding and the on-end position, which shrinks during a drag by
	 * the extra pressed width so the wide knob stays inside. It then rebuilds right from left and
	 * caps it at the MySwitch_Width dimension minus padding.
	 */
	private void fixSliderBound(boolean onMove) {
		if (sliderRect.left < edgePadding) {
			sliderRect.left = edgePadding;
		}
		float tmpEdge = maxSliderWidth + edgePadding;
		if (onMove) {
			tmpEdge -= (getResources().getDimensionPixelSize(R.dimen.MySwitch_Pressed_Knob_Width) - getResources().getDimensionPixelSize(R.dimen.MySwitch_Knob_Width));
		}
		if (sliderRect.left > tmpEdge) {
			sliderRect.left = tmpEdge;
		}
		if (isRound) {
			sliderRect.right = sliderRect.left + (int)(radiusIn * 2);
		} else {
			sliderRect.right = sliderRect.left + getResources().getDimensionPixelSize(R.dimen.MySwitch_Pressed_Knob_Width);
		}

		float rightEdge = getResources().getDimensionPixelSize(R.dimen.MySwitch_Width)-edgePadding;
		if (sliderRect.right > rightEdge) {
			sliderRect.right = rightEdge;
		}
	}

	/**
	 * Moves the knob by the finger's horizontal change since the last event and draws it in the
	 * wide pressed shape.
	 */
	private void updateSliderArea(float diffX) {
		sliderRect.left += diffX;
		isRound = false;
		fixSliderBound(true);
	}

	/**
	 * Computes the distance left to the target end and starts the slide. Example: left 20 slid
	 * right covers 72 - 20 + 2 = 54 px over 150 * 54 / 72 = 112 ms; a leftward slide covers left
	 * itself and fixSliderBound clamps the end back to edgePadding.
	 */
	private void doStatusChanged(boolean isLeft2Right) {
		if (vibrator != null) {
			vibrator.vibrate(10);
		}
		inAnimation = true;
		slideAnim.reset();
		if (isLeft2Right) { // slide to right
			slideAnim.lenght = (long)maxSliderWidth - (long)sliderRect.left + edgePadding;
			slideAnim.direction = SlideAnimation.RIGHT;
		} else {
			slideAnim.lenght = (long)sliderRect.left;
			slideAnim.direction = SlideAnimation.LEFT;
		}

		slideAnim.startX = sliderRect.left;
		// Long integer arithmetic, so the duration is truncated to whole milliseconds.
		slideAnim.setDuration((long)MAX_ANIMATION_TIME * slideAnim.lenght / (long)maxSliderWidth);
		startAnimation(slideAnim);
	}

	/**
	 * Accepts a move only if it is at least a tenth of the touch slop horizontally and more than
	 * three times as horizontal as vertical, with a zero dy treated as 1. For example, dx 6 and dy
	 * 1 passes, while dx 6 and dy 3 gives a ratio of 2 and fails.
	 */
	private boolean isSlideLeftOrRight(float diffX, float diffY) {
		if (Math.abs(diffX ) < (touchSlop / 10.0f)) {
			return false;
		}
		return Math.abs(diffX / (diffY==0.0f?1.0f:diffY)) > 3.0f;
	}

	/**
	 * Keeps a scrolling parent from taking over the gesture while the knob is being dragged; touch
	 * release and cancel turn this off again.
	 */
	private void disallowIntercept(boolean disallow) {
		ViewParent vp = this.getParent();
		if (vp != null) {
			vp.requestDisallowInterceptTouchEvent(disallow);
		}
	}
	
	private void checkStatus() {
		if (sliderRect.left > slideCheckLimit) {
			doStatusChanged(true);
		} else {
			doStatusChanged(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (inAnimation) {
			return true;
		}
		if (!isEnabled()) {
			return true;
		}

		switch (event.getAction()) {
		// Cancels any animation and widens the knob toward the centre: when on, its left edge
		// moves left; when off, its right edge moves right.
		case MotionEvent.ACTION_DOWN:
			clearAnimation();
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			lastTouchTime = SystemClock.elapsedRealtime();
			
			canSlide = false;
			
			if (curStatus) {
				sliderRect.left -= (getResources().getDimensionPixelSize(R.dimen.MySwitch_Pressed_Knob_Width)
						- getResources().getDimensionPixelSize(R.dimen.MySwitch_Knob_Width));
			} else {
				sliderRect.right += (getResources().getDimensionPixelSize(R.dimen.MySwitch_Pressed_Knob_Width)
							- getResources().getDimensionPixelSize(R.dimen.MySwitch_Knob_Width));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (canSlide) {
				disallowIntercept(true);
				updateSliderArea(event.getX() - lastTouchX);
			} else {
				// The first qualifying move only unlocks dragging; the knob starts moving on the
				// next move event.
				if (isSlideLeftOrRight(event.getX() - lastTouchX, event.getY() - lastTouchY)) {
					canSlide = true;
					disallowIntercept(true);
				}
			}
			
			// Updated on every move so each drag step uses the change since the previous event,
			// not since the press.
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			
			break;
		case MotionEvent.ACTION_UP:
			// Taps shorter than CLICK_LIMIT_TIME restore the round knob and toggle the state; a longer
			// drag snaps to whichever half the knob is in, a longer press without a drag toggles.
			boolean tap = (SystemClock.elapsedRealtime() - lastTouchTime) < CLICK_LIMIT_TIME;
			if (tap) {
				isRound = true;
			} else {
				if (!curStatus) {
					isRound = false;
				} else {
					isRound = true;
				}
			}
			// A tap toggles even if a drag had started; only a longer drag snaps to the nearer
			// end.
			if (canSlide && !tap) {
				checkStatus();
			} else {
				doStatusChanged(!curStatus);
			}
			disallowIntercept(false);
			canSlide = false;
			break;
		// A cancelled gesture snaps to the nearer end with a round knob, as after a drag.
		case MotionEvent.ACTION_CANCEL:
			isRound = true;
			checkStatus();
			disallowIntercept(false);
			canSlide = false;
			break;
		}

		// Redraws during drags; presses and animations request their own redraws.
		if (canSlide) {
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// When disabled, only a single fill is drawn, using the on or off color at a fixed low
		// alpha.
		if (!isEnabled()) {
			int color = (isCheck() ? onColor : offColor);
			drawPaint.setColor(color);
			int alpha = (isCheck() ? 76 : 7);
			drawPaint.setAlpha(alpha);
			canvas.drawRoundRect(bgRect, radiusOut, radiusOut, drawPaint);
		} else {

			// Draw bg
			int color = offColor;
			drawPaint.setAlpha(255);
			drawPaint.setColor(color);
			canvas.drawRoundRect(bgRect, radiusOut, radiusOut, drawPaint);

			drawPaint.setColor(onColor);
			// Alpha follows the knob's travel: 0 at the off end, 255 at the on end, and with the
			// example sizes a left edge of 38 gives 36 / 72 * 255 = 127.
			drawPaint.setAlpha(Math.min(255, (int)((sliderRect.left - edgePadding) / maxSliderWidth * 255f)));
			canvas.drawRoundRect(bgRect, radiusOut, radiusOut, drawPaint);
		}
		
		//slider
		drawPaint.setColor(slideColor);
		canvas.drawRoundRect(sliderRect, radiusIn, radiusIn, drawPaint);

		//on_text off_text
		if (onText != null && offText != null) {
			Paint textPaint = new Paint();
			textPaint.setTextSize(getResources().getDimension(R.dimen.MySmallTextSize));
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setColor(getResources().getColor(R.color.white));
			textPaint.setAntiAlias(true);
			
			int alpha = Math.min(255, (int)((sliderRect.left-edgePadding) / (float)maxSliderWidth * 255f));
			
			Rect rect = new Rect();
			textPaint.getTextBounds(onText, 0, onText.length(), rect);
			textPaint.setAlpha(alpha);
			canvas.drawText(onText,(bgRect.left + bgRect.right)/2.0f-radiusIn+WeUIResHelper.fromDPToPix(getContext(), 1), 
					(bgRect.top + bgRect.bottom)/2.0f+rect.height()/2.0f-WeUIResHelper.fromDPToPix(getContext(), 1), textPaint);
			
			
			textPaint.setAlpha(255 - alpha);
			canvas.drawText(offText,(bgRect.left + bgRect.right)/2.0f+radiusIn-WeUIResHelper.fromDPToPix(getContext(), 1), 
						(bgRect.top + bgRect.bottom)/2.0f+rect.height()/2.0f-WeUIResHelper.fromDPToPix(getContext(), 1), textPaint);

		}
	}

	/**
	 * Uses the same toggle path as a tap on release.
	 */
	@Override
	public void onClick(View v) {
		doStatusChanged(!curStatus);
		disallowIntercept(false);
		canSlide = false;
	}

	/**
	 * Animates only sliderRect.left; doStatusChanged sets direction, startX and lenght before each
	 * start.
	 */
	private class SlideAnimation extends Animation {
		static final int LEFT = 0;
		static final int RIGHT = 1;
		
		int direction = 0;
		float startX = 0;
		long lenght = 0;
		
		private SlideAnimation() {
			setInterpolator(new AccelerateDecelerateInterpolator()); 
			setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation arg0) {
					// State is committed only when the slide's direction differs from the current
					// state; the callback is posted to the view's queue rather than called inside
					// the animation callback.
					if (curStatus != (direction==RIGHT)) {
						curStatus = (direction==RIGHT);
						WeSwitch.this.post(new Runnable(){
							
							@Override
							public void run() {
								if (callback != null) {
									callback.onStatusChange(curStatus);
								}
							}
						});
					}
					inAnimation = false;
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
			});
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			
			if (direction == LEFT) {
				sliderRect.left = startX - interpolatedTime * lenght;
			} else {
				sliderRect.left = startX + interpolatedTime * lenght;
			}
			// Clamps to the full travel and, with isRound set on release, restores the knob's
			// width as it moves.
			fixSliderBound(false);
			invalidate();
		}
		
	}

}
