@file:JvmName("ClassGenericArgumentHelper")

package com.prirero.android.helpers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The class given as first type argument where this class, or its nearest ancestor that does so,
 * extends a generic superclass. E.g. for `class RhinoAsNav : AsScriptableObject<AsNav>()` it is
 * `AsNav`.
 *
 * @throws IllegalArgumentException when no superclass in the chain is parameterized with a class
 */
fun Class<*>.getClassGenericArgument(): Class<*> {
    var current: Class<*>? = this
    while (current != null && current != Any::class.java) {
        val superType = current.genericSuperclass
        if (superType is ParameterizedType) {
            toClass(superType.actualTypeArguments.firstOrNull())?.let { return it }
        }
        current = current.superclass
    }
    throw IllegalArgumentException("$this has no generic superclass with a class argument")
}

/**
 * The first generic type argument of the class of [instance], see [Class.getClassGenericArgument].
 */
fun getClassGenericArgument(instance: Any): Class<*> = instance.javaClass.getClassGenericArgument()

private fun toClass(type: Type?): Class<*>? = when (type) {
    is Class<*> -> type
    is ParameterizedType -> type.rawType as? Class<*>
    else -> null
}
