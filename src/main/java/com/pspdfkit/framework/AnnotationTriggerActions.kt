package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import java.util.Collections
import java.util.HashMap

/**
 * Map of annotation trigger events to their actions.
 */
internal class AnnotationTriggerActions {
    /** A map between trigger events and actions.  */
    private val actionsMap: HashMap<AnnotationTriggerEvent, Action>

    /**
     * Delegates to the capacity constructor with an initial capacity of 0.
     */
    private constructor() : this(0)

    /**
     * Initializes this object with specified initial capacity.
     */
    internal constructor(initialCapacity: Int) {
        this.actionsMap = HashMap(initialCapacity)
    }

    /**
     * Sets the action associated with the provided trigger event. If value is set to null
     * the trigger event will be removed from the map.
     */
    internal fun setAction(triggerEvent: AnnotationTriggerEvent, action: Action?) {
        // A null action means "remove", so the map never holds null values.
        if (action == null) {
            actionsMap.remove(triggerEvent)
        } else {
            actionsMap[triggerEvent] = action
        }
    }

    /**
     * @return An **unmodifiable** view of the map. Attempts to modify the returned map, whether
     * direct or via its collection views, result in an `UnsupportedOperationException`.
     */
    internal val actions: Map<AnnotationTriggerEvent, Action>
        get() {
            // A read-only view over the live map, not a copy. Later calls to setAction show
            // through it.
            return Collections.unmodifiableMap(actionsMap)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        // The exact class must match, so subclasses never equal this class.
        if (other?.javaClass != javaClass) { return false }
        val that = other as AnnotationTriggerActions
        return actionsMap == that.actionsMap
    }

    override fun hashCode(): Int {
        return actionsMap.hashCode()
    }

    /**
     * Unlike actions, these entries are mutable and backed by the map. Removing an entry or
     * calling setValue changes this object.
     */
    fun getActionEntries(): MutableSet<MutableMap.MutableEntry<AnnotationTriggerEvent, Action>> {
        return actionsMap.entries
    }
}
