package unnamed

import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module

// The app's names for Koin's module and for module() with its defaults.
typealias ModuleBuilder = org.koin.core.module.Module

fun createModule(moduleDeclaration: ModuleDeclaration): ModuleBuilder = module(moduleDeclaration = moduleDeclaration)

typealias KoinContext = org.koin.core.context.GlobalContext
