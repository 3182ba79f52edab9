/*
 * Runnable that starts a 400 ms animation of the view's alpha through setAlpha, which repaints at
 * each step. The animation speeds up over the first 20% and slows over the last 30%.
 */
package com.galberio.swing;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/*
 * Fades the view in by animating its alpha property to 1.
 */
class DetailsView$2 implements Runnable {
	private DetailsView view;

	DetailsView$2(DetailsView view) {
		this.view = view;
	}

	public void run() {
		Animator animator=new Animator(400);
		animator.setAcceleration(0.2f);
		animator.setDeceleration(0.3f);
		animator.addTarget(new PropertySetter(view, "alpha", 1.0f));
		animator.start();

	}
}
