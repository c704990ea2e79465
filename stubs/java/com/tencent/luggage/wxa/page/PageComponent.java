package com.tencent.luggage.wxa.page;

/**
 * Stand-in for the game runtime's page component lookup: a page holds components by class.
 */
public interface PageComponent {
    <T> T getComponent(Class<T> clazz);
}
