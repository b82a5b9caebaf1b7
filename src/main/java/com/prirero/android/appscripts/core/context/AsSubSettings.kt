package com.prirero.android.appscripts.core.context

/**
 * Responsible for exposing settings in script.
 */
class AsSubSettings(properties: Map<String, Any>) : JsObject, JsObjectSelfAdapter {
    private var properties = properties
    fun getProperties() = properties

    fun setProperties(properties: Map<String, Any>) {
        this.properties = properties
    }

    /**
     * Smart JS "setting" getter - allows retrieving nested params and list (of strings)
     *
     * @param props single or list of setting names
     */
    operator fun get(props: Any?): Any? {
        // A single name looks up one setting; any other value is cast to a list of names and fails
        // with ClassCastException if it is not a list.
        return if (props is String) {
            AsSettings.getParam(props, properties)
        } else {
            AsSettings.getParamList(props as List<String>, properties)
        }
    }

    /**
     * @return the settings map
     */
    fun toObject(): Map<String, Any> {
        // Returns the current map itself, so a later setProperties does not change what an earlier
        // caller holds.
        return getProperties()
    }
}
