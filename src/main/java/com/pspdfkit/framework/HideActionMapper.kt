/*
 * Converts a hide action to and from a HideActionTable. Each annotation reference is carried as a
 * TextTable holding its uid, page index and annotation index, alongside the hide flag.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.HideAction

/**
 * Mapping and utility functions for working with [HideAction] in its native table representation.
 */
internal object HideActionMapper {

    @JvmStatic
    fun toHideActionTable(
        builder: NativeBuilder,
        action: HideAction
    ): Int {
        val references = ActionAccessors.getAnnotationReferences(action)
        val referenceOffsets = IntArray(references.size)
        var i = 0
        for (reference in references) {
            // A reference without a uid writes offset 0 in place of a string, while its page and
            // annotation indexes are still stored.
            val idOffset = reference.uid?.let { builder.createString(it) } ?: 0
            referenceOffsets[i] = TextTable.createTextTable(builder, idOffset, reference.pageIndex, reference.annotationIndex)
            i++
        }
        val fieldsOffset = HideActionTable.createFieldsVector(builder, referenceOffsets)
        return HideActionTable.createTable(builder, fieldsOffset, action.shouldHide())
    }

    @JvmStatic
    fun fromHideActionTable(
        action: HideActionTable,
        subActions: List<Action>?
    ): HideAction {
        val references = ArrayList<AnnotationReference>(action.referenceCount)
        for (i in 0 until action.referenceCount) {
            val annotationReference = action.getReference(i)
            // References are rebuilt in table order, one per entry, with no entry skipped.
            references.add(AnnotationReference(annotationReference.text, annotationReference.pageIndex, annotationReference.annotationIndex))
        }
        return ActionAccessors.createHideAction(references, action.shouldHide(), subActions)
    }
}
