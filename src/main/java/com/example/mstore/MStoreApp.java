/*
 * Application subclass that adds no behavior to the platform default.
 */
package com.example.mstore;

import android.app.Application;

public class MStoreApp extends Application {}
