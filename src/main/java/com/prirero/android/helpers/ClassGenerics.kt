package com.prirero.android.helpers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The class given as first type argument where the class of [instance] (or one of its
 * superclasses) extends or implements a generic type.
 */
fun getClassGenericArgument(instance: Any): Class<*> = instance.javaClass.getClassGenericArgument()

/**
 * The class given as first type argument to the nearest generic superclass (or, failing that,
 * generic interface) of this class, walking up the hierarchy.
 */
fun Class<*>.getClassGenericArgument(): Class<*> {
    var current: Class<*>? = this
    // Stops at Object, which has no generic supertypes.
    while (current != null && current != Any::class.java) {
        // At each level the superclass is checked before the interfaces, and the first match wins.
        val candidates = listOfNotNull<Type>(current.genericSuperclass) + current.genericInterfaces
        for (type in candidates) {
            if (type is ParameterizedType) {
                // Type variables and wildcards give null and are skipped. For example,
                // Base<List<String>> yields List, and Base<Foo> yields Foo.
                toClass(type.actualTypeArguments.firstOrNull())?.let { return it }
            }
        }
        current = current.superclass
    }
    // Also thrown for a class whose hierarchy only uses raw or type-variable arguments.
    throw IllegalArgumentException("$this has no generic type argument")
}

private fun toClass(type: Type?): Class<*>? = when (type) {
    is Class<*> -> type
    is ParameterizedType -> type.rawType as? Class<*>
    else -> null
}
