/*
 * Function annotation holding a context parameter index, default 0, kept in class files.
 */
package com.tencent.wxa.extendbase.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class SplitCompatInject(val contextParamIndex: Int = 0)
