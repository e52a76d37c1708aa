/*
 * Creates one AppContainer per process in onCreate; reading container before then throws, since it
 * is lateinit.
 */
package ru.tormevia.buhotchet

import android.app.Application
import ru.tormevia.buhotchet.di.AppContainer

class BuhApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
