/*
 * Defines each navigation destination's route string; Chat's pattern carries a chatId argument
 * filled by createRoute.
 */
package com.rendavan.ai.ui.navigation

sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Main : Screen("main")
    object Profile : Screen("profile")
    object Chat : Screen("chat/{chatId}") {
        fun createRoute(chatId: String) = "chat/$chatId"
    }
}
