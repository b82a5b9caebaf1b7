/*
 * Converts reset-form and submit-form actions to and from tables built with a NativeBuilder and
 * read back from ResetFormTable and SubmitFormTable. To write an action, each field name goes into
 * a TextTable with zeros in its other two slots. Those offsets are gathered into a fields vector,
 * and then the action table is created. To read an action, the fields are walked by index and the
 * action is rebuilt with the caller's sub-actions. Submit flags travel as a bit mask, in both
 * directions, through the one flagValues map.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.annotations.actions.SubmitFormAction
import java.util.EnumSet

/**
 * Mapping and utility functions for working with [ResetFormAction] and [SubmitFormAction] in their
 * native table representation.
 */
internal object FormActionMapper {

    /**
     * Each flag owns one distinct bit, so a set of flags ORs into one Long without loss. A flag
     * missing from this map adds nothing when writing and is never produced when reading.
     */
    private val flagValues: Map<SubmitFormAction.SubmitFormActionFlag, Long> = mapOf(
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_EXCLUDE to 1L,
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_NO_VALUE_FIELDS to 2L,
        SubmitFormAction.SubmitFormActionFlag.EXPORT_FORMAT to 4L,
        SubmitFormAction.SubmitFormActionFlag.GET_METHOD to 8L,
        SubmitFormAction.SubmitFormActionFlag.SUBMIT_COORDINATES to 16L,
        SubmitFormAction.SubmitFormActionFlag.XFDF to 32L,
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_APPEND_SAVES to 64L,
        SubmitFormAction.SubmitFormActionFlag.INCLUDE_ANNOTATIONS to 128L,
        SubmitFormAction.SubmitFormActionFlag.SUBMIT_PDF to 256L,
        SubmitFormAction.SubmitFormActionFlag.CANONICAL_FORMAT to 512L,
        SubmitFormAction.SubmitFormActionFlag.EXCLUDE_NON_USER_ANNOTATIONS to 1024L,
        SubmitFormAction.SubmitFormActionFlag.EMBED_FORM to 8192L
    )

    @JvmStatic
    fun toResetFormTable(builder: NativeBuilder, action: ResetFormAction): Int {
        // Offsets are gathered in the iteration order of fieldNames, and that order becomes the
        // order of the fields vector.
        val fieldOffsets = IntArray(action.fieldNames.size)
        var i = 0
        for (name in action.fieldNames) {
            fieldOffsets[i] = TextTable.createTextTable(
                builder,
                builder.createString(name),
                0,
                0
            )
            i++
        }
        val fieldsOffset = ResetFormTable.createFieldsVector(builder, fieldOffsets)
        // Only bit 1 of the flags is written, set when form fields are excluded;
        // fromResetFormTable tests that same bit.
        return ResetFormTable.createTable(
            builder,
            fieldsOffset,
            if (action.shouldExcludeFormFields()) 1 else 0.toLong()
        )
    }

    @JvmStatic
    fun fromResetFormTable(resetFormAction: ResetFormTable, subActions: List<Action>?): Action {
        val fieldNames = ArrayList<String>(resetFormAction.fieldCount)
        for (i in 0 until resetFormAction.fieldCount) {
            val name = resetFormAction.getField(i)
            // Entries with null text are skipped, so the rebuilt list can be shorter than
            // fieldCount.
            if (name.getText() != null) {
                fieldNames.add(name.getText())
            }
        }
        val excludeFields = resetFormAction.flags and 1L != 0L
        return ResetFormAction(fieldNames, excludeFields, subActions)
    }

    @JvmStatic
    fun toSubmitFormTable(builder: NativeBuilder, action: SubmitFormAction): Int {
        val fieldOffsets = IntArray(action.fieldNames.size)
        var i = 0
        for (name in action.fieldNames) {
            fieldOffsets[i] = TextTable.createTextTable(
                builder,
                builder.createString(name),
                0,
                0
            )
            i++
        }
        val uriOffset = builder.createString(action.uri)
        val fieldsOffset = SubmitFormTable.createFieldsVector(builder, fieldOffsets)
        val flags = action.flags
        // Example: INCLUDE_EXCLUDE and GET_METHOD give 1 or 8 = 9, while an empty set writes 0.
        var flagBits = 0L
        if (!flags.isEmpty()) {
            for (flag in flags) {
                val value = flagValues[flag]
                flagBits = flagBits or (value?: 0L)
            }
        }
        return SubmitFormTable.createTable(builder, uriOffset, fieldsOffset, flagBits)
    }

    @JvmStatic
    fun fromSubmitFormTable(
        submitFormAction: SubmitFormTable,
        subActions: List<Action>?
    ): Action {
        val fieldNames = ArrayList<String>(submitFormAction.fieldCount)
        for (i in 0 until submitFormAction.fieldCount) {
            val field = submitFormAction.getField(i)
            if (field.getText() != null) {
                fieldNames.add(field.getText())
            }
        }
        return SubmitFormAction(
            DataHasher.textOf(submitFormAction.uri),
            fieldNames,
            flagsFromBits(submitFormAction.flags),
            subActions
        )
    }

    /**
     * This reverses the packing in toSubmitFormTable by adding every flag whose bit is set. So 9
     * yields INCLUDE_EXCLUDE and GET_METHOD, and bits not found in flagValues are dropped.
     */
    private fun flagsFromBits(bits: Long): EnumSet<SubmitFormAction.SubmitFormActionFlag> {
        val flags = EnumSet.noneOf(SubmitFormAction.SubmitFormActionFlag::class.java)
        for ((key, value) in flagValues) {
            if ((value and bits) != 0L) {
                flags.add(key)
            }
        }
        return flags
    }
}
