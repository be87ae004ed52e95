/*
 * At startup, starts Mobile Ads initialization in a coroutine on the IO dispatcher, runs AppSetup,
 * applies the stored theme as an Int, switches AppLogger off and calls AdsHelper.release.
 */
package com.midatec.passwords.activity

import base.BaseApplication
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.logging.AppLogger
import logging.AppSetup
import app.ads.display.AdsHelper
import app.ads.display.PrefsManager
import app.ads.display.AppUtilsKt.applyTheme

class MyApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        MainScope().launch(Dispatchers.IO) {
            MobileAds.initialize(this@MyApplication)
        }

        AppSetup.setup(this, true)
        applyTheme(this, PrefsManager.getTheme(this).toInt())

        AppLogger.setEnabled(false)

        AdsHelper.release()
    }
}
