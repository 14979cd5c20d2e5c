// Stand-in for the rating-dialog helper library (package rateusdialoghelper): no registry serves
// it. Written from this app's calls only. It shows a real dialog: the app's name as title, a row of
// five stars preset to the default count, and Rate and Cancel in the given colours. Rate opens this
// app's store page for four stars or more, and otherwise a mail to the feedback address.
package rateusdialoghelper

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.Toast

class RateDialogHelper private constructor(private val b: Builder) {
    class Builder {
        internal var ratingColorActive = Color.YELLOW
        internal var ratingColorInactive = Color.GRAY
        internal var titleAppNameColor = Color.BLACK
        internal var rateColor = Color.BLACK
        internal var cancelColor = Color.BLACK
        internal var appName = ""
        internal var defaultStars = 0
        internal var feedbackEmail = ""

        fun setRatingColorActive(color: Int) = apply { ratingColorActive = color }
        fun setRatingColorInactive(color: Int) = apply { ratingColorInactive = color }
        fun setTitleAppNameColor(color: Int) = apply { titleAppNameColor = color }
        fun setRateColor(color: Int) = apply { rateColor = color }
        fun setCancelColor(color: Int) = apply { cancelColor = color }
        fun setAppName(name: String) = apply { appName = name }
        fun setDefaultStars(stars: Int) = apply { defaultStars = stars }
        fun setFeedbackEmail(email: String) = apply { feedbackEmail = email }
        fun build() = RateDialogHelper(this)
    }

    fun showRateDialogImmidiatly(activity: Activity) {
        val stars = RatingBar(activity)
        stars.numStars = 5
        stars.stepSize = 1f
        stars.rating = b.defaultStars.toFloat()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stars.progressTintList = ColorStateList.valueOf(b.ratingColorActive)
            stars.progressBackgroundTintList = ColorStateList.valueOf(b.ratingColorInactive)
        }
        // A RatingBar shows numStars only at its own width, so it sits centred in a frame.
        val frame = FrameLayout(activity)
        frame.addView(stars, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        val title = SpannableString(b.appName)
        title.setSpan(ForegroundColorSpan(b.titleAppNameColor), 0, title.length, 0)

        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(frame)
            .setPositiveButton("Rate") { _, _ -> rate(activity, stars.rating) }
            .setNegativeButton("Cancel", null)
            .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b.rateColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(b.cancelColor)
    }

    private fun rate(activity: Activity, rating: Float) {
        val intent = if (rating >= 4) {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        } else {
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + b.feedbackEmail))
                .putExtra(Intent.EXTRA_SUBJECT, b.appName)
        }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No app can open this", Toast.LENGTH_SHORT).show()
        }
    }
}
