/*
 * Declares an empty final class with no fields or methods.
 */
package com.velvilix.videomaster;

public final class Constants {
}
