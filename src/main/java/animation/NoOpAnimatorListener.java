/*
 * Implements each Animator.AnimatorListener callback with an empty body, so a subclass overrides
 * only the callbacks it needs and the rest do nothing.
 */
package animation;

import android.animation.Animator;

public class NoOpAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
