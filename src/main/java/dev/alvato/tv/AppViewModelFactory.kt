/*
 * Builds an AppViewModel around the given AlvaToApp for every request, ignoring which ViewModel
 * class was asked for.
 */
package dev.alvato.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class AppViewModelFactory(private val app: AlvaToApp) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(app) as T

    /**
     * Kotlin class requests go through the Java-class overloads, so they also yield AppViewModel.
     */
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T =
        create(modelClass.java, extras)
}
