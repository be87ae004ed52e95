package com.midatec.passwords.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.ads.display.AppUtilsKt.hasCameraPermission
import app.settings.AppActivity
import app.settings.SettingsFragment
import com.midatec.passwords.R

/** Hosts the settings screen, and asks for the permissions its switches and backups need. */
class MySettingsActivity : AppActivity() {
    private var afterStorageGranted: (() -> Unit)? = null

    private val storagePermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) afterStorageGranted?.invoke()
        afterStorageGranted = null
    }

    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && hasCameraPermission(this)) settingsFragment()?.setIntruderSelfieChecked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        setupActionBar(supportActionBar)
        supportActionBar?.title = getString(R.string.settings)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.settings_container, SettingsFragment()).commit()
        }
    }

    private fun settingsFragment() = supportFragmentManager.findFragmentById(R.id.settings_container) as? SettingsFragment

    /** Runs [action] once the storage permission is held; from Android 11 on none is needed. */
    fun doAfterVerify(action: () -> Unit) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
            ContextCompat.checkSelfPermission(this, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            action()
        } else {
            afterStorageGranted = action
            setLockEnabled(false)
            storagePermission.launch(permission)
        }
    }

    /**
     * Whether the intruder selfie switch must wait: false when the camera may be used already, so
     * the switch turns on at once; true while the camera permission is asked for, and the switch
     * turns on when it is granted.
     */
    fun requestCameraPermissionIfMissing(): Boolean {
        if (hasCameraPermission(this)) return false
        setLockEnabled(false)
        cameraPermission.launch(Manifest.permission.CAMERA)
        return true
    }
}
