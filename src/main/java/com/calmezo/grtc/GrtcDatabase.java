/*
 * Declares the ReActiveAndroid database "grtc" at schema version 2, as registered in
 * GrtcApplication.
 */
package com.calmezo.grtc;

import com.reactiveandroid.annotation.Database;

@Database(
        name = "grtc",
        version = 2
)
public class GrtcDatabase {

}
