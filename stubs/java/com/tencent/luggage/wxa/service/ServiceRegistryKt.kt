// Stand-in for the game runtime SDK's Kotlin spelling of the service registry lookup (com.tencent.luggage.wxa.service.customize).
package com.tencent.luggage.wxa.service

fun <T> customize(clazz: Class<T>): T = ServiceRegistry.customize(clazz)
