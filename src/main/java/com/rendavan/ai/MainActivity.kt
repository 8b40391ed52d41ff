/*
 * Sets up the app's single screen. It turns on edge-to-edge drawing, then paints the background
 * colour behind the theme and puts a Scaffold with a "Lata" top bar inside it. It hands the padded
 * content area to LataNavHost, which handles all in-app navigation.
 */
package com.rendavan.ai

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import com.rendavan.ai.ui.navigation.LataNavHost

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is called before setContent so the content can draw behind the system bars.
        enableEdgeToEdge()
        setContent {
            // This outer Box fills the whole window with LataColors.Background before MyTheme
            // applies, so no area is left unpainted.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(LataColors.Background)
            ) {
                MyTheme {
                    Scaffold(
                        modifier = Modifier.fillMaxSize(),
                        topBar = { LataTopBar(title = "Lata") }
                    ) { padding ->
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(padding)
                        ) {
                            // Applying the Scaffold's padding keeps navigation content from
                            // sitting under the top bar.
                            LataNavHost()
                        }
                    }
                }
            }
        }
    }
}
