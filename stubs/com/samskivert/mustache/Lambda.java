// A stand-in for the lambda of a modified jmustache build, which no registry serves: there a lambda
// was handed its context object as a parameter. jmustache 1.14's Mustache.Lambda takes only the
// fragment and the writer, the fragment giving the context; this interface bridges the two.
package com.samskivert.mustache;

import java.io.IOException;
import java.io.Writer;

/**
 * A {@link Mustache.Lambda} told its context: jmustache calls {@link #execute(Template.Fragment, Writer)},
 * which passes on the fragment's own context.
 */
public interface Lambda extends Mustache.Lambda {

    /**
     * @param frag    the section the lambda wraps
     * @param context the context the section is executed in
     * @param out     where the lambda's output goes
     */
    void execute(Template.Fragment frag, Object context, Writer out) throws IOException;

    @Override
    default void execute(Template.Fragment frag, Writer out) throws IOException {
        execute(frag, frag.context(), out);
    }
}
