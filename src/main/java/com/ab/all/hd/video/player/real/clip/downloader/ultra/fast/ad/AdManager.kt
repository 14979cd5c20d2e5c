/*
 * Creates AdMob ads through a companion object, so callers need no instance. initialize registers
 * the app id with MobileAds before ads are requested. Each banner factory returns a new hidden
 * AdView that shows itself once loaded, while the interstitial factory stores its ad in a shared
 * field that every call replaces.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.ad

import android.content.Context
import android.util.Log
import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class AdManager {
    companion object {
        private const val interstitialInitialAd = "ca-app-pub-0000000000000000/1111111111"
        private const val appId = "ca-app-pub-0000000000000000~0000000000"
        /**
         * Holds the latest interstitial; each getInterstitialAd call overwrites it with a freshly
         * created ad.
         */
        var interstitialAd: InterstitialAd? = null
        private const val bannerAd = "ca-app-pub-0000000000000000/0000000000"
        fun initialize(context: Context) {
            MobileAds.initialize(context, appId)
        }
        fun getBannerAd(context: Context): AdView {
            val adView = AdView(context)
            // Full width with a fixed height of 60, so the banner spans its parent's width.
            adView.adSize = AdSize(AdSize.FULL_WIDTH, 60)
            adView.adUnitId = bannerAd
            adView.visibility = View.GONE
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            // Banner stays hidden until an ad has been loaded
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView.visibility = View.VISIBLE
                }
                // A failure only logs the error code; the view stays GONE and takes no space.
                override fun onAdFailedToLoad(p0: Int) {
                    Log.e("TAG", p0.toString())
                    super.onAdFailedToLoad(p0)
                }
            }
            return adView
        }

        /**
         * Builds a banner with the same unit, size and listener as getBannerAd, as a separate view
         * with its own load request.
         */
        fun getFolderBannerAd(context: Context): AdView {
            val adView = AdView(context)
            adView.adSize = AdSize(AdSize.FULL_WIDTH, 60)
            adView.adUnitId = bannerAd
            adView.visibility = View.GONE
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(p0: Int) {
                    Log.e("TAG", p0.toString())
                    super.onAdFailedToLoad(p0)
                }
            }
            return adView
        }

        fun getInterstitialAd(context: Context): InterstitialAd? {
            interstitialAd = InterstitialAd(context)
            interstitialAd?.adUnitId = interstitialInitialAd
            // loadAd starts an asynchronous load, so the returned ad may not be ready to show yet.
            interstitialAd?.loadAd(AdRequest.Builder().build())
            return interstitialAd
        }
    }
}
