// Stand-in for OkGo 3's cache mode (com.lzy.okgo.cache.CacheMode); the app uses no cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
