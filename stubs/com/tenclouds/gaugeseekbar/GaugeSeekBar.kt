// Stand-in for the gauge seek bar library (com.tenclouds.gaugeseekbar): no registry serves it.
// Written from this app's calls only. A View drawn as a 270-degree arc, open at the bottom, filled
// clockwise by progress (0 to 1) in the theme's accent colour. Touching or dragging sets progress
// from the touch's angle round the centre; every change of progress, by touch or by code, is
// passed to progressChangedCallback.
package com.tenclouds.gaugeseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.min

/**
 * Reads no attributes from XML, where the library's view takes its colours, track width and thumb
 * from them; no thumb is drawn here.
 */
class GaugeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progressChangedCallback: (Float) -> Unit = {}

    var progress = 0f
        @JvmName("updateProgress") set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
            progressChangedCallback(field)
        }

    // The app both assigns progress and calls setProgress; the setter's JVM name leaves room.
    fun setProgress(value: Float) {
        progress = value
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val accent = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true)) it.data else Color.CYAN
    }
    private val arc = RectF()

    override fun onDraw(canvas: Canvas) {
        val stroke = min(width, height) / 10f
        val radius = min(width, height) / 2f - stroke
        arc.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        paint.strokeWidth = stroke
        paint.color = Color.LTGRAY
        canvas.drawArc(arc, START, SWEEP, false, paint)
        paint.color = accent
        canvas.drawArc(arc, START, SWEEP * progress, false, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // Angle clockwise from the arc's start; in the gap at the bottom, the nearer end.
                val degrees = Math.toDegrees(atan2(event.y - height / 2.0, event.x - width / 2.0)).toFloat()
                val angle = (degrees - START + 720f) % 360f
                progress = when {
                    angle <= SWEEP -> angle / SWEEP
                    angle < (SWEEP + 360f) / 2 -> 1f
                    else -> 0f
                }
            }
        }
        return true
    }

    private companion object {
        const val START = 135f
        const val SWEEP = 270f
    }
}
