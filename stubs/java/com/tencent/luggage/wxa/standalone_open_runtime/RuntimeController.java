package com.tencent.luggage.wxa.standalone_open_runtime;

/**
 * Stand-in for the game runtime's runtime controller type, named by a game page view's constructor.
 */
public class RuntimeController {
}
