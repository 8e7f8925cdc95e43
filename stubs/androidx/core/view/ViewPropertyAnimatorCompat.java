// Stand-in for androidx.core.view.ViewPropertyAnimatorCompat: wraps android.view.ViewPropertyAnimator.
package androidx.core.view;

import android.view.ViewPropertyAnimator;

/**
 * Holds the framework animator directly; the library keeps only a weak reference to the view.
 */
public final class ViewPropertyAnimatorCompat {

    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public ViewPropertyAnimatorCompat setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public ViewPropertyAnimatorCompat setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimatorCompat translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewPropertyAnimatorCompat rotation(float value) {
        animator.rotation(value);
        return this;
    }

    public ViewPropertyAnimatorCompat alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public void start() {
        animator.start();
    }
}
