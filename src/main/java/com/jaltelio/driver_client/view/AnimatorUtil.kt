package com.jaltelio.driver_client.view

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

object AnimatorUtil {

    private const val DURATION_MS = 2000L

    /**
     * A started animator counting from [from] to [to] over and over until it is cancelled.
     */
    fun getValueAnimator(from: Int, to: Int, listener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = DURATION_MS
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener(listener)
        animator.start()
        return animator
    }
}
