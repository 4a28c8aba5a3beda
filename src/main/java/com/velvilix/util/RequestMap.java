/*
 * Raw HashMap subclass that only adds a reference to its owning ImageLoader.
 */
package com.velvilix.util;

import java.util.HashMap;

/**
 * 
 * key到PendingRequest的map
 */
final class RequestMap extends HashMap
{
    final ImageLoader manager;

    RequestMap(ImageLoader manager)
    {
        this.manager = manager;
    }
}
