/*
 * Starts slide animations loaded from resources through the application context, and builds an
 * endless spin animation. The enter methods show the view before animating it, and the exit method
 * hides it only after the animation ends.
 */
package utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.belmero.clibrary.R;

import obj.CApplication;

public class AnimHelper {

	public static void slideInFromLeft(View view) {
		Animation enterAnim = AnimationUtils.loadAnimation(CApplication.appContext, R.anim.slide_left_in);
		// The view is made visible before the animation starts, so a view that was hidden still
		// shows the slide.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(enterAnim);
	}

	public static void slideInFromRight(View view) {
		Animation enterAnim = AnimationUtils.loadAnimation(CApplication.appContext, R.anim.slide_right_in);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(enterAnim);
	}

	public static void slideInFromBottom(View view) {
		Animation enterAnim = AnimationUtils.loadAnimation(CApplication.appContext, R.anim.slide_bottom_in);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(enterAnim);
	}

	public static void slideOutToBottom(final View view) {
		Animation exitAnim = AnimationUtils.loadAnimation(CApplication.appContext, R.anim.slide_bottom_out);
		exitAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
				// Setting GONE here, and not before the animation starts, lets the whole slide
				// play before the view leaves the layout.
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		view.startAnimation(exitAnim);
	}

	public static Animation createRotateAnimation(int duration) {
		// A pivot of 0.5 relative to the view itself spins it about its own centre, turning 0 to
		// 360 degrees per cycle.
		Animation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setDuration(duration);
		// Fill-after keeps the last frame applied, and the infinite repeat keeps the spin running
		// until the caller cancels it.
		rotation.setFillAfter(true);
		rotation.setRepeatCount(Animation.INFINITE);
		return rotation;
	}
}
