/*
 * Keeps one global registry that maps an exact URL string to a Router, which pairs that URL with
 * the RouterFun that builds its request. Each static method is synchronized on the class, and
 * registering a second router for the same URL replaces the first.
 */
package com.zenvono.lib.router;

import java.util.HashMap;
import java.util.Map;

public class Router {

    private static Map<String, Router> sRouters = new HashMap<>();

    private String url;
    private RouterFun fun;

    public Router(String url, RouterFun fun) {
        this.url = url;
        this.fun = fun;
    }

    public RouterFun getFun() {
        return fun;
    }

    public String getUrl() {
        return url;
    }

    public static synchronized void registerRouter(Router router) {
        sRouters.put(router.getUrl(), router);
    }

    public static synchronized void removeRouter(Router router) {
        // Removes by URL, so it removes whichever router currently holds that URL, even a
        // different instance.
        sRouters.remove(router.getUrl());
    }

    public static synchronized Router findRouter(String url) {
        return sRouters.get(url);
    }
}
