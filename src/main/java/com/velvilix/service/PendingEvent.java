/*
 * Holds a created or moved-in path, its last seen modification time and when that time was taken.
 */
package com.velvilix.service;

final class PendingEvent {
    long lastModified;
    String path;
    long addedTime;
}
