/*
 * Builds the navigation graph. It holds one NavController and four destinations keyed by Screen
 * routes, and each screen's callbacks decide where navigation goes next.
 */
package com.rendavan.ai.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.rendavan.ai.ui.screens.auth.LoginScreen
import com.rendavan.ai.ui.screens.chat.ChatScreen
import com.rendavan.ai.ui.screens.main.MainScreen
import com.rendavan.ai.ui.screens.profile.ProfileScreen

/**
 * The app's screens over the routes of [Screen], starting at login.
 */
@Composable
fun LataNavHost() {
    // Every navigation callback below uses this one controller.
    val navController = rememberNavController()
    NavHost(navController, startDestination = Screen.Login.route) {
        // Login is the start destination. Moving on when a session is already stored is left to
        // LoginScreen.
        composable(Screen.Login.route) {
            // Login leaves the back stack, so Back from the main screen closes the app.
            LoginScreen(onLoggedIn = {
                navController.navigate(Screen.Main.route) { popUpTo(Screen.Login.route) { inclusive = true } }
            })
        }
        // Main stays on the back stack under Chat and Profile, so popBackStack from a chat returns
        // here.
        composable(Screen.Main.route) {
            MainScreen(
                onOpenChat = { chatId -> navController.navigate(Screen.Chat.createRoute(chatId)) },
                onOpenProfile = { navController.navigate(Screen.Profile.route) },
            )
        }
        // When the route carries no chatId argument, "new" is used, which ChatScreen treats as an
        // empty chat.
        composable(Screen.Chat.route) { entry ->
            ChatScreen(chatId = entry.arguments?.getString("chatId") ?: "new", onBack = { navController.popBackStack() })
        }
        // Popping up to the graph id inclusively clears the whole back stack, so Back from login
        // after a logout closes the app.
        composable(Screen.Profile.route) {
            ProfileScreen(onLoggedOut = {
                navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } }
            })
        }
    }
}
