// A stand-in for recycler-fast-scroll's SectionTitleProvider (com.futuremind.recyclerviewfastscroll),
// which is not served.
package com.futuremind.recyclerviewfastscroll;

/** An adapter that names the section of each position, shown in the fast scroller's bubble. */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
