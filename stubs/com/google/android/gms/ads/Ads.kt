// Stand-in for the mobile ads SDK (com.google.android.gms.ads): no registry serves it, and an ad
// service is not rebuilt here. Written from this app's calls only. No ad ever loads: loadAd never
// calls onAdLoaded, isLoaded stays false and show() does nothing, so banners stay hidden and every
// tap goes straight on.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        const val FULL_WIDTH = -1
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
    open fun onAdClicked() {}
}

/**
 * A plain View here, where the SDK's AdView is a ViewGroup holding the loaded ad's views.
 */
class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {}
    fun show() {}
}
