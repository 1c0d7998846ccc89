/*
 * Builds the Koin module list once, when the initializer is constructed, and starts Koin with it
 * when create is called, binding the given context as Koin's Android context. It declares no
 * dependencies, so any initializer that lists it as a dependency gets a running Koin.
 */
package com.rennovel.vlogger.android.di

import android.content.Context
import unnamed.ComponentInitializer
import unnamed.ModuleBuilder
import unnamed.ModuleDeclarations
import unnamed.createModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class KoinInitializer : ComponentInitializer {

    @JvmField
    val moduleList: List<ModuleBuilder>

    init {
        val module = createModule(ModuleDeclarations.appended)
        val modules = listOf(createModule(ModuleDeclarations.primary), createModule(ModuleDeclarations.secondary))
        // The list order is primary, secondary, then the appended module last.
        moduleList = modules + module
    }

    override fun dependencies() = emptyList<Class<out ComponentInitializer>>()

    override fun create(context: Context) {
        startKoin {
            androidContext(context)

            modules(moduleList)
        }
    }

}
