package com.rendavan.ai.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared at top level so one DataStore serves the "session" file; two live DataStores on one
 * file are an error.
 */
private val Context.sessionDataStore by preferencesDataStore(name = "session")

/** The app's one preferences DataStore, which SessionManager reads and writes. */
fun getDataStore(context: Context): DataStore<Preferences> = context.sessionDataStore
