package app.base

import androidx.appcompat.app.AppCompatActivity

/** The activity every screen extends. */
open class BaseActivity : AppCompatActivity()
