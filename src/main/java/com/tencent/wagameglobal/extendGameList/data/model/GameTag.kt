/*
 * Three labels a game may carry; GameItem's tag defaults to null.
 */
package com.tencent.wagameglobal.extendGameList.data.model

enum class GameTag { NEW, HOT, TREND }
