/*
 * Draws two expanding, fading rings around a stored map location on a transparent view that does
 * not take clicks or focus. Each draw converts the location to screen pixels through the map's
 * projection, so the rings follow the point when the map moves. A repeating two-second linear
 * animator drives a shared progress value from 0 to 1 and invalidates the view on every frame.
 * startPulse and stopPulse only act when the animator's running state needs changing, and
 * detaching the view stops it.
 */
package com.galberen.photo_trail

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import android.view.animation.LinearInterpolator
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng

/**
 * 在用户位置上绘制脉冲扩散效果的覆盖层
 *
 * @param context 上下文
 * @param aMap 高德地图实例
 */
class PulseOverlay(context: Context, private val aMap: AMap) : View(context) {
    
    private var userLocation: LatLng? = null
    private var pulseProgress = 0f
    
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            // Storing the progress alone would not redraw, so invalidate schedules onDraw with the
            // new value.
            pulseProgress = it.animatedValue as Float
            invalidate()
        }
    }

    private val minRadius = 40f
    private val maxRadius = 100f

    init {
        setBackgroundColor(Color.TRANSPARENT)
        isClickable = false
        isFocusable = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // With no location set, nothing is drawn while the animator keeps running.
        userLocation?.let { location ->
            val screenLoc = aMap.projection.toScreenLocation(location)
            
            // 最外圈扩散效果
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            // Radius grows linearly from 40 to 100 and opacity falls from half to zero; at
            // progress 0.5 the radius is 70 and alpha is 63.
            val radius1 = minRadius + (maxRadius - minRadius) * pulseProgress
            val alpha1 = ((1f - pulseProgress) * 0.5f * 255).toInt().coerceAtMost(255)
            paint.color = Color.argb(alpha1, 10, 132, 255)
            canvas.drawCircle(screenLoc.x.toFloat(), screenLoc.y.toFloat(), radius1, paint)
            
            // 第二圈在进度超过 0.3 后开始扩散
            if (pulseProgress > 0.3f) {
                // Progress from 0.3 to 1 is remapped to 0 to 1, so the second ring trails the
                // first; at 0.65 it gives 0.5, radius 70 and alpha 51.
                val circle2Progress = (pulseProgress - 0.3f) / 0.7f
                val radius2 = minRadius + (maxRadius - minRadius) * circle2Progress
                val alpha2 = ((1f - circle2Progress) * 0.4f * 255).toInt().coerceAtMost(255)
                paint.color = Color.argb(alpha2, 10, 132, 255)
                canvas.drawCircle(screenLoc.x.toFloat(), screenLoc.y.toFloat(), radius2, paint)
            }
        }
    }

    fun startPulse() {
        if (!animator.isRunning) {
            animator.start()
        }
    }

    fun stopPulse() {
        if (animator.isRunning) {
            animator.cancel()
        }
    }

    

    fun updateUserLocation(location: LatLng?) {
        userLocation = location
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping here keeps the infinite animator from invalidating a view that is no longer
        // attached.
        stopPulse()
    }
}
