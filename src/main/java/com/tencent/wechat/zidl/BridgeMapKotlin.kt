/*
 * Maps native handles to wrapper objects. Each wrapper is built once by reflection, and later
 * requests for the same handle get the same object back. The map is keyed by wrapper, so finding a
 * handle scans every entry. All methods lock on the class object, so every instance shares one
 * lock.
 */
package com.tencent.wechat.zidl

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.atomic.AtomicReference

class BridgeMapKotlin {
    private var _hellAccFlag_: Byte = 0
    private val interfaceMap: MutableMap<Any, Long> = HashMap()
    fun transfer(handle: Long, className: String): Any {
        synchronized(BridgeMapKotlin::class.java) {
            try {
                val existStub = AtomicReference<Any?>()
                // A zero handle is rejected before any lookup.
                if (handle == 0L) throw NullPointerException()
                for ((key, value) in interfaceMap) {
                    if (value == handle) existStub.set(key)
                }
                if (existStub.get() == null) { //创建一个新的Stub
                    try {
                        //利用反射调用其构造函数，传入这个长整型
                        val cstr =
                            Class.forName(className).getConstructor(java.lang.Long.TYPE)
                        val newInterface = cstr.newInstance(handle)
                        //将Stub放到map当中，并返回这个stub
                        interfaceMap[newInterface] = handle
                        return newInterface
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: InstantiationException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    }
                    // Any reflection failure, like a missing class below, is printed and then
                    // thrown as NullPointerException.
                    throw NullPointerException()
                }
                return existStub.get()!!
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
                throw NullPointerException()
            }
        }
    }

    fun delete(item: Any): Long {
        synchronized(BridgeMapKotlin::class.java) {
            // Returns the handle the object was mapped to; an object that is not in the map throws
            // NullPointerException.
            return interfaceMap.remove(item)!!
        }
    }

    fun size(): Int {
        synchronized(BridgeMapKotlin::class.java) {
            return interfaceMap.size
        }
    }
}
