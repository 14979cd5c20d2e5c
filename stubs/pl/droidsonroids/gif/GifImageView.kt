// Stand-in for GifImageView of android-gif-drawable (pl.droidsonroids.gif). That library is served,
// but it decodes GIFs in native code built only for Android devices, so it cannot run on the host
// under Robolectric. This is a plain ImageView under that name: a GIF shows its first frame and is
// not animated.
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * No defStyle constructor, unlike the library's GifImageView.
 */
class GifImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
