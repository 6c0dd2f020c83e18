/*
 * Declares an empty class with no fields, methods or table mapping.
 */
package com.calmezo.grtc.database;

public class FavoriteStop {
}
